/*
 * Serves the caller's list of team records to a list view and reuses row views. A row is built
 * once with a CRMTeamViewHolder, which is kept in the view's tag; every later call for that view
 * only refills the holder with the record at the asked position.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.ui.adapter.crmteam.CRMTeamViewHolder;

/**
 * Team posts list; each row's view is built and filled by CRMTeamViewHolder, whose row opens the
 * post's detail screen.
 */
public class CRMTeamListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and not copied, so the caller changes this same list and then notifies the
	 * adapter; a null list would fail in getCount.
	 */
	private List<CRMTeamDALEx> data;

	public CRMTeamListAdapter(Context context, List<CRMTeamDALEx> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CRMTeamDALEx getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever records are added to or removed from the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CRMTeamViewHolder holder;
		// A new view gets its holder stored in the tag, and a recycled view reads the holder back,
		// so every view this adapter returns carries a CRMTeamViewHolder.
		if (convertView == null) {
			holder = new CRMTeamViewHolder(context);
			convertView = holder.getContentView();
			convertView.setTag(holder);
		} else {
			holder = (CRMTeamViewHolder) convertView.getTag();
		}
		// Runs for new and reused views alike, so a reused row never keeps the record it showed
		// before.
		holder.setValue(getItem(position));
		return convertView;
	}
}
