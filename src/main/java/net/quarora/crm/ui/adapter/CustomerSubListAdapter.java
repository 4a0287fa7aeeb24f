/*
 * Binds customer records into list rows of the item_customer_list layout, extending
 * CustomerListAdapter with a holder that also carries name, principal, time, status and icon
 * views. getView inflates a row once, lets initView look up its views into a SearchViewHolder
 * stored as the row's tag, and calls setValue on every bind, including recycled rows. setValue
 * casts the holder to SearchViewHolder, so it depends on getView being the only place holders for
 * this adapter are created.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;

public class CustomerSubListAdapter extends CustomerListAdapter {
    /**
     * Rounded, RGB_565 display options with memory and disk caching, built once per adapter in the
     * constructor.
     */
    DisplayImageOptions options;
    ImageLoader imageLoader;
	public CustomerSubListAdapter(Context context, List<CustomerDALEx> data) {
        super(context, data);
        // This layout is what getView inflates through the inherited viewResource field.
        setViewResource(R.layout.item_customer_list);
        setIgnoreNotice(true);
        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
	}

	@Override
	protected void setValue(CustomerListAdapter.ViewHolder holder,
			View convertView, CustomerDALEx dalex, int position) {

        // Rows with a head photo load it asynchronously through the THUM scheme wrapper; rows
        // without one get the default contact image, which also replaces any photo left on a
        // recycled row.
        if (!TextUtils.isEmpty(dalex.getXwheadphoto())) {
            imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(dalex.getXwheadphoto()), ((SearchViewHolder) holder).iv_customericon);
        } else {
            ((SearchViewHolder) holder).iv_customericon.setImageResource(R.drawable.img_contact_default);
        }
		((SearchViewHolder) holder).tv_customername.setText(dalex.getXwcustname());

        // The principal shown comes from the first non-empty source: the username, then the
        // principal name, then a contact looked up by principal number.
        String xwprincipal = dalex.getUsername();
        if (TextUtils.isEmpty(xwprincipal)){
            xwprincipal = dalex.getXwprincipalname();
        }

        if (TextUtils.isEmpty(xwprincipal) && !TextUtils.isEmpty(dalex.getXwprincipal() + "")) {
            // The principal number is turned into a String for the lookup; when no contact
            // matches, the principal text becomes an empty string rather than null.
            ContactDALEx  p = ContactDALEx.get().queryByUsernumber(dalex.getXwprincipal()+"");
            if (p!=null){
                xwprincipal = p.getUsername();
            }else {
                xwprincipal ="";
            }

        }

        ((SearchViewHolder) holder).tv_principal.setText(xwprincipal);
        
        
        String onlive = dalex.getXwonlive();
        if (!TextUtils.isEmpty(onlive)) {
            // Stored times use second precision and are shown to the minute, so parsing and
            // re-formatting drops the seconds; new SimpleDateFormat objects are built on each
            // bind.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

            try {
                Date date = format.parse(onlive);
                
                SimpleDateFormat tem = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                ((SearchViewHolder) holder).tv_createTime.setText(tem.format(date));
            } catch (ParseException e1) {
                // A value that doesn't match the pattern is only logged, and the time text is not
                // written for that bind.
                e1.printStackTrace();
            }

        }else {
            ((SearchViewHolder) holder).tv_createTime.setText("");
        }
		((SearchViewHolder) holder).tv_customerstate.setText(CustomerDALEx.CustStatus.match(dalex.getXwcuststatus()));
	}

	@Override
	protected void initView(ViewHolder holder, View convertView) {
		// The parent sets up its own holder fields first; the lookups below fill the views only
		// SearchViewHolder has.
		super.initView(holder, convertView);
		((SearchViewHolder) holder).tv_customername = (TextView) convertView
				.findViewById(R.id.item_customer_name);
		((SearchViewHolder) holder).tv_principal = (TextView) convertView
				.findViewById(R.id.item_customer_principal);
		((SearchViewHolder) holder).tv_createTime = (TextView) convertView
				.findViewById(R.id.item_customer_createtime);
		((SearchViewHolder) holder).tv_customerstate = (TextView) convertView
				.findViewById(R.id.item_customer_status);

		((SearchViewHolder) holder).iv_customericon = (ImageView) convertView
				.findViewById(R.id.item_customer_icon);
	}

	class SearchViewHolder extends CustomerListAdapter.ViewHolder {
		TextView tv_customername;
		TextView tv_principal;
		TextView tv_createTime;
		TextView tv_customerstate;
        ImageView iv_customericon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder;
		// A row is inflated only when there is no view to recycle, and its holder is kept in the
		// view tag so later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(viewResource,
					null);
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

}
