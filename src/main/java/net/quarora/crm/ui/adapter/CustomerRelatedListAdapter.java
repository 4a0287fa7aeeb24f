/*
 * Shows customers with the sub-list layout: the base row plus a username line. It creates its own
 * SearchViewHolder so that initView can find the username view and setValue can fill it after the
 * base fields.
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

public class CustomerRelatedListAdapter extends CustomerListAdapter{

    public CustomerRelatedListAdapter(Context context, List<CustomerDALEx> data) {
        super(context, data);
        setViewResource(R.layout.item_customer_sublist);
    }

    @Override
    protected void setValue(ViewHolder holder, View view, CustomerDALEx dalex, int position) {
        super.setValue(holder, view, dalex, position);
        // Relies on getView below creating SearchViewHolder instances. The base getView makes a
        // plain ViewHolder, which this cast would reject.
        SearchViewHolder holder1 = (SearchViewHolder) holder;
        holder1.tv_username.setText(dalex.getUsername());
    }

    @Override
    protected void initView(ViewHolder holder, View view) {
        super.initView(holder, view);
        SearchViewHolder holder1 = (SearchViewHolder) holder;
        holder1.tv_username = (TextView) view.findViewById(R.id.item_customer_username);
    }

    /**
     * Differs from the base getView only in creating a SearchViewHolder instead of a ViewHolder.
     */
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
