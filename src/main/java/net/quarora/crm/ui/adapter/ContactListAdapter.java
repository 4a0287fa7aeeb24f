/*
 * Binds contact records to list rows in one of three modes: plain browsing with a call button,
 * multi-choice, or single choice. init builds per-list state: a contact map by user number and,
 * when alpha search is on, a letter index from each contact's pinyin. notifyDataSetChanged reruns
 * init before the list redraws, so replaceData must be followed by notifyDataSetChanged.
 * Selections live in choiceIdMap keyed by user number, and init never clears it, so choices
 * outlive data swaps. getView hands each row to ViewHolder.setValue, then shows the letter header
 * only where a new letter group starts.
 */
package net.quarora.crm.ui.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.util.PinYin4j;
import net.quarora.crm.widget.imageview.IconImageView;

import rx.functions.Action1;

/**
 * 通讯录适配器
 */
public class ContactListAdapter extends BaseAdapter {
    private Context context;
    private List<ContactDALEx> data;

    private boolean isMutipleChoice = false;
    private boolean isSingleChoice = false;
    /**
     * Selection state per user number; deselected contacts keep a false entry rather than being
     * removed, and getChoiceCount ignores those.
     */
    private Map<String, Boolean> choiceIdMap = new HashMap<String, Boolean>();
    private Map<String, ContactDALEx> contactMap = new HashMap<String, ContactDALEx>();

    /**
     * Empty means nothing has been picked yet; the single-choice click handler uses it to unset
     * the previous pick before marking the new one.
     */
    private String lastSelectedContactId = ""; //单选保存模式使用

    private boolean isAlphaSearch = false;
    /**
     * Filled by PinYin4j.initAlphaIndex; stays null until init runs with alpha search on or
     * getAlphaIndexer is called.
     */
    private Map<String, Integer> alphaIndexer;

    public ContactListAdapter(Context context, List<ContactDALEx> data) {
        this.context = context;
        this.data = data;

        init();
    }

    /**
     * setValue tests multi-choice before single choice, so passing both flags as true behaves as
     * multi-choice.
     */
    public ContactListAdapter(Context context, List<ContactDALEx> data, boolean isMutipleChoice, boolean isSingleChoice, boolean isAlphaSearch) {
        this.context = context;
        this.data = data;
        this.isMutipleChoice = isMutipleChoice;
        this.isSingleChoice = isSingleChoice;
        this.isAlphaSearch = isAlphaSearch;

        init();
    }

