/*
 * Product filter. onSelect opens ProductSelectActivity in single-choice mode, and the listener
 * registered in the constructor converts the chosen ProductinfoDALEx into a FilterOptionModel of
 * name and id for the pending callback. toSql matches the stored product id exactly. Unlike the
 * date and amount filters, no current choice is sent to the picker.
 */
package net.quarora.crm.widget.filter.business.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.quarora.crm.data.dalex.basedata.ProductinfoDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.ProductSelectActivity;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

public class BusinessFilterProductModel extends AbstractFilterModel{

    private final static long serialVersionUID = 1L;
    private SelectCallback callback;
    private int requestCode = 20007;

    public BusinessFilterProductModel(Context context) {
        super(context, "xwproductid", IFilterModel.InputMode.Select, "意向产品");
        // Requires a BasicSherlockActivity context; each instance registers its own result
        // listener.
        BasicSherlockActivity activity = (BasicSherlockActivity) context;

        activity.registerOnActivityResultListener(new OnActivityResultListener(activity, requestCode) {
            @Override
            public void onActivityResult(final int requestCode, int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK){
                    ProductinfoDALEx product = (ProductinfoDALEx) data.getSerializableExtra("Tag_Selected");
                    if(product != null) {
                        if(callback != null) {
                            // The product name becomes the shown text and its id the value that
                            // toSql compares against.
                            FilterOptionModel filter = new FilterOptionModel(product.getXwproductname(), product.getXwproductid());
                            callback.onResult(filter);
                        }
                    }
                }
                // Cleared after any result, so each onSelect gets at most one callback.
                callback = null;
            }
        });
    }

    @Override
    public void onSelect(SelectCallback callback) {
        super.onSelect(callback);
        this.callback = callback;

        Intent i = new Intent(context, ProductSelectActivity.class);
        i.putExtra("Tag_SingleChoice", true);

        ((BasicSherlockActivity)context).startActivityForResult(i, requestCode);
    }

    @Override
    public String toSql() {
        if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)){
            // The value is quoted as a string, giving filterid = 'id'; an empty value or filterid
            // yields "".
            return filterid + " = '" + value + "'";
        }
        return "";
    }
}
