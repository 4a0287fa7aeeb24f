/*
 * Adapts a list of notices to rows whose views NoticeViewHolder builds and fills. getView creates
 * a holder and takes its content view only when no view is recycled, keeps the holder in the view
 * tag, and passes each notice to setValue on every bind.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.ui.adapter.notice.NoticeViewHolder;

public class NoticeListAdapter extends BaseAdapter {

	private Context context;
	private List<NoticeDALEx> data;

	public NoticeListAdapter(Context context, List<NoticeDALEx> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public NoticeDALEx getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Every row reports the id 0, whatever its position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder;
		if (convertView == null) {
			holder = new NoticeViewHolder(context);
			convertView = holder.getContentView();

			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}

		NoticeDALEx notice = getItem(position);
        
        holder.setValue(notice);

		return convertView;
	}
}
