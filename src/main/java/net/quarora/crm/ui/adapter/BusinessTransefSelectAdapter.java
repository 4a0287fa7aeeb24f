/*
 * Shows business opportunities with a checkbox so the user can pick several for a transfer.
 * Selection is kept in choiceIdMap, keyed by opportunity id rather than by row, so it survives
 * view reuse. businessMap maps the same ids back to their objects. Tapping a row flips its
 * checkbox and records the new state, and getSelected joins the two maps to return the checked
 * opportunities.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;

/**
 * 商机转移选择商机的一个adapter
 * 
 */
public class BusinessTransefSelectAdapter extends BaseAdapter {

	private Context context;
	private List<BusinessDALEx> data;
	/**
	 * Maps an opportunity id to its checked state. An id gets an entry only after its row is
	 * tapped, so ids that were never tapped are absent.
	 */
	private Map<String, Boolean> choiceIdMap = new HashMap<String, Boolean>();
	/**
	 * Rebuilt from data by init. When opportunities share an id, only the last one is kept.
	 */
	private Map<String, BusinessDALEx> businessMap = new HashMap<String, BusinessDALEx>();

	public BusinessTransefSelectAdapter(Context context, List<BusinessDALEx> data) {
		super();
		this.context = context;
		this.data = data;
		init();
	}

	public void init() {
		businessMap.clear();
		for (int i = 0; i < data.size(); i++) {
			BusinessDALEx business = data.get(i);
			businessMap.put(business.getXwopporid(), business);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The id index is rebuilt before the redraw, so getSelected finds opportunities added to
		// data after construction. A checked id whose opportunity has left data drops out of the
		// result.
		init();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_business_transefselect, null);
			holder = new ViewHolder();
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessDALEx customer = getItem(position);
		holder.setValue(convertView, customer, position);
		return convertView;
	}

	// 获取选中的商机
	public List<BusinessDALEx> getSelected() {
		List<BusinessDALEx> result = new ArrayList<>();
		Iterator<Map.Entry<String, Boolean>> iter = choiceIdMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Boolean> entry = iter.next();
			String opporid = entry.getKey();
			Boolean value = entry.getValue();
			// Unchecked entries stay in the map as false and are skipped. The result follows
			// HashMap order, not list order.
			if (value) {
				BusinessDALEx business = businessMap.get(opporid);
				if (business != null) {
					result.add(business);
				}
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BusinessDALEx getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	class ViewHolder {

		CheckBox cb_selected;
		TextView tv_manager, tv_name, tv_customer;

		public void initView(View convertView) {
			cb_selected = (CheckBox) convertView.findViewById(R.id.item_business_cbselect);
			tv_name = (TextView) convertView.findViewById(R.id.item_business_name);
			tv_manager = (TextView) convertView.findViewById(R.id.item_business_creater);
			tv_customer = (TextView) convertView.findViewById(R.id.item_business_customer);
		}

		public void setValue(View convertView, final BusinessDALEx dalex, int position) {
			cb_selected.setVisibility(View.VISIBLE);
			// The checkbox ignores its own taps, so the row listener below is the only place that
			// changes the state and records it.
			cb_selected.setClickable(false);
			Boolean hasChoice = choiceIdMap.get(dalex.getXwopporid());
			// An id that was never tapped has no entry and shows as unchecked.
			cb_selected.setChecked(hasChoice != null ? hasChoice : false);

			// A new listener is set on every bind and captures this row's dalex, so a reused row
			// toggles the opportunity it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cb_selected.setChecked(!cb_selected.isChecked());
					boolean isCheck = cb_selected.isChecked();
					choiceIdMap.put(dalex.getXwopporid(), isCheck);
				}
			});

			tv_name.setText(dalex.getXwopporname());
			tv_customer.setText(dalex.getXwcustname());
			tv_manager.setText(dalex.getXwmanagername());
		}

	}
}
