/*
 * Renders online search results with the search-online layout and adds a username line and a
 * status label to the base row. It supplies its own getView so each row's tag is a
 * SearchViewHolder, which initView and setValue then cast to.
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

/**
 * Des: 在线搜索的客户列表专用Adapter
 */
public class CustomerSearchOnlineAdapter extends CustomerListAdapter{

    public CustomerSearchOnlineAdapter(Context context, List<CustomerDALEx> data) {
        super(context, data);
        setViewResource(R.layout.item_customer_searchonline);
        setIgnoreNotice(true);
    }

    @Override
    protected void setValue(ViewHolder holder, View view, CustomerDALEx dalex, int position) {
        super.setValue(holder, view, dalex, position);
        SearchViewHolder holder1 = (SearchViewHolder) holder;
        // tv_status is found with the same id as the base status view, so both name one TextView
        // and it receives the same text twice.
        holder1.tv_status.setText(CustomerDALEx.CustStatus.match(dalex.getXwcuststatus()));
        holder1.tv_username.setText(dalex.getUsername());
    }

    @Override
    protected void initView(ViewHolder holder, View view) {
        super.initView(holder, view);
        SearchViewHolder holder1 = (SearchViewHolder) holder;
        holder1.tv_status = (TextView) view.findViewById(R.id.item_customer_status);
        holder1.tv_username = (TextView) view.findViewById(R.id.item_customer_username);
    }

    /**
     * Creates a SearchViewHolder so that the casts in initView and setValue succeed.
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
        TextView tv_status;
    }
}
