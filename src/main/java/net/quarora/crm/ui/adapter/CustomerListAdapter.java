/*
 * Draws one row per CustomerDALEx from a list owned by the caller: name, a rounded thumbnail
 * loaded by Universal Image Loader, status, principal name and a time shown to the minute. getView
 * inflates the layout set through setViewResource and caches its child views in a ViewHolder tag.
 * It then hands binding to setValue. Subclasses can change the layout in their constructor and
 * extend initView and setValue. The status, principal and time views are null-checked, so a
 * subclass layout can leave them out.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;

public class CustomerListAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Held by reference, not copied; callers change it and then call notifyDataSetChanged.
     */
    protected List<CustomerDALEx> data;
    protected ImageLoader imageLoader;
    protected int viewResource;
    /**
     * In this class the flag is only stored and exposed through its getter and setter; subclasses
     * set it to true.
     */
    boolean ignoreNotice = false;
    /**
     * Decides whether setValue shows the time field. hideTime and showTime flip it and redraw.
     */
    boolean timeShowing = true;
    private DisplayImageOptions options;
    public CustomerListAdapter(Context context, List<CustomerDALEx> data) {
        this.context = context;
        this.data = data;
        imageLoader = ImageLoader.getInstance();
        setViewResource(R.layout.item_customer_list);
        // Images are cached in memory and on disk, decoded as RGB_565, and drawn with 5-pixel
        // rounded corners.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CustomerDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CustomerDALEx customer = getItem(position);
        setValue(holder, convertView, customer, position);

        return convertView;
    }

    public void setViewResource(int viewResource) {
        this.viewResource = viewResource;
    }

    protected void initView(ViewHolder holder, View view) {
        holder.tv_customer_name = (TextView) view.findViewById(R.id.item_customer_name);
        holder.tv_principal = (TextView) view.findViewById(R.id.item_customer_principal);
        holder.tv_createTime = (TextView) view.findViewById(R.id.item_customer_createtime);
        holder.tv_customerstate = (TextView) view.findViewById(R.id.item_customer_status);
        holder.iv_icon = (ImageView) view.findViewById(R.id.item_customer_icon);
    }

    protected void setValue(ViewHolder holder, View view, CustomerDALEx dalex, int position) {
        holder.tv_customer_name.setText(dalex.getXwcustname());
        // The placeholder is set first so a recycled row does not keep showing the previous
        // customer's photo while the new one loads.
        holder.iv_icon.setImageResource(R.drawable.img_contact_default);
        // The photo path is wrapped in the loader's THUM scheme before it is displayed.
        imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(dalex.getXwheadphoto()), holder.iv_icon, options);
        holder.tv_customer_name.setText(dalex.getXwcustname());
        // The status and principal views are optional, and layouts without them skip these fields.
        if (holder.tv_customerstate!= null)
            holder.tv_customerstate.setText(CustomerDALEx.CustStatus.match(dalex.getXwcuststatus()));
        if (holder.tv_principal!= null)
            holder.tv_principal.setText(dalex.getXwprincipalname());
        if (timeShowing && holder.tv_createTime != null) {
            try {
                // Stored times use yyyy-MM-dd HH:mm:ss and are shown as yyyy-MM-dd HH:mm, which
                // drops the seconds.
                SimpleDateFormat passformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                if (dalex.getXwonlive() != null) {
                    holder.tv_createTime.setVisibility(View.VISIBLE);
                    Date date = passformat.parse(dalex.getXwonlive());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                    holder.tv_createTime.setText(sdf.format(date));
                } else {
                    // A missing time hides the field, so a recycled row does not keep another
                    // customer's time.
                    holder.tv_createTime.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (holder.tv_createTime != null) {
            holder.tv_createTime.setVisibility(View.GONE);
        }

    }

    public boolean isIgnoreNotice() {
        return ignoreNotice;
    }

    public void setIgnoreNotice(boolean ignoreNotice) {
        this.ignoreNotice = ignoreNotice;
    }

    /**
     * Redraws at once so the visible rows pick up the change.
     */
    public void hideTime() {
        timeShowing = false;
        this.notifyDataSetChanged();
    }

    public void showTime() {
        timeShowing = true;
        this.notifyDataSetChanged();
    }

    /**
     * Child views are looked up once per inflated row. A field stays null when the layout has no
     * view with that id.
     */
    class ViewHolder {
        TextView tv_customer_name;
        TextView tv_principal;
        TextView tv_createTime;
        ImageView iv_icon;
        TextView tv_customerstate;
    }
}
