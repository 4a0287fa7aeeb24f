/*
 * Renders one customer activity row in a dynamic feed list, using a green marker, a "客户" label and
 * the base class's row layout. setValue fills the date, loads the customer by its id and, for
 * system dynamic types, fills the system date and content. showEntity opens
 * CustomerDynamicActivity with that customer, so it depends on setValue having run. initHeadView
 * shows the date header only when the date changes.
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

public class CustomerCombineViewHolder extends DynamicSystemViewHolder {

    public CustomerCombineViewHolder(Context mContext, ViewGroup mList, BaseAdapter mAdapter,Handler handler) {
        super(mContext, mList, mAdapter,handler);
    }

    @Override
    protected Drawable getMarkDrawable() {
        return mContext.getResources().getDrawable(R.drawable.circle_green);
    }

    @Override
    protected int getMarkColor() {
        return mContext.getResources().getColor(R.color.green_crm);
    }

    /**
     * Null until setValue runs; passed as the "customer" extra by showEntity.
     */
    private CustomerDALEx mCustomer;

    @Override
    protected void showEntity() {
        Intent intent = new Intent(mContext, CustomerDynamicActivity.class);
        intent.putExtra("customer", mCustomer);
        mContext.startActivity(intent);
    }

    @Override
    protected void setLabel(String name) {
        tv_label.setText("客户");
        tv_name.setText("："+name);
    }

    public void setValue(CustomerDynamicDALEx dalex) {
        tv_date.setText(CommonUtil.dateToYYYYMMdd(dalex.getXwsendtime()));
        // Loaded before the system layout is filled, using the customer id of this dynamic.
        mCustomer = CustomerDALEx.get().queryById(dalex.getXwcustid());
        setSystemLayout(dalex);
    }

    @Override
    public void initHeadView(String datePro,String dateNow) {
        if (timeView != null && marginView != null){
            // Differing dates show the header and hide the spacer; equal dates do the reverse.
            // datePro must be non-null.
            if(!datePro.equals(dateNow)){
                timeView.setVisibility(View.VISIBLE);
                marginView.setVisibility(View.GONE);
            }else{
                timeView.setVisibility(View.GONE);
                marginView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setSystemLayout(CustomerDynamicDALEx dalex){
        // Types 800 to 899 count as system dynamics: 850 qualifies, 900 does not. Other types
        // leave the system views untouched.
        if(dalex.getXwdynamictype()>= 800 && dalex.getXwdynamictype()<900){
            // Shows the full date and time, not just the hour and minute.
            tv_sysdate.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwsendtime()));
            if(TextUtils.isEmpty(dalex.getSyscontent())){
                tv_syscontent.setText(dalex.getSystemContent(dalex));
            }else{
                tv_syscontent.setText(dalex.getSyscontent());
            }
        }
    }

    /**
     * Unlike initHeadView, this does not check marginView for null, so it needs a layout that
     * includes that view.
     */
    public void showMarginView(){
        marginView.setVisibility(View.VISIBLE);
    }



}
