/*
 * Non-scrolling list of three fixed sales entries: sales records, leads and marketing activities.
 * They are built in the constructor and rendered by an inner view-holder adapter. Each tap opens
 * the entry's activity, and all three entries open AboutActivity.
 */
package net.quarora.crm.widget.crm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.AboutActivity;
import net.quarora.crm.widget.NoScrollListView;

@SuppressLint("NewApi")
public class CrmSalesListView extends NoScrollListView {

	List<Customer> data;
	ReportListAdapter adapter;

	public CrmSalesListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Stops the overscroll effect at the list's edges.
		setOverScrollMode(OVER_SCROLL_NEVER);
		
		data = new ArrayList<CrmSalesListView.Customer>();
		data.add(new Customer(R.drawable.img_crm_sales, "销售记录", AboutActivity.class));
		data.add(new Customer(R.drawable.img_crm_clue, "线索", AboutActivity.class));
		data.add(new Customer(R.drawable.img_crm_market, "市场活动", AboutActivity.class));
		
		adapter = new ReportListAdapter();
		this.setAdapter(adapter);
		
		this.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The intent carries only the target class, with no extras, and starts from the
				// view's context.
				Intent i = new Intent(getContext(), data.get(position).intentClass);
				getContext().startActivity(i);
			}
		});
	}

	class ReportListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Customer getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated without a parent and its holder kept as the tag. A recycled
			// row gets its holder back from that tag, so the same views are rebound.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(CrmSalesListView.this.getContext()).inflate(
								R.layout.item_myself_reportlist, null);

				holder = new ViewHolder();
				holder.init(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Customer report = getItem(position);
			holder.setValue(convertView, report);

			return convertView;
		}

		class ViewHolder {

			TextView tv_label;
			ImageView iv_icon;

			public void init(View view) {
				tv_label = (TextView) view.findViewById(R.id.item_report_label);
				iv_icon = (ImageView) view.findViewById(R.id.item_report_icon);
			}

			public void setValue(View view, Customer affair) {
				tv_label.setText(affair.label);
				iv_icon.setImageResource(affair.icon);
			}

		}
	}

	/**
	 * Entry model: icon drawable id, label text and the activity to launch. The raw Class
	 * parameter is assigned to the bounded field without a check.
	 */
	class Customer {
		int icon;
		String label;
		Class<? extends Activity> intentClass;

		public Customer(int icon, String label, Class intentClass) {
			this.icon = icon;
			this.label = label;
			this.intentClass = intentClass;
		}
	}

}
