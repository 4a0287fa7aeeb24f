/*
 * Binds contacts read from the phone to rows showing name, first phone number, photo and a letter
 * header, and supports a single-choice pick keyed by display name. init refreshes the content
 * resolver and image loader and rebuilds a contact map. When alpha search is on, it also rebuilds
 * a letter index from each contact's pinyin. notifyDataSetChanged reruns init, so replaceData must
 * be followed by it. A single-choice click records the picked display name and row position, then
 * redraws the list so that only that row stays checked.
 */
package net.quarora.crm.ui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;
import net.quarora.crm.util.PinYin4j;
import net.quarora.crm.widget.imageview.IconImageView;

/**
 * 通讯录适配器
 */
public class ContactListSelectFromPhoneAdapter extends BaseAdapter {
    private Context context;
    private List<ContactFromPhoneDALEx> data;

    private boolean isMutipleChoice = false;
    private boolean isSingleChoice = false;
    /**
     * Keyed by display name, so contacts with the same display name share one selection state.
     */
    private Map<String, Boolean> choiceIdMap = new HashMap<String, Boolean>();
    private Map<String, ContactFromPhoneDALEx> contactMap = new HashMap<String, ContactFromPhoneDALEx>();

    private String lastSelectedContactId = ""; //单选保存模式使用
    /**
     * Defaults to 0 before any pick, the same as a real first row; an empty
     * getSingleChoiceSelected tells the two cases apart.
     */
    private int lastSelectedPostion; //单选时所选取的位置

    private boolean isAlphaSearch = false;
    private Map<String, Integer> alphaIndexer;

    public ContactListSelectFromPhoneAdapter(Context context, List<ContactFromPhoneDALEx> data) {
        this.context = context;
        this.data = data;

        init();
    }

    public ContactListSelectFromPhoneAdapter(Context context, List<ContactFromPhoneDALEx> data, boolean isMutipleChoice, boolean isSingleChoice, boolean isAlphaSearch) {
        this.context = context;
        this.data = data;
        this.isMutipleChoice = isMutipleChoice;
        this.isSingleChoice = isSingleChoice;
        this.isAlphaSearch = isAlphaSearch;

        init();
    }

