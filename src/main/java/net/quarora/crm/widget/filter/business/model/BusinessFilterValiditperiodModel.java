/*
 * Offers a date-range filter and turns the chosen range into an SQL date condition. The
 * constructor registers a result listener on the hosting activity for request code 20001. onSelect
 * keeps the caller's callback and opens the date picker, and the listener hands the returned
 * option to that callback. toSql expects value as start,end and compares through date() calls. The
 * context must be a BasicSherlockActivity, as both the constructor and onSelect cast it.
 */
package net.quarora.crm.widget.filter.business.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.FilterDateSelectActivity;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * Filter model for the validity period; registers an activity result listener on the hosting activity.
 */
public class BusinessFilterValiditperiodModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    public BusinessFilterValiditperiodModel(Context con)
    {
        super(con, "xwopporvaliditperiod", IFilterModel.InputMode.Select, "有效期" );
        BasicSherlockActivity bactivity=(BasicSherlockActivity)con;
        // requestCode is already 20001 here because field initializers run right after the super
        // call.
        bactivity.registerOnActivityResultListener(new OnActivityResultListener(bactivity, requestCode) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK)
                {
                    FilterOptionModel selected = (FilterOptionModel) data.getSerializableExtra("Tag_Selected");
                    if(selected != null && callback != null)
                        callback.onResult(selected);
                }
                // Cleared on every result so each pick is delivered once.
                callback = null;
            }
        });
    }

    private IFilterModel.SelectCallback callback;

    @Override
    public void onSelect(IFilterModel.SelectCallback callback) {
        super.onSelect(callback);
        this.callback = callback;

        // Unlike the list-based filters, no Tag_Options extra is sent, only the title and any
        // current selection.
        Intent i = new Intent(context, FilterDateSelectActivity.class);
        i.putExtra("Tag_title", label);

        if(!TextUtils.isEmpty(value))
            i.putExtra("Tag_Selected", new FilterOptionModel(textValue, value));
        ((BasicSherlockActivity)context).startActivityForResult(i, requestCode);

    }

    private int requestCode = 20001;

    @Override
    public String toSql() {

        String s ="";
        try {

            if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)) {

                // value holds "start,end" dates
                String[] valueArray = value.split(",");

                // Equal ends collapse to a single-day match: value x,x gives date(col) =
                // date('x'), with a leading space.
                if(valueArray[0].equals(valueArray[1])){
                    s = " date("+ filterid + ") = date('" +valueArray[0]+"')" ;
                }else {
                    // Between includes both ends, giving for example: date(xwopporvaliditperiod) between
                    // date('start') and date('end').
                    s = "date(" + filterid + ") between date('" + valueArray[0] + "') and date('"+valueArray[1]+"')";
                }
            }

        }catch(Exception e){
            // A value without a comma makes valueArray[1] throw, and s is reset here so toSql
            // returns an empty string.
            e.printStackTrace();
            s = "";
        }

        return s;
    }

}
