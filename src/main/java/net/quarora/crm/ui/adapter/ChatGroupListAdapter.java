/*
 * Lists chat groups, showing each one's name, a marker for ignored messages, and either a
 * department icon or a member icon. getView inflates item_chatgroup_list for a new row, binds the
 * holder's annotated fields through ButterKnife and keeps the holder in the row's tag for reuse.
 * setValue reads the group's members on each bind to choose and fill the icon.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.widget.imageview.GroupIconView;

/**
 * 聊天组列表
 * 
 */
public class ChatGroupListAdapter extends BaseAdapter {
	Context context;
	List<ChatGroupDALEx> data;

	public ChatGroupListAdapter(Context context, List<ChatGroupDALEx> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ChatGroupDALEx getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chatgroup_list, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatGroupDALEx group = getItem(position);
		holder.setValue(convertView, group);
		return convertView;
	}

	class ViewHolder {
		@Bind(R.id.item_chatgroup_ignore)
		ImageView iv_ignore;
		@Bind(R.id.item_contact_name)
		TextView tv_name;
		@Bind(R.id.item_chatgroup_departmenticon)
		ImageView iv_department;
		@Bind(R.id.item_chatgroup_groupicon)
		GroupIconView iv_group;

		public void init(View convertView) {
			// Fills the @Bind fields through ChatGroupListAdapter$ViewHolder$$ViewBinder. This
			// must run before setValue, which uses every field.
			ButterKnife.bind(this, convertView);
		}

		public void setValue(View convertView, ChatGroupDALEx group) {
			tv_name.setText(group.getXwgroupName());

			// 消息忽略
			if (group.getIsreceive() == 0) {
				iv_ignore.setVisibility(View.VISIBLE);
			} else {
				iv_ignore.setVisibility(View.GONE);
			}

			// 群成员
			List<ContactDALEx> contacts = group.query4Members();
			if (contacts == null || contacts.size() == 0) {
				System.out.println("群组数据异常");
			} else {
				// 只有在部门的情况下才显示部门图标
				if (group.getGrouptype() == 2) {
					iv_group.setVisibility(View.GONE);
					iv_department.setVisibility(View.VISIBLE);
				} else {
					iv_group.setVisibility(View.VISIBLE);
					iv_department.setVisibility(View.GONE);
					iv_group.setIcon(contacts);
				}
			}
		}
	}
}
