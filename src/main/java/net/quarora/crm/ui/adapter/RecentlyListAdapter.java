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
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatUnreadDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.UnreadView;
import net.quarora.crm.widget.imageview.GroupIconView;
import net.quarora.crm.widget.imageview.IconImageView;

/**
 * Lists recent conversations, showing each as a business chat, a chat group, or a one-to-one
 * contact, keyed by the message's group id or user number.
 */
public class RecentlyListAdapter extends BaseAdapter {

    Context context;
    List<RecentlyMessageDALEx> data;
    
    public RecentlyListAdapter(Context context, List<RecentlyMessageDALEx> data) {
        super();
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public RecentlyMessageDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int id) {
        // Every row reports id 0, so positions cannot be told apart by id.
        return 0;
    }

    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_recently_list, null);
            holder = new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        RecentlyMessageDALEx dalex = getItem(position);
        holder.setValue(view, dalex, position);
        
        return view;
    }
    
    class ViewHolder {
        @Bind(R.id.item_recently_title)
        TextView tv_name;
        @Bind(R.id.item_recently_date)
        TextView tv_date;
        @Bind(R.id.item_recently_content)
        TextView tv_content;
        @Bind(R.id.item_recently_ignore)
        ImageView iv_ignore;
        @Bind(R.id.item_recently_notice)
        UnreadView iv_notice;
        @Bind(R.id.item_recently_groupicon)
        GroupIconView iv_group;
        @Bind(R.id.item_recently_privateicon)
        IconImageView iv_privateicon;
        @Bind(R.id.item_recently_line)
        View line;

        public void init(View view) {
            ButterKnife.bind(this, view);
        }

        public void setValue(View view, RecentlyMessageDALEx dalex, int position) {
            // The default icon is set before the branches so a recycled row does not keep the
            // previous row's picture if binding returns early.
            iv_privateicon.setReadOnly(true);
            iv_privateicon.setImageResource(R.drawable.img_contact_default);
            try {
                String msgContent = dalex.getMessagecontent();
                tv_content.setText(msgContent);
                tv_date.setText(CommonUtil.parseRecentlyDate(dalex.getSendtime()));
                // A non-empty group id means a group or business conversation; otherwise the row
                // is matched by the sender's user number.
                if (dalex.getGroupid() != null && !dalex.getGroupid().equals("")) {
                    if (BusinessDALEx.get().isExist(dalex.getGroupid())) {
                        BusinessDALEx business = BusinessDALEx.get().queryById(dalex.getGroupid());
                        business.getMembersStr();
                        tv_name.setText(business.getXwopporname());
                        iv_privateicon.setImageResource(R.drawable.img_bizchat_default);
                        iv_ignore.setVisibility(View.GONE);
                        iv_privateicon.setVisibility(View.VISIBLE);
                        iv_group.setVisibility(View.GONE);
                        iv_notice.setUnread(ChatUnreadDALEx.get().getChatUnread(business.getXwopporid()));
                    } else {
                        ChatGroupDALEx group = ChatGroupDALEx.get().queryById(dalex.getGroupid());
                        tv_name.setText(group.getXwgroupName());
                        iv_privateicon.setVisibility(View.GONE);
                        List<ContactDALEx> contacts = group.query4Members();
                        // A group with no members logs and returns early, leaving the fields not
                        // yet set this pass (unread count, icons) as the recycled row had them.
                        if (contacts == null || contacts.size() == 0) {
                            System.out.println("群组数据异常");
                            return;
                        }
                        if (group.getIsreceive() == 0) {
                            iv_ignore.setVisibility(View.VISIBLE);
                        } else {
                            iv_ignore.setVisibility(View.GONE);
                        }
                        iv_notice.setUnread(ChatUnreadDALEx.get().getChatUnread(group.getXwgroupid()));
                        // Group type 2 uses the single department icon; other groups show a
                        // composite icon built from the member list.
                        if (group.getGrouptype() == 2) {
                            iv_privateicon.setVisibility(View.VISIBLE);
                            iv_privateicon.setImageResource(R.drawable.img_department_default);
                            iv_group.setVisibility(View.GONE);
                        } else {
                            iv_privateicon.setVisibility(View.GONE);
                            iv_group.setVisibility(View.VISIBLE);
                            iv_group.setIcon(contacts);
                        }
                    }
                }else {
                    ContactDALEx contact = ContactDALEx.get().queryByUsernumber(dalex.getUsernumber());
                    // An unknown contact also returns early, leaving the rest of the row as the
                    // recycled view had it.
                    if(contact == null) return;
                    tv_name.setText(contact.getUsername());
                    iv_privateicon.setVisibility(View.VISIBLE);
                    iv_privateicon.setIcon(contact.getLogourl());
                    iv_group.setVisibility(View.GONE);
                    iv_ignore.setVisibility(View.GONE);
                    iv_notice.setUnread(ChatUnreadDALEx.get().getChatUnread(contact.getUsernumber()));
                }
                //分割线
                if (data.size() == 0) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    // The last row hides its divider; every other row shows it.
                    if (position == data.size() - 1) {
                        line.setVisibility(View.GONE);
                    } else {
                        line.setVisibility(View.VISIBLE);
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
