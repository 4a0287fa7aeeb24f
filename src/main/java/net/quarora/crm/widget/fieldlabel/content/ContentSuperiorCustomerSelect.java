/*
 * A customer picker field that shows a customer's name and reports that customer's id as its field
 * value. A click opens CustomerChooserActvity, passing idForbidden when it is set. The listener
 * registered in the constructor takes the returned customer, shows it and tells
 * onSelectedListener. Code can also set the value by id, by id and name, from a business record,
 * or as display text only; the id forms look the customer up locally first. The customer field is
 * the state all these paths share, and getFieldValue and getCustomer read it.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.CustomerChooserActvity;
import net.quarora.crm.widget.OnActivityResultListener;

public class ContentSuperiorCustomerSelect extends ContentBase {

    final public static int FieldType = 17;

    /**
     * Built and registered once per instance in the constructor; the click handler launches the
     * chooser through it.
     */
    OnActivityResultListener resultListener;

    //禁止选择的客户id
    String idForbidden;

    //选中客户
    CustomerDALEx customer;

    public interface OnSelectedEventListener {
        void onSelected(CustomerDALEx tag);
    }

    //监听返回值接口
    OnSelectedEventListener onSelectedListener;

    public ContentSuperiorCustomerSelect(Context context) {
        super(context);
        setViewByType(2);
        setClickMode(true);

        {//绑定监听
            // The context must be a BasicSherlockActivity, or these casts throw
            // ClassCastException. Only RESULT_OK is handled, so a cancelled chooser leaves the
            // current customer as it was.
            resultListener = new OnActivityResultListener((BasicSherlockActivity) getContext(), 102) {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        customer = (CustomerDALEx) data.getSerializableExtra("customer_selected");
                        setFieldValue(customer);
                        if (onSelectedListener != null) {
                            onSelectedListener.onSelected(customer);
                        }
                    }
                }

            };
            setContentListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i = new Intent();
                    i.setClass(getContext(), CustomerChooserActvity.class);

                    //是否在线选择
                    i.putExtra("online_select", true);
                    //禁止选择的客户
                    if (!TextUtils.isEmpty(idForbidden)){
                        i.putExtra("ID_CUSTOMER_FORBIDDEN", idForbidden);
                    }

                    resultListener.startActivity(i);
                }
            });

            BasicSherlockActivity activity = (BasicSherlockActivity) getContext();
            activity.registerOnActivityResultListener(resultListener);
        }

    }

    @Override
    protected String makeMessagePrefix() {
        return "请选择";
    }

    //配置FieldDescript
    @Override
    public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
        super.setFieldDescript(fieldDescript);

        // Set after super.setFieldDescript, so this limit is the one left in place.
        setMaxLength(999);
    }

    //通过id设置值，本地查不到则不显示名称
    @Override
    public void setFieldValue(String value) {

        // An empty id changes nothing. When the id is not found locally, customer holds only that
        // id: getFieldValue still returns it, but the shown text is not updated.
        if (!TextUtils.isEmpty(value)) {
            content = value;
            CustomerDALEx custom = CustomerDALEx.get().queryById(value);
            if (custom != null) {
                setFieldValue(custom);
            } else {
                customer = new CustomerDALEx();
                customer.setXwcustid(value);
            }
        }

    }

    //通过name设置值
    public void setByCustname(String value) {
        // Changes only the shown text; customer is untouched, so getFieldValue keeps returning the
        // previous id.
        if (!TextUtils.isEmpty(value)) {
            super.setValue(value);
        }
    }

    //设置禁止选择的客户
    public void forbiddenCustId(String value) {
        idForbidden = value;
    }

    //通过customer设置值
    public void setFieldValue(CustomerDALEx tag) {

        // tag must not be null, since its name is read at once.
        customer = tag;
        super.setValue(customer.getXwcustname());

    }

    //通过business设置值
    public void setFieldValue(BusinessDALEx business) {
        String id = business.getXwcustid();
        String name = business.getXwcustname();
        setFieldValue(id, name);
    }

    //通过id,name设置值 先查询本地，查不到则用id,name构造
    public void setFieldValue(String customerId, String customerName) {

        // A local record wins over the passed name: if id X exists locally, its stored name is
        // shown. customerName is used only when the lookup finds nothing, and an empty id ignores
        // both arguments.
        if (!TextUtils.isEmpty(customerId)) {
            content = customerId;
            CustomerDALEx custom = CustomerDALEx.get().queryById(customerId);

            if (custom == null) {
                custom = new CustomerDALEx();
                custom.setXwcustid(customerId);
                custom.setXwcustname(customerName);
            }

            setFieldValue(custom);
        }
    }

    //获取字段值
    @Override
    public String getFieldValue() {
        // Returns "" before any customer is set; a customer built from an id alone still yields
        // that id.
        return customer == null ? "" : customer.getXwcustid();
    }

    //获取对象
    public CustomerDALEx getCustomer() {
        return customer;
    }


    public void setOnSelectedEventListener(OnSelectedEventListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

}
