/*
 * Lists business opportunities by name so the user can pick one to link. getView inflates
 * item_business_select for a new row, lets initView find the name view and keeps the holder in the
 * row's tag. A reused row takes its holder back from the tag, and setValue then writes the
 * opportunity name for the position.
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
import net.quarora.crm.data.dalex.BusinessDALEx;

/**
 * 商机关联选择商机的一个adapter
 *
 */
public class BusinessSelectAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's list, kept by reference, and it decides the count and the items. Call
	 * notifyDataSetChanged after changing it.
	 */
	private List<BusinessDALEx> data;

	public BusinessSelectAdapter(Context context, List<BusinessDALEx> data) {
		super();
		this.context = context;
		this.data = data;
	}

	/**
	 * 设置值
	 * 
	 * @param holder
	 * @param convertView
	 * @param dalex
	 * @param position
	 */
	protected void setValue(ViewHolder holder, View convertView, BusinessDALEx dalex, int position) {
		holder.tv_name.setText(dalex.getXwopporname());
	}

	protected void initView(ViewHolder holder, View convertView) {
		holder.tv_name = (TextView) convertView.findViewById(R.id.item_bizselect_name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The layout is inflated with a null parent, so its root gets no layout params from
			// the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_business_select, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessDALEx customer = getItem(position);
		setValue(holder, convertView, customer, position);
		return convertView;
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
		// The position serves as the id.
		return id;
	}

	class ViewHolder {
		TextView tv_name;
	}
}
