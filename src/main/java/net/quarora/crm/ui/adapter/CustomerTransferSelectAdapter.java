/*
 * Shows transferable customers as rows with a check box and keeps the rows the user picks in a
 * selection list. getView inflates item_customer_transefselect once per row view and stores a
 * ViewHolder in its tag; each bind sets icon, name, principal and region, restores the check state
 * from the selection, and installs a row click listener that toggles the box and adds or removes
 * the item.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.model.CanTransferCustDetail;

public class CustomerTransferSelectAdapter extends BaseAdapter {
	/**
	 * Selection state lives here rather than in the views, so a recycled row gets the right check
	 * state back; membership is decided by contains, which uses equals of CanTransferCustDetail.
	 */
	private List<CanTransferCustDetail> selecteds = new ArrayList<>();
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;

	private Context context;
	private List<CanTransferCustDetail> data;

	public CustomerTransferSelectAdapter(Context context,
			List<CanTransferCustDetail> data) {
		this.context = context;
		this.data = data;

        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

    }

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_customer_transefselect, null);
			holder = new ViewHolder();
			holder.initView(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CanTransferCustDetail customer = getItem(position);
		holder.setValue(convertView, customer, position);

		return convertView;
	}

	/**
	 * Returns the list the click handlers change, not a copy, so later clicks keep altering what
	 * the caller holds.
	 */
	public List<CanTransferCustDetail> getSelected() {
		return selecteds;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CanTransferCustDetail getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the row id.
		return id;
	}

	class ViewHolder {

		CheckBox cb_selected;
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_regionname;
		TextView tv_principal;

		public void initView(View convertView) {
			cb_selected = (CheckBox) convertView
					.findViewById(R.id.item_customer_cbselect);
			iv_icon = (ImageView) convertView.findViewById(R.id.item_customer_icon);
			tv_name = (TextView) convertView
					.findViewById(R.id.item_customer_name);
			tv_regionname = (TextView) convertView
					.findViewById(R.id.item_customer_regionname);
			tv_principal = (TextView) convertView
					.findViewById(R.id.item_customer_principal);
		}

		public void setValue(View convertView, final CanTransferCustDetail dalex, int position) {
			cb_selected.setVisibility(View.VISIBLE);
			// The box cannot be clicked directly; the row's click listener toggles it, so the box
			// and the selection list change together.
			cb_selected.setClickable(false);

            // The default image is set first so a recycled row shows it, not the previous
            // customer's photo, while the new one loads.
            iv_icon.setImageResource(R.drawable.img_contact_default);
            imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(dalex.getXwheadphoto()), iv_icon,options);

			cb_selected.setChecked(selecteds.contains(getItem(position)));
			// A new listener is set on every bind, capturing this row's item and check box, so a
			// recycled view never acts on the item it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_selected.setChecked(!cb_selected.isChecked());
					boolean isCheck = cb_selected.isChecked();
					// The box is flipped first and its new state decides whether the item is added
					// to or removed from the selection.
					if (isCheck) {
						selecteds.add(dalex);
					}
					else
						selecteds.remove(dalex);
				}
			});

			tv_name.setText(dalex.getXwcustname());
			tv_principal.setText(dalex.getXwprincipalname());
			tv_regionname.setText(dalex.getXwregionname());
		}
	}
}
