/*
 * Offers a pick-one filter over sales stages and turns the pick into an SQL condition. The
 * constructor registers a result listener on the hosting activity for request code 20002. onSelect
 * keeps the caller's callback, reads every stored stage into an option list and opens the picker,
 * and the listener passes the chosen option to that callback. The context has to be a
 * BasicSherlockActivity, because it is cast in the constructor and in onSelect.
 */
package net.quarora.crm.widget.filter.business.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.basedata.BusinessstageinfoDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.FilterSelectActivity;
import net.quarora.crm.util.SerializableParams;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * Filter model for the sales stage; registers an activity result listener on the hosting activity.
 */
public class BusinessFilterStageModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    public BusinessFilterStageModel(Context con)
    {
        super(con, "xwsalestageid", IFilterModel.InputMode.Select, "销售阶段" );
        BasicSherlockActivity bactivity=(BasicSherlockActivity)con;
        // requestCode reads 20002 here, since field initializers run after the super call and
        // before this line.
        bactivity.registerOnActivityResultListener(new OnActivityResultListener(bactivity, requestCode) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK)
                {
                    FilterOptionModel selected = (FilterOptionModel) data.getSerializableExtra("Tag_Selected");
                    if(selected != null && callback != null)
                        callback.onResult(selected);
                }
                // Set to null after each result, OK or not, so a pick reaches the callback only
                // once.
                callback = null;
            }
        });
    }

    private IFilterModel.SelectCallback callback;

    @Override
    public void onSelect(IFilterModel.SelectCallback callback) {
        super.onSelect(callback);
        this.callback = callback;

        List<FilterOptionModel> models = new ArrayList<FilterOptionModel>();

        models.add(new FilterOptionModel("不限",""));
        List<BusinessstageinfoDALEx> all = BusinessstageinfoDALEx.get().queryAll();
        for(BusinessstageinfoDALEx option : all){
            // The stage name is the label, and the stage id is what becomes value and ends up in
            // the SQL.
            models.add(new FilterOptionModel(option.getXwstagename(),option.getXwopporstageid()));
        }

        SerializableParams paramMap = new SerializableParams(models);
        Intent i = new Intent(context, FilterSelectActivity.class);
        i.putExtra("Tag_title", label);
        i.putExtra("Tag_Options", paramMap);

        if(!TextUtils.isEmpty(value))
            i.putExtra("Tag_Selected", new FilterOptionModel(textValue, value));
        ((BasicSherlockActivity)context).startActivityForResult(i, requestCode);

    }

    private int requestCode = 20002;

    @Override
    public String toSql() {

        // For example, filterid col and value 3 give col = '3'. If either is empty, an empty
        // string adds no condition.
        if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid))
            return filterid+" = '"+ value +"'";


        return "";
    }

}
