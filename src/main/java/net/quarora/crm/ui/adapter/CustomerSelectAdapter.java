/*
 * Draws customer rows for selection with the select layout. After the base binding it removes the
 * compound drawables from the name and hides the time field. getView creates a SearchViewHolder,
 * although initView and setValue here read only base fields.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;

public class CustomerSelectAdapter extends CustomerListAdapter {

    public CustomerSelectAdapter(Context context, List<CustomerDALEx> data) {
        super(context, data);
        setViewResource(R.layout.item_customer_select);
        setIgnoreNotice(true);
    }

    @Override
    protected void setValue(ViewHolder holder, View view, CustomerDALEx dalex, int position) {
        super.setValue(holder, view, dalex, position);
        // Clears any drawables the layout sets on the name view, so selection rows show plain
        // text.
        holder.tv_customer_name.setCompoundDrawables(null, null, null, null);
        // This line has no null check, unlike the base class, so the select layout must contain
        // the create-time view. The field is hidden whatever timeShowing says.
        holder.tv_createTime.setVisibility(View.GONE);
    }

    @Override
    protected void initView(ViewHolder holder, View view) {
        super.initView(holder, view);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new SearchViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        CustomerDALEx customer = getItem(position);
        setValue(holder, convertView, customer, position);

        return convertView;
    }

    class SearchViewHolder extends ViewHolder {
        TextView tv_username;
    }
}
