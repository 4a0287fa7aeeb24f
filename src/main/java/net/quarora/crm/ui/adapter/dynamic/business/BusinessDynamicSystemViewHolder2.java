/*
 * Renders one business activity row in a dynamic feed list, extending DynamicSystemViewHolder with
 * an orange marker, its own row layout and a "商机" label. setValue fills the date and any system
 * text, then loads the related business record by its id. showEntity opens BusinessDynamicActivity
 * with that record, so setValue must run first. initHeadView toggles between the date header and a
 * margin spacer.
 */
package net.quarora.crm.ui.adapter.dynamic.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.ui.BusinessDynamicActivity;
import net.quarora.crm.ui.adapter.dynamic.DynamicSystemViewHolder;
import net.quarora.crm.util.CommonUtil;

public class BusinessDynamicSystemViewHolder2 extends DynamicSystemViewHolder {


    public BusinessDynamicSystemViewHolder2(Context mContext, ViewGroup mList, BaseAdapter mAdapter, Handler handler) {
        super(mContext, mList, mAdapter,handler);
    }

    @Override
    protected Drawable getMarkDrawable() {
        return mContext.getResources().getDrawable(R.drawable.circle_orange);
    }

    @Override
    protected View inflaterRootView() {
        // Inflated against mList without attaching, so the list attaches the row itself while the
        // parent still supplies layout params.
        return LayoutInflater.from(mContext).inflate(R.layout.item_customer_dynamic_system2, mList, false);
    }

    @Override
    protected int getMarkColor() {
        return mContext.getResources().getColor(R.color.orange_crm);
    }

    /**
     * Null until setValue runs; showEntity sends whatever it holds at that point.
     */
    private BusinessDALEx mBusiness;

    @Override
    protected void showEntity() {
        Intent intent = new Intent(mContext, BusinessDynamicActivity.class);
        intent.putExtra("business", mBusiness);
        mContext.startActivity(intent);
    }

    @Override
    protected void setLabel(String name) {
        tv_label.setText("商机");
        // The full-width colon joins label and name into one "label：name" line.
        tv_name.setText("："+name);
    }

    public void setValue(BizDynamicDALEx dalex) {
       tv_date.setText(CommonUtil.dateToYYYYMMdd(dalex.getXwsendtime()));
       setSystemLayout(dalex);
       // Looked up by the opportunity id of this dynamic, after the date and system text are set.
       mBusiness = BusinessDALEx.get().queryById(dalex.getXwopporid());
    }

   @Override
    public void initHeadView(String datePro,String dateNow) {
        // Either view may be missing from the layout, so both are checked before either is
        // touched.
        if (timeView != null && marginView != null){
            //日历
            if(!datePro.equals(dateNow)){
                timeView.setVisibility(View.VISIBLE);
                hideMarginView();
            }else{
                timeView.setVisibility(View.GONE);
                showMarginView();
            }
        }
    }

    private void setSystemLayout(BizDynamicDALEx dalex){
        // Only system dynamics fill the system date and content; for other rows these views keep
        // whatever text they already had.
        if(dalex.isSystemDynamic(dalex)){
            tv_sysdate.setText(CommonUtil.dateToHHmm(dalex.getXwsendtime()));
            // Stored syscontent is preferred, and getSystemContent builds the text only when it is
            // null or empty.
            if(!TextUtils.isEmpty(dalex.getSyscontent())){
                tv_syscontent.setText(dalex.getSyscontent());
            }else{
                tv_syscontent.setText(dalex.getSystemContent(dalex));
            }
        }
    }

    public void showMarginView(){
        marginView.setVisibility(View.VISIBLE);
    }

    public void hideMarginView(){
        marginView.setVisibility(View.GONE);
    }
}
