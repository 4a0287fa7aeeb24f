/*
 * Date-range filter on the xwcreatetime column. onSelect opens FilterDateSelectActivity with the
 * current choice, and the listener registered in the constructor passes the picked option to the
 * callback saved by onSelect. toSql turns the stored "start,end" value into a SQLite date()
 * condition. The callback field is the only link between onSelect and the later result, so
 * onSelect must run before that result arrives.
 */
package net.quarora.crm.widget.filter.customer.model;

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

public class CustomerFilterCreatetimeModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    private IFilterModel.SelectCallback callback;
    /**
     * Passed to both the listener and startActivityForResult. It differs from the codes of the
     * other select models here.
     */
    private int requestCode = 19996;

    public CustomerFilterCreatetimeModel(Context context) {
        super(context, "xwcreatetime", IFilterModel.InputMode.Select, "创建日期");
        final BasicSherlockActivity activity = (BasicSherlockActivity) context;
        activity.registerOnActivityResultListener(new OnActivityResultListener(activity, requestCode) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    FilterOptionModel selected = (FilterOptionModel) data.getSerializableExtra("Tag_Selected");
                    if (selected != null && callback != null) {
                        callback.onResult(selected);
                    }
                }
                // Cleared on every result, including a cancel, so a callback is never reused for a
                // later pick.
                callback = null;
            }
        });
    }

    @Override
    public void onSelect(IFilterModel.SelectCallback callback) {
        super.onSelect(callback);
        this.callback = callback;
        Intent i = new Intent(context, FilterDateSelectActivity.class);
        i.putExtra("Tag_title", this.label);
        // Preselects the current range in the picker. This is skipped while no value is set.
        if (!TextUtils.isEmpty(this.value)) {
            i.putExtra("Tag_Selected", new FilterOptionModel(this.textValue, this.value));
        }
        BasicSherlockActivity activity = (BasicSherlockActivity) context;
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public String toSql() {
        String s = "";
        try {
            if (!TextUtils.isEmpty(this.value) && !TextUtils.isEmpty(this.filterid)) {
                String[] valueArray = this.value.split(",");
                // Equal ends give one equality test: "d1,d1" yields date(xwcreatetime) =
                // date('d1'), and "d1,d2" yields an inclusive >= and <= range. A value with no
                // comma makes valueArray[1] throw, and the catch then leaves the condition empty.
                s = valueArray[0].equals(valueArray[1]) ? " date(" + this.filterid + ") = date('" + valueArray[0] + "')"
                        : " date(" + this.filterid + ") >= date('" + valueArray[0] + "') " + "and date(" + this.filterid + ") " + "<= date('" + valueArray[1] + "')";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }
}
