/*
 * Lists businesses, showing name, manager, customer, stage and onlive time in each row. getView
 * inflates the configured layout only when there is no recycled view, finds the five text views
 * once through init, and then lets setValue bind the item. Both init and setValue are public, so
 * subclasses can replace the binding while sharing the holder. Missing manager and stage names are
 * filled from database lookups during binding.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.basedata.BusinessstageinfoDALEx;
import net.quarora.crm.util.CommonUtil;

public class BusinessListAdapter extends BaseAdapter {
    private Context context;
    private List<BusinessDALEx> data;
    /**
     * Layout inflated for new rows. Subclasses change it through setResource in their constructor,
     * before any row exists.
     */
    private int resource;

    public BusinessListAdapter(Context context, List<BusinessDALEx> data) {
        this.context = context;
        this.data = data;
        resource = R.layout.item_business_list;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BusinessDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resource, null);
            holder = new ViewHolder();
            init(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BusinessDALEx contact = getItem(position);
        setValue(holder, view, contact, position);
        return view;
    }

    public void setValue(ViewHolder holder, View view, BusinessDALEx dalex, int position) {
        holder.tv_business_name.setText(dalex.getXwopporname());
        // With no stored manager name, the manager number is turned into a string and looked up as
        // a contact's user number. An unknown number leaves the field blank.
        if (TextUtils.isEmpty(dalex.getXwmanagername())) {
            ContactDALEx manager = ContactDALEx.get().queryByUsernumber("" + dalex.getXwmanager());
            holder.tv_business_creater.setText(manager != null ? manager.getUsername() : "");
        } else {
            holder.tv_business_creater.setText(dalex.getXwmanagername());
        }
        holder.tv_business_customer.setText(dalex.getXwcustname());
        // Stage text comes from the stored stage name, or else from the stage record for the
        // stored stage id, wrapped in brackets: a stage named Won shows as [Won]. With neither,
        // the field is cleared so a recycled row loses its old text.
        if (!TextUtils.isEmpty(dalex.getXwstagename())) {
            holder.tv_business_stage.setText("[" + dalex.getXwstagename() + "]");
        } else if (!TextUtils.isEmpty(dalex.getXwsalestageid())) {
            BusinessstageinfoDALEx stage = BusinessstageinfoDALEx.get().queryById(dalex.getXwsalestageid());
            if (stage != null && !TextUtils.isEmpty(stage.getXwstagename())) {
                holder.tv_business_stage.setText("[" + stage.getXwstagename() + "]");
            } else {
                holder.tv_business_stage.setText("");
            }
        } else {
            holder.tv_business_stage.setText("");
        }

        // tv_business_abandon carries the onlive time, formatted by CommonUtil as yyyy-MM-dd
        // HH:mm, or nothing when that time is empty.
        if (TextUtils.isEmpty(dalex.getXwonlive())) {
            holder.tv_business_abandon.setText("");
        } else {
            String time = CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwonlive());
            holder.tv_business_abandon.setText(time);
        }
    }

    public void init(ViewHolder holder, View view) {
        holder.tv_business_name = (TextView) view.findViewById(R.id.item_business_name);
        holder.tv_business_creater = (TextView) view.findViewById(R.id.item_business_creater);
        holder.tv_business_customer = (TextView) view.findViewById(R.id.item_business_customer);
        holder.tv_business_stage = (TextView) view.findViewById(R.id.item_business_stage);
        holder.tv_business_abandon = (TextView) view.findViewById(R.id.item_business_abandon);
    }

    /**
     * Public with public fields, so subclasses such as the abandon adapter can read and overwrite
     * the same views.
     */
    public class ViewHolder {
        public TextView tv_business_name;
        public TextView tv_business_creater;
        public TextView tv_business_customer;
        public TextView tv_business_stage;
        public TextView tv_business_abandon;
    }
}
