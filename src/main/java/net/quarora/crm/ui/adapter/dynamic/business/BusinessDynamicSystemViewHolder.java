/*
 * Binds a system-generated business-opportunity dynamic to a list row built by
 * DynamicSystemViewHolder. It uses the same orange marker, label and entity screen as the common
 * opportunity holder. setValue fills the date and the system text, then stores the opportunity
 * that showEntity later opens.
 */
package net.quarora.crm.ui.adapter.dynamic.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.ui.BusinessDynamicActivity;
import net.quarora.crm.ui.adapter.dynamic.DynamicSystemViewHolder;
import net.quarora.crm.util.CommonUtil;

/**
 * 商机系统动态
 */
public class BusinessDynamicSystemViewHolder  extends DynamicSystemViewHolder{

    /**
     * Set at the end of setValue; showEntity sends it as the "business" extra.
     */
    private BusinessDALEx mBusiness;

    public BusinessDynamicSystemViewHolder(Context context, ViewGroup parentView, BaseAdapter adapter, Handler handler) {
        super(context, parentView, adapter, handler);
    }

    @Override
    protected Drawable getMarkDrawable() {
        return mContext.getResources().getDrawable(R.drawable.circle_orange);
    }

    @Override
    protected int getMarkColor() {
        return mContext.getResources().getColor(R.color.orange_crm);
    }

    @Override
    protected void showEntity() {
        Intent intent = new Intent(mContext, BusinessDynamicActivity.class);
        intent.putExtra("business", mBusiness);
        mContext.startActivity(intent);
    }

    @Override
    protected void setLabel(String name) {
        tv_label.setText("商机");
        tv_name.setText("：" + name);
    }

    public void setValue(BizDynamicDALEx dalex){
        tv_date.setText(CommonUtil.dateToYYYYMMdd(dalex.getXwsendtime()));
        this.setSystemLayout(dalex);
        mBusiness = BusinessDALEx.get().queryById(dalex.getXwopporid());
    }

    /**
     * Same rule as the common holder: the date header when the two dates differ, the margin
     * otherwise.
     */
    @Override
    public void initHeadView(String datePro, String dateNow) {
        if (timeView != null && marginView != null) {
            if (!datePro.equals(dateNow)) {
                timeView.setVisibility(View.VISIBLE);
                marginView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.GONE);
                marginView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Fills only system dynamics. It prefers the stored system content and otherwise builds the
     * text with getSystemContent.
     */
    private void setSystemLayout(BizDynamicDALEx dalex) {
        if(dalex.isSystemDynamic(dalex)){
            tv_sysdate.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwsendtime()));
            if (!TextUtils.isEmpty(dalex.getSyscontent())) {
                tv_syscontent.setText(dalex.getSyscontent());
            } else {
                tv_syscontent.setText(dalex.getSystemContent(dalex));
            }
        }
    }

    /**
     * Forces the margin visible regardless of what initHeadView chose.
     */
    public void showMarginView() {
        marginView.setVisibility(View.VISIBLE);
    }

}