    private final static String[] PHONES_PROJECTION = new String[] {
            "photo_id",
    };
    private ContentResolver resolver;
    private ImageLoader imageLoader;
    /**
     * Every call, including each notifyDataSetChanged, clears the image loader's memory and disk
     * caches, so photos load again after each refresh.
     */
    public void init() {
        resolver = context.getContentResolver();
        imageLoader = ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        if (isMutipleChoice || isSingleChoice) {
            contactMap.clear();
            for (int i = 0; i < data.size(); i++) {
                ContactFromPhoneDALEx contact = data.get(i);
                contactMap.put(contact.getDisplayName(), contact);
            }
        }

        if (isAlphaSearch) {
            if (alphaIndexer == null) {
                alphaIndexer = new HashMap<String, Integer>();
            } else {
                alphaIndexer.clear();
            }

            PinYin4j pinYin4j = new PinYin4j();
            // First-alpha strings in list order feed PinYin4j.initAlphaIndex.
            Vector<String> ds = new Vector<String>();
            for (ContactFromPhoneDALEx contact : data) {
                ds.add(PinYin4j.getPinyinFirstAlpha(contact.getPinyinName()));
            }
            alphaIndexer.putAll(pinYin4j.initAlphaIndex(ds));
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContactFromPhoneDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    public void replaceData(List<ContactFromPhoneDALEx> data) {
        // Only swaps the reference; call notifyDataSetChanged to rebuild the maps and the letter
        // index for the new list.
        this.data = data;
    }

    @Override
    public void notifyDataSetChanged() {
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_contactfromphone_list, null);

            holder = new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ContactFromPhoneDALEx contact = getItem(position);
        holder.setValue(view, contact, position);

        // Same grouping rule as the plain contact list, but the comparison ignores case, so keys l
        // and L share one header.
        if (position>0) {
            ContactFromPhoneDALEx lastContact = getItem(position-1);
            String lastAlpha = PinYin4j.getPinyinFirstAlpha(lastContact.getPinyinName());
            String nowAlpha = PinYin4j.getPinyinFirstAlpha(contact.getPinyinName());
            if (lastAlpha.equalsIgnoreCase(nowAlpha)) {
                holder.tv_alpha.setVisibility(View.GONE);
            } else {
                holder.tv_alpha.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_alpha.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public String getSingleChoiceSelected() {
        return lastSelectedContactId;
    }

    public int getSingleChoiceSelectedPosition(){
        return lastSelectedPostion;
    }

    //自定义多选监听
    public interface OnCheckBoxSelectedListener {
        void onSelected(int position, boolean isChecked);
    }

    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;

    public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
        this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
    }

    /**
     * Caches the row's child views once per inflated row; setValue rewrites the text, the photo
     * and, in single-choice mode, the click listener on every bind.
     */
    class ViewHolder {
        IconImageView iv_icon;
        TextView tv_name;
        TextView tv_alpha;
        TextView phone_number;
        CheckBox cb_selected;

        public void init(View view) {
            iv_icon = (IconImageView) view.findViewById(R.id.item_contact_icon);
            tv_name = (TextView) view.findViewById(R.id.item_contact_name);
            tv_alpha = (TextView) view.findViewById(R.id.item_contact_alpha);
            cb_selected = (CheckBox) view.findViewById(R.id.item_contact_cb);
            phone_number =  (TextView) view.findViewById(R.id.item_contact_phone);
        }

        public void setValue(View view, final ContactFromPhoneDALEx contact, final int position) {
            tv_name.setText(contact.getDisplayName());
            tv_alpha.setText(PinYin4j.getPinyinFirstAlpha(contact.getPinyinName()));
            // Shows the first stored number, or clears the field so a recycled row does not show
            // the previous contact's number.
            if (contact.getPhoneNum().size()>0) {
                phone_number.setText(contact.getPhoneNum().get(0));
            }else{
                phone_number.setText("");
            }

            iv_icon.setReadOnly(true);
            String photoUri=contact.getPhoneUri();
            // The placeholder is set before loading, so a recycled row or a contact without a
            // photo URI does not show another contact's image.
            iv_icon.setImageResource(R.drawable.img_contact_default);
            if (photoUri != null) { //头像
                imageLoader.displayImage(photoUri,iv_icon);
            }

            if (isSingleChoice) { //单选保存模式
                cb_selected.setClickable(false);
                Boolean hasChoice = choiceIdMap.get(contact.getDisplayName());
                cb_selected.setChecked(hasChoice == null ? false : hasChoice);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This flip is short-lived: notifyDataSetChanged redraws each row from
                        // choiceIdMap, where the previous pick is set to false and this one to
                        // true. Clicking the same row again leaves it selected.
                        cb_selected.setChecked(!cb_selected.isChecked());
                        if (!TextUtils.isEmpty(lastSelectedContactId)) {
                            choiceIdMap.put(lastSelectedContactId, false);
                        }
                        choiceIdMap.put(contact.getDisplayName(), true);
                        lastSelectedContactId = contact.getDisplayName();
                        // This is a position in the current data list; it is not updated if the
                        // list is later replaced.
                        lastSelectedPostion=position;
                        notifyDataSetChanged();
                    }
                });

            } else if (isMutipleChoice) { //多选保存模式

            }
        }
    }

    public Map<String, Integer> getAlphaIndexer() {
        if (alphaIndexer == null) {
            alphaIndexer = new HashMap<String, Integer>();
        }
        return alphaIndexer;
    }

    /**
     * Counts true entries only; in single-choice use that is at most one, because each pick first
     * sets the previous pick to false.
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
