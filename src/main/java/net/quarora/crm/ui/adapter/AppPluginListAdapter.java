/*
 * Shows a list of app plugins, one row per plugin, with the plugin's name and logo. getView
 * inflates a row only when the list offers no recycled view, caching its two child views in a
 * ViewHolder stored as the view's tag. setValue then fills that holder from the item at the
 * position. The row layout defaults to the plugin list item but can be replaced through
 * setResource.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.AppPluginDALEx;
import net.quarora.crm.data.dalex.PluginDALEx;

public class AppPluginListAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private Context context;
    private List<AppPluginDALEx> data;
    private int resource;

    public AppPluginListAdapter(Context context, List<AppPluginDALEx> data) {
        this.context = context;
        this.data = data;
        resource = R.layout.item_appplugin_list;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Only rows inflated after this call use the new layout. Rows already built and recycled keep
     * the old one, so call it before the list first draws.
     */
    public void setResource(int resource) {
        this.resource = resource;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppPluginDALEx getItem(int position) {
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

        AppPluginDALEx contact = getItem(position);
        setValue(holder, view, contact, position);
        return view;
    }

    /**
     * Public so a subclass can change how a row is filled. The logo goes to the shared ImageLoader
     * as the plugin's logo value wrapped as a URI of the loader's APPPLUGIN scheme.
     */
    public void setValue(ViewHolder holder, View view, AppPluginDALEx dalex, int position) {
        PluginDALEx plugin = dalex.getPlugin();
        if (plugin != null) {
            holder.tv_name.setText(plugin.getPluginname());
            imageLoader.displayImage(ImageDownloader.Scheme.APPPLUGIN.wrap(plugin.getLogo()), holder.iv_logo);
        } else {
            holder.tv_name.setText("");
            holder.iv_logo.setImageResource(R.drawable.bg_alpha);
        }
    }

    public void init(ViewHolder holder, View view) {
        holder.tv_name = (TextView) view.findViewById(R.id.appplugin_list_name);
        holder.iv_logo = (ImageView) view.findViewById(R.id.appplugin_list_icon);
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_logo;
    }
}
