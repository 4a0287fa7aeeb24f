/*
 * Shows chat messages as seven kinds of rows, with one view holder class for each kind.
 * getItemViewType maps each message to a type from 0 to 6. getView creates the matching holder for
 * a new row, or takes it from the tag of a reused one, and a final switch passes the message to
 * that holder's setValue. Every holder receives the context, the chat type, this adapter and the
 * shared message list. Building an adapter empties the image loader's memory cache.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.ui.adapter.chat.ChatFileViewHolder;
import net.quarora.crm.ui.adapter.chat.ChatLocationViewHolder;
import net.quarora.crm.ui.adapter.chat.ChatOtherViewHolder;
import net.quarora.crm.ui.adapter.chat.ChatPhotoViewHolder;
import net.quarora.crm.ui.adapter.chat.ChatSystemViewHolder;
import net.quarora.crm.ui.adapter.chat.ChatTextViewHolder;
import net.quarora.crm.ui.adapter.chat.ChatVoiceViewHolder;
import net.quarora.crm.widget.ScrollListViewAdapter;

public class ChatMessageAdapter extends ScrollListViewAdapter {

	ImageLoader imageLoader = null;

	Context context;
	List<ChatMessageDALEx> data;
	/**
	 * Passed unchanged to every holder.
	 */
	String chatType;
	String lastAccount;

	LayoutInflater inflater;

	public ChatMessageAdapter(Context context, List<ChatMessageDALEx> data, String chatType) {
		super();
		imageLoader = ImageLoader.getInstance();
		// The loader is a singleton, so this drops every bitmap it holds in memory, including
		// those of other screens.
		imageLoader.clearMemoryCache();
		this.context = context;
		this.data = data;
		this.chatType = chatType;

		this.lastAccount = CrmAppContext.getInstance().getLastAccount();

		// Created once and reused by getView for every row.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public int getItemViewType(int position) {
		// 格式类型 >= 100 的消息按系统消息显示
		ChatMessageDALEx dalex = getItem(position);
		// A format type of 100 or more takes the system row (6), whatever the content type.
		// Otherwise the content type is the view type, and a value outside 0 to 6 takes the other
		// row (0), because getViewTypeCount returns 7 and the list requires every type to be below that count.
		if (dalex.getXwmessageformattype() >= 100) {
			return 6;
		} else {
			int contentType = dalex.getXwcontenttype();
			// For example, format type 120 with content type 1 gives 6, format type 0 with content
			// type 9 gives 0, and format type 0 with content type 3 gives 3.
			return (contentType < 0 || contentType > 6) ? 0 : contentType;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must stay one more than the highest type getItemViewType returns, because the list keeps
		// a separate pool of reusable rows for each type.
		return 7;
	}

	@Override
	public ChatMessageDALEx getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 七种viewholder
		ChatSystemViewHolder holder_system = null;
		ChatTextViewHolder holder_text = null;
		ChatLocationViewHolder holder_location = null;
		ChatPhotoViewHolder holder_photo = null;
		ChatOtherViewHolder holder_other = null;
		ChatVoiceViewHolder holder_voice = null;
		ChatFileViewHolder holder_file = null;

		// Computed once and used by all three switches, so creation, reuse and binding always pick
		// the same holder class.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 1:// 文字
				holder_text = new ChatTextViewHolder(context, chatType, this, data);
				// Each holder supplies its own layout through getResource, so its init looks for
				// views in that layout. Passing parent with false gives the row the list's layout
				// params without attaching it.
				convertView = inflater.inflate(holder_text.getResource(), parent, false);
				holder_text.init(convertView);
				convertView.setTag(holder_text);
				break;
			case 2:
				holder_photo = new ChatPhotoViewHolder(context, chatType, this, data);
				convertView = inflater.inflate(holder_photo.getResource(), parent, false);
				holder_photo.init(convertView);
				convertView.setTag(holder_photo);
				break;
			case 3:
				holder_voice = new ChatVoiceViewHolder(context, chatType, this, data);
				convertView = inflater.inflate(holder_voice.getResource(), parent, false);
				holder_voice.init(convertView);
				convertView.setTag(holder_voice);
				break;
			case 4:
				holder_location = new ChatLocationViewHolder(context, chatType, this, data);
				convertView = inflater.inflate(holder_location.getResource(), parent, false);
				holder_location.init(convertView);
				convertView.setTag(holder_location);
				break;
			case 5:
				holder_file = new ChatFileViewHolder(context, chatType, this, data);
				convertView = inflater.inflate(holder_file.getResource(), parent, false);
				holder_file.init(convertView);
				convertView.setTag(holder_file);
				break;
			case 6:
				holder_system = new ChatSystemViewHolder(context, chatType, this, data);
				convertView = inflater.inflate(holder_system.getResource(), parent, false);
				holder_system.init(convertView);
				convertView.setTag(holder_system);
				break;
			// Type 0 ends up here, whether it came from content type 0 or from an out-of-range
			// value mapped to 0.
			default:
				holder_other = new ChatOtherViewHolder(context, chatType, this, data);
				convertView = inflater.inflate(holder_other.getResource(), parent, false);
				holder_other.init(convertView);
				convertView.setTag(holder_other);
				break;
			}
		} else {
			// The list only hands back a reused row of the same view type, so the tag cast matches
			// the holder class created for that type.
			switch (type) {
			case 1:
				holder_text = (ChatTextViewHolder) convertView.getTag();
				break;
			case 2:
				holder_photo = (ChatPhotoViewHolder) convertView.getTag();
				break;
			case 3:
				holder_voice = (ChatVoiceViewHolder) convertView.getTag();
				break;
			case 4:
				holder_location = (ChatLocationViewHolder) convertView.getTag();
				break;
			case 5:
				holder_file = (ChatFileViewHolder) convertView.getTag();
				break;
			case 6:
				holder_system = (ChatSystemViewHolder) convertView.getTag();
				break;
			default:
				holder_other = (ChatOtherViewHolder) convertView.getTag();
				break;
			}
		}

		ChatMessageDALEx dalex = getItem(position);
		// Only the holder set by this type's branch above is non-null, so this switch must use the
		// same cases as the two before it.
		switch (type) {
		case 1:
			holder_text.setValue(position, convertView, dalex);
			break;
		case 2:
			holder_photo.setValue(position, convertView, dalex);
			break;
		case 3:
			holder_voice.setValue(position, convertView, dalex);
			break;
		case 4:
			holder_location.setValue(position, convertView, dalex);
			break;
		case 5:
			holder_file.setValue(position, convertView, dalex);
			break;
		case 6:
			holder_system.setValue(position, convertView, dalex);
			break;
		default:
			holder_other.setValue(position, convertView, dalex);
			break;
		}
		return convertView;
	}

	@Override
	public void loadVisableImage(int firstVisPosition, int lastVisPosition) {
		// Passes the visible range unchanged to ScrollListViewAdapter.
		super.loadVisableImage(firstVisPosition, lastVisPosition);
	}
}
