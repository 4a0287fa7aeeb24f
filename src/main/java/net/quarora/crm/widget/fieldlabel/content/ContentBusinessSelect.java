/*
 * Click-to-pick field that holds one or more business opportunities. A click opens
 * BusinessSelectActivity with the current customer. The activity's result comes back through an
 * OnActivityResultListener registered on the host BasicSherlockActivity; that result replaces the
 * selection and is reported to an optional OnSelectedEventListener. Values are written and read as
 * comma-separated opportunity ids, while the field displays the matching opportunity names.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.BusinessSelectActivity;
import net.quarora.crm.widget.OnActivityResultListener;

public class ContentBusinessSelect extends ContentBase{

    public static final int FieldType = 17;

    /**
     * Passed to the picker as the "customer" extra. It stays null unless setCustomer is called
     * before the user clicks.
     */
    private CustomerDALEx customer;

    /**
     * The selected opportunities. getFieldValue builds its id string from this list, so the list
     * and the displayed names have to be kept in step.
     */
    List<BusinessDALEx> businessList = new ArrayList<BusinessDALEx>();
    OnSelectedEventListener onSelectedListener;
    OnActivityResultListener resultListener;

    public ContentBusinessSelect(Context context) {
        super(context);
        setClickMode(true);

        final int requestCode = 104;
        resultListener = new OnActivityResultListener((BasicSherlockActivity) getContext() , requestCode) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK) {
                    BusinessDALEx business = (BusinessDALEx) data.getSerializableExtra("business");
                    setFieldValue(business);
                    if(onSelectedListener != null) {
                        onSelectedListener.onSelected(business);
                    }
                }
            }
        };

        setContentListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch goes through resultListener so that the result arrives tagged with
                // that listener's request code.
                Intent i = new Intent(getContext(), BusinessSelectActivity.class);
                i.putExtra("customer", customer);
                resultListener.startActivity(i);
            }
        });

        // The host must be a BasicSherlockActivity or this cast throws. Registering the listener
        // is what routes the picker's result back to this field.
        BasicSherlockActivity activity = (BasicSherlockActivity) getContext();
        activity.registerOnActivityResultListener(resultListener);
    }

    protected String makeMessagePrefix() {
        return "请选择";
    }

    public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
        super.setFieldDescript(fieldDescript);
        // Set after the parent's setup, so this length applies rather than any length that setup
        // chose.
        setMaxLength(999);
    }

    /**
     * Takes comma-separated ids, looks each one up, adds every record it finds to businessList,
     * and shows their names. Ids with no record are skipped. For example, "a,b" where only a
     * exists shows a's name alone. Null or empty input leaves both the field and the list as they
     * are.
     */
    public void setFieldValue(String opporids) {

        if(!TextUtils.isEmpty(opporids)){
            String[] ids = opporids.split(",");
            StringBuilder contentValue = new StringBuilder();
            for(String businessid : ids){
                BusinessDALEx business = BusinessDALEx.get().queryById(businessid);
                if(business!=null) {
                    businessList.add(business);
                    contentValue.append(business.getXwopporname()+",");
                }
            }
            String names = contentValue.toString();
            // Drops the trailing comma left by the loop. If no id resolved, names stays empty and
            // an empty string is shown.
            if(names.endsWith(",")) names = names.substring(0,names.length()-1);

            super.setValue(names);
        }
    }

    /**
     * Replaces the whole selection with this single record and shows its name.
     */
    public void setFieldValue(BusinessDALEx business){
        businessList.clear();
        businessList.add(business);

        super.setValue(business.getXwopporname());
    }

    /**
     * Joins the ids of the selected records with commas, e.g. ids 11 and 12 give "11,12". An empty
     * selection returns "".
     */
    public String getFieldValue() {
        StringBuilder contentValue = new StringBuilder();
        for(BusinessDALEx business : businessList){
            contentValue.append(business.getXwopporid()+",");
        }
        String names = contentValue.toString();
        if(names.endsWith(",")) names = names.substring(0,names.length()-1);

        return names;
    }
    
    /**
     * Returns the live list rather than a copy, so changes made by a caller also change what
     * getFieldValue returns.
     */
    public List<BusinessDALEx> getBusiness(){
        return businessList;
    }

    public CustomerDALEx getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDALEx customer) {
        this.customer = customer;
    }

    public void setOnSelectedEventListener(OnSelectedEventListener onSelectedListener){
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Receives the record picked in BusinessSelectActivity after it has been stored in the field.
     */
    public static interface OnSelectedEventListener{
        public void onSelected(BusinessDALEx business);
    }
}
