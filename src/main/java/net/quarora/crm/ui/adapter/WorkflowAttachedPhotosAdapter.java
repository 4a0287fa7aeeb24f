package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import net.quarora.crm.R;

/**
 * The photos attached to a workflow, one uploaded address a cell, shown as thumbnails; the grid's
 * item click opens the preview, so the cells set no click listener of their own.
 */
public class WorkflowAttachedPhotosAdapter extends BaseAdapter {

    /**
     * Kept to inflate each cell's layout.
     */
    private Context context;
    private String[] urls;
    private ImageLoader imageLoader;

    public WorkflowAttachedPhotosAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // urls must not be null. An empty array gives an empty grid.
        return urls.length;
    }

    @Override
    public String getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // With a null parent, the root layout_ attributes of item_photo_grid are not applied,
            // so the grid sizes the cell.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_grid, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_grid_icon);
            holder.reduce = (ImageView) convertView.findViewById(R.id.item_grid_reduce);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, new or recycled, because a recycled cell keeps the visibility it last
        // had.
        holder.reduce.setVisibility(View.GONE);
        // The placeholder is set before the load so a recycled cell does not show the previous
        // photo while the new one arrives.
        holder.icon.setImageResource(R.drawable.bg_icon_background);
        // Uploaded addresses go through the THUM scheme, as PhotoGridViewAdapter loads them.
        imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(getItem(position)), holder.icon);
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        ImageView reduce;
    }
}
