/*
 * Binds stored log records to rows of four text views and rebinds a click listener on every call.
 * New row views are inflated once, their views found by ViewHolder.init and the holder kept in the
 * tag. Reused rows only go through setValue.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.HttpLogDALEx;
import net.quarora.crm.ui.HttpLogActivity;

/**
 * Stored HTTP log entries, one request a row (api, method, response code, time); a tap opens the
 * entry in HttpLogActivity by its request id.
 */
public class HttpLogListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Used by reference, with positions indexing it directly; changes to it take effect in the
     * list only after the adapter is notified.
     */
    private List<HttpLogDALEx> data;

    public HttpLogListAdapter(Context context, List<HttpLogDALEx> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HttpLogDALEx getItem(int position) {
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
            // The null parent means the inflater drops the item root's layout parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_httplog_list, null);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text and listener are both set on every bind, so a recycled row shows and opens the
        // entry at its new position.
        holder.setValue(convertView, getItem(position));
        return convertView;
    }

    class ViewHolder {
        TextView tv_apiname, tv_method, tv_code, tv_time;

        public void init(View view) {
            tv_apiname = (TextView) view.findViewById(R.id.item_httplog_apiname);
            tv_method = (TextView) view.findViewById(R.id.item_httplog_method);
            tv_code = (TextView) view.findViewById(R.id.item_httplog_code);
            tv_time = (TextView) view.findViewById(R.id.item_httplog_time);
        }

        public void setValue(View convertView, final HttpLogDALEx dalex) {
            tv_apiname.setText(dalex.getApiname());
            tv_method.setText(dalex.getMethod());
            tv_code.setText(dalex.getResponseCode());
            tv_time.setText(dalex.getRequestTime());
            // A new listener per bind captures this dalex, so a tap opens the record the row shows
            // now, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    // The start adds no task flags, so the context given to the constructor needs
                    // to be an Activity for this call to work.
                    i.setClass(context, HttpLogActivity.class);
                    // Only the request id goes into the intent, under the key "id".
                    i.putExtra("id", dalex.getRequestId());
                    context.startActivity(i);
                }
            });
        }
    }
}
