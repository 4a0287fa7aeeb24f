/*
 * Binds a list of name-check results to rows that each hold a single text view. A row view is
 * inflated from item_check_custname once and later reused through the ViewHolder kept in its tag.
 * Rows set no click handling of their own.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.customer.CheckCustNameEntity;

/**
 * The existing customer names that the server found close to the name being typed; one name a
 * row, shown under the customer-name field as a warning.
 */
public class CheckCustNameAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy; getCount calls size() on it, so it must not be null.
     */
    private List<CheckCustNameEntity.CheckResponse> data;

    public CheckCustNameAdapter(Context context, List<CheckCustNameEntity.CheckResponse> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CheckCustNameEntity.CheckResponse getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the inflater applies no layout parameters from the
            // item's root; the list view supplies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_custname, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_checkcustname_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CheckCustNameEntity.CheckResponse item = getItem(position);
        // A null name is written as an empty string, so the text is always overwritten and a
        // reused row never shows the previous name.
        holder.tv_name.setText(item.xwcustname == null ? "" : item.xwcustname);
        return convertView;
    }

    /**
     * Holds the one view looked up when the row is inflated, so binding needs no findViewById.
     */
    class ViewHolder {
        TextView tv_name;
    }
}
