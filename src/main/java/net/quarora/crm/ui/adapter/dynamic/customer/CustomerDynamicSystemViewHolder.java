/*
 * Binds a customer dynamic to the system-message row inherited from DynamicSystemViewHolder,
 * setting its date, the customer it belongs to and, for type codes 800–899, a timestamp and
 * message text. The customer found in setValue is kept for showEntity, which opens that customer's
 * dynamic screen. initHeadView and showMarginView choose between the date header and the plain
 * margin above the row.
 */
package net.quarora.crm.ui.adapter.dynamic.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.ui.CustomerDynamicActivity;
import net.quarora.crm.ui.adapter.dynamic.DynamicSystemViewHolder;
import net.quarora.crm.util.CommonUtil;

public class CustomerDynamicSystemViewHolder extends DynamicSystemViewHolder {

    private CustomerDALEx mCustomer;

    public CustomerDynamicSystemViewHolder(Context context, ViewGroup parentView,
            BaseAdapter adapter, Handler handler) {
        super(context, parentView, adapter, handler);
    }

    @Override
    protected Drawable getMarkDrawable() {
        return mContext.getResources().getDrawable(R.drawable.circle_green);
    }

    @Override
    protected int getMarkColor() {
        return mContext.getResources().getColor(R.color.green_crm);
    }

    @Override
    protected void showEntity() {
        Intent intent = new Intent(mContext, CustomerDynamicActivity.class);
        intent.putExtra("customer", mCustomer);
        mContext.startActivity(intent);
    }

    @Override
    protected void setLabel(String name) {
        tv_label.setText("客户");
        tv_name.setText("：" + name);
    }

    /**
     * Stores the customer for showEntity before filling the system text.
     */
    public void setValue(final CustomerDynamicDALEx dalex) {
        // 时间（年-月-日）
        tv_date.setText(CommonUtil.dateToYYYYMMdd(dalex.getXwsendtime()));
        mCustomer = CustomerDALEx.get().queryById(dalex.getXwcustid());

        setSystemLayout(dalex);
    }

    /**
     * Shows the date header when this row's date differs from the previous one and the margin
     * otherwise, so rows on the same day share one header. Nothing changes if either view is
     * missing, and datePro must not be null.
     */
    @Override
    public void initHeadView(String datePro, String dateNow) {
        if (null != timeView && null != marginView) {
            if (!datePro.equals(dateNow)) {
                timeView.setVisibility(View.VISIBLE);
                marginView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.GONE);
                marginView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setSystemLayout(final CustomerDynamicDALEx dalex) {
        // Only type codes from 800 to 899 inclusive fill the timestamp and the text; other types
        // leave these views as they were. The stored system content is preferred, and the computed
        // text is used only when it is empty.
        if (dalex.getXwdynamictype() >= 800 && dalex.getXwdynamictype() < 900) {
            tv_sysdate.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm",
                    dalex.getXwsendtime()));
            if (TextUtils.isEmpty(dalex.getSyscontent())) {
                tv_syscontent.setText(dalex.getSystemContent(dalex));
            } else {
                tv_syscontent.setText(dalex.getSyscontent());
            }
        }
    }

    /**
     * Forces the margin visible without changing the date header.
     */
    public void showMarginView() {
        marginView.setVisibility(View.VISIBLE);
    }

}