    /**
     * Runs again on every notifyDataSetChanged, so it clears and refills the existing maps. When
     * contacts share a user number, contactMap keeps the last one in list order.
     */
    public void init() {
        if (isMutipleChoice || isSingleChoice) {
            contactMap.clear();
            for (int i = 0; i < data.size(); i++) {
                ContactDALEx contact = data.get(i);
                contactMap.put(contact.getUsernumber(), contact);
            }
        }

        if (isAlphaSearch) {
            if (alphaIndexer == null) {
                alphaIndexer = new HashMap<String, Integer>();
            } else {
                alphaIndexer.clear();
            }

            PinYin4j pinYin4j = new PinYin4j();
            // One first-alpha string per row, in list order, so the index follows the row order of
            // the current list.
            Vector<String> ds = new Vector<String>();
            for (ContactDALEx contact : data) {
                ds.add(PinYin4j.getPinyinFirstAlpha(contact.getPinyin()));
            }
            alphaIndexer.putAll(pinYin4j.initAlphaIndex(ds));
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContactDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    /**
     * Only swaps the reference; the contact map, letter index and list stay stale until
     * notifyDataSetChanged runs init.
     */
    public void replaceData(List<ContactDALEx> data) {
        this.data = data;
    }

    @Override
    public void notifyDataSetChanged() {
        // init must run before the base notify so the contact map and letter index match the data
        // the list will request next.
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // A view is inflated only when none is recycled; reused views carry their ViewHolder in
        // the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_contact_list, null);

            holder = new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ContactDALEx contact = getItem(position);
        holder.setValue(view, contact, position);

        // The header shows on the first row and wherever the first-alpha key differs from the row
        // above. For example, keys L, L, M give headers on rows 0 and 2 only, so groups form only
        // when the data is ordered by pinyin.
        if (position>0) {
            ContactDALEx lastContact = getItem(position-1);
            String lastAlpha = PinYin4j.getPinyinFirstAlpha(lastContact.getPinyin());
            String nowAlpha = PinYin4j.getPinyinFirstAlpha(contact.getPinyin());
            if (lastAlpha.equals(nowAlpha)) {
                holder.tv_alpha.setVisibility(View.GONE);
            } else {
                holder.tv_alpha.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_alpha.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Empty string until a row is clicked in single-choice mode; after that, the user number of
     * the latest pick.
     */
    public String getSingleChoiceSelected() {
        return lastSelectedContactId;
    }

    //自定义多选监听
    public interface OnCheckBoxSelectedListener {
        /**
         * Called from the multi-choice row click with the row position and the checkbox state
         * after toggling.
         */
        void onSelected(int position, boolean isChecked);
    }

    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
        this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row. setValue rebinds
     * the fields and the active mode's listeners on each call because rows are recycled.
     */
    class ViewHolder {
        IconImageView iv_icon;
        ImageView iv_phone;
        TextView tv_name;
        TextView tv_department;
        TextView tv_alpha;
        CheckBox cb_selected;

        public void init(View view) {
            iv_icon = (IconImageView) view.findViewById(R.id.item_contact_icon);
            iv_phone = (ImageView) view.findViewById(R.id.item_contact_phone);
            tv_name = (TextView) view.findViewById(R.id.item_contact_name);
            tv_department = (TextView) view.findViewById(R.id.item_contact_department);
            tv_alpha = (TextView) view.findViewById(R.id.item_contact_alpha);
            cb_selected = (CheckBox) view.findViewById(R.id.item_contact_cb);
        }

        public void setValue(View view, final ContactDALEx contact, final int position) {
            tv_name.setText(contact.getUsername());
            tv_department.setText(contact.getDepartmentname());
            tv_alpha.setText(PinYin4j.getPinyinFirstAlpha(contact.getPinyin()));

            iv_icon.setReadOnly(true);
            // The default image is set first so a recycled row does not keep the previous
            // contact's avatar when this contact has no logo URL.
            iv_icon.setImageResource(R.drawable.img_contact_default);
            if (!TextUtils.isEmpty(contact.getLogourl())) { //头像
                iv_icon.setIcon(contact.getLogourl());
            }

            final String lastAccount = CrmAppContext.getInstance().getLastAccount();
            // Hides the call button on the signed-in account's own row; both choice modes below
            // hide it for every row.
            if (!contact.getUsernumber().equals(lastAccount)) { //拨打电话(非自己)
                iv_phone.setVisibility(View.VISIBLE);
            } else {
                iv_phone.setVisibility(View.GONE);
            }

            if (isMutipleChoice) { //多选保存模式
                cb_selected.setVisibility(View.VISIBLE); //多选框
                // The checkbox ignores direct taps, so each toggle goes through the row click,
                // which keeps choiceIdMap in step with what is shown.
                cb_selected.setClickable(false);
                iv_phone.setVisibility(View.GONE); //拨打电话
                Boolean hasChoice = choiceIdMap.get(contact.getUsernumber());
                // User numbers with no entry count as unchecked.
                cb_selected.setChecked(hasChoice == null ? false : hasChoice);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flip first, then read back the new state to store it and report it.
                        cb_selected.setChecked(!cb_selected.isChecked());
                        boolean isCheck = cb_selected.isChecked();
                        choiceIdMap.put(contact.getUsernumber(), isCheck);
                        if (onCheckBoxSelectedListener != null) {
                            onCheckBoxSelectedListener.onSelected(position, isCheck);
                        }
                    }
                });
            } else if (isSingleChoice) { //单选保存模式
                cb_selected.setVisibility(View.VISIBLE); //多选框
                cb_selected.setClickable(false);
                iv_phone.setVisibility(View.GONE); //拨打电话
                Boolean hasChoice = choiceIdMap.get(contact.getUsernumber());
                cb_selected.setChecked(hasChoice == null ? false : hasChoice);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This flip is short-lived: notifyDataSetChanged rebinds every visible row
                        // from choiceIdMap, which unchecks the earlier pick and checks this one.
                        // Clicking the current pick again sets it to false and then true, so it
                        // stays selected.
                        cb_selected.setChecked(!cb_selected.isChecked());
                        if (!TextUtils.isEmpty(lastSelectedContactId)) {
                            choiceIdMap.put(lastSelectedContactId, false);
                        }
                        choiceIdMap.put(contact.getUsernumber(), true);
                        lastSelectedContactId = contact.getUsernumber();
                        notifyDataSetChanged();
                    }
                });

                iv_phone.setVisibility(View.GONE);
            } else {
                cb_selected.setVisibility(View.GONE); //多选框
                //点击拨打电话
                iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String telStr = contact.getMobilephone();
                        // Only contacts with a non-empty mobile number are dialled; for others,
                        // the tap does nothing.
                        if (telStr != null && !telStr.equals("")) {
                            Uri uri = Uri.parse("tel:" + telStr);
                            final Intent it = new Intent();
                            it.setAction(Intent.ACTION_CALL);
                            it.setData(uri);
                            // From Android 6.0, CALL_PHONE is a runtime permission, so the call
                            // starts only after RxPermissions reports it granted; earlier versions
                            // start the call at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                RxPermissions.getInstance(context).request(Manifest.permission.CALL_PHONE).subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        if (aBoolean) {
                                            context.startActivity(it);
                                        }
                                    }
                                });
                            } else {
                                context.startActivity(it);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns a non-null map even when alpha search is off; in that case it stays empty.
     */
    public Map<String, Integer> getAlphaIndexer() {
        if (alphaIndexer == null) {
            alphaIndexer = new HashMap<String, Integer>();
        }
        return alphaIndexer;
    }

    /**
     * Counts only true entries. For example, after A is checked and B is checked and then
     * unchecked, the map holds A=true and B=false, and the count is 1.
     */
    public int getChoiceCount() {
        int result = 0;
        Iterator<Map.Entry<String, Boolean>> iter = choiceIdMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Boolean> entry = iter.next();
            Boolean value = entry.getValue();
            if (value) {
                result++;
            }
        }
        return result;
    }
}
