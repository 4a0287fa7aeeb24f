/*
 * Lists business customer contacts, optionally with multiple selection and letter headers. The
 * constructors store the list and flags, then init builds per-position state: choiceMap holds
 * selection flags keyed by list index, and alphaIndexer is built from each contact's pinyin first
 * letter. notifyDataSetChanged reruns init so both maps follow the current list. getView reads
 * choiceMap while each row's click listener writes it, and the getSelected methods read the same
 * map back. In single-choice mode, the row shows a phone button that places a call instead.
 */
package net.quarora.crm.ui.adapter;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.util.PinYin4j;
import net.quarora.crm.widget.imageview.IconImageView;

import rx.functions.Action1;

public class BCContactListAdapter extends BaseAdapter {

	/**
	 * Told of each toggle made by tapping a row in multiple-choice mode, with the row index and
	 * its new checked state.
	 */
	public interface OnCheckBoxSelectedListener {
		public void onSelected(int position, boolean selected);
	}

	private OnCheckBoxSelectedListener myListener;

	private Context context;
	private List<BizCustContactDALEx> data;

	private boolean isMutipleChoice = false;
	private boolean isAlphaSearch = false;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> choiceMap = new HashMap<Integer, Boolean>();
	private Map<String, Integer> alphaIndexer;

	public BCContactListAdapter(Context context, List<BizCustContactDALEx> data) {
		this.context = context;
		this.data = data;
		init();
	}

	public BCContactListAdapter(Context context, List<BizCustContactDALEx> data, boolean isMutipleChoice, boolean isAlphaSearch) {
		this.context = context;
		this.data = data;
		this.isMutipleChoice = isMutipleChoice;
		this.isAlphaSearch = isAlphaSearch;
		init();
	}

	/**
	 * Runs from both constructors and on every notifyDataSetChanged. Rebuilding choiceMap sets
	 * every position back to false, so refreshing the list drops any selection.
	 */
	public void init() {
		if (isMutipleChoice) {
			choiceMap.clear();
			for (int i = 0; i < data.size(); i++) {
				choiceMap.put(i, false);
			}
		}
		if (isAlphaSearch) {
			if (alphaIndexer == null) {
				alphaIndexer = new HashMap<String, Integer>();
			} else {
				alphaIndexer.clear();
			}
			PinYin4j pinyin = new PinYin4j();
			// First letters are collected in list order. For example, three contacts whose pinyin
			// starts A, A, B hand the vector [A, A, B] to initAlphaIndex, and its result is copied
			// into alphaIndexer.
			Vector<String> ds = new Vector<String>();
			for (BizCustContactDALEx contact : data) {
				ds.add(PinYin4j.getPinyinFirstAlpha(contact.getXwpinyin()));
			}
			alphaIndexer.putAll(pinyin.initAlphaIndex(ds));
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BizCustContactDALEx getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		init();
		super.notifyDataSetChanged();
	}

	/**
	 * Never returns null. When alpha search is off, it hands back an empty map, created once and
	 * then kept.
	 */
	public Map<String, Integer> getAlphaIndexer() {
		if (alphaIndexer == null) {
			alphaIndexer = new HashMap<String, Integer>();
		}
		return alphaIndexer;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_bizcustcontact_list, null);
			holder = new ViewHolder();
			holder.init(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		BizCustContactDALEx contact = getItem(position);
		holder.setValue(view, contact, position);

		// The letter header shows on the first row and on each row whose first letter differs from
		// the row above. With letters A, A, B, it shows on rows 0 and 2 and is hidden on row 1.
		if (position > 0) {
			BizCustContactDALEx lastContact = getItem(position - 1);
			String lastAlpha = PinYin4j.getPinyinFirstAlpha(lastContact
					.getXwpinyin());
			String nowAlpha = PinYin4j.getPinyinFirstAlpha(contact
					.getXwpinyin());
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

	@SuppressLint("UseSparseArrays")
	public Map<Integer, BizCustContactDALEx> getSelectedItem() {
		Map<Integer, BizCustContactDALEx> result = new HashMap<Integer, BizCustContactDALEx>();
		Iterator<Map.Entry<Integer, Boolean>> iter = choiceMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iter.next();
			Integer position = entry.getKey();
			Boolean value = entry.getValue();
			if (value) {
				result.put(position, data.get(position));
			}
		}
		return result;
	}

	/**
	 * Collects getXwcontactid of each selected row, in HashMap iteration order rather than list
	 * order.
	 */
	public List<String> getSelectedItemUserNumber() {
		List<String> result = new ArrayList<String>();
		Iterator<Map.Entry<Integer, Boolean>> iter = choiceMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iter.next();
			Integer position = entry.getKey();
			Boolean value = entry.getValue();
			if (value) {
				result.add(data.get(position).getXwcontactid());
			}
		}
		return result;
	}

	/**
	 * Runs the same selection scan as getSelectedItem but returns only the contacts, fetched
	 * through getItem.
	 */
	public List<BizCustContactDALEx> getSelected() {
		List<BizCustContactDALEx> result = new ArrayList<BizCustContactDALEx>();
		Iterator<Map.Entry<Integer, Boolean>> iter = choiceMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iter.next();
			Integer position = entry.getKey();
			Boolean value = entry.getValue();
			if (value) {
				result.add(getItem(position));
			}
		}
		return result;
	}

	public void setOnCheckBoxSelectedListener(OnCheckBoxSelectedListener listener) {
		myListener = listener;
	}

	class ViewHolder {
		TextView tv_alpha, tv_customername, tv_name, tv_type;
		ImageView iv_phone;
		LinearLayout layout;
		CheckBox cb_selected;
		IconImageView iv_icon;

		public void init(View view) {
			iv_icon = (IconImageView) view.findViewById(R.id.item_bccontact_icon);
			iv_phone = (ImageView) view.findViewById(R.id.item_bccontact_phone);
			tv_name = (TextView) view.findViewById(R.id.item_bccontact_name);
			tv_type = (TextView) view.findViewById(R.id.item_bccontact_type);
			tv_alpha = (TextView) view.findViewById(R.id.item_bccontact_alpha);
			cb_selected = (CheckBox) view.findViewById(R.id.item_bccontact_cb);
			tv_customername = (TextView) view.findViewById(R.id.item_bccontact_customername);

			layout = (LinearLayout) view.findViewById(R.id.item_bccontact_layout);
		}

		public void setValue(View view, final BizCustContactDALEx contact, final int position) {
			tv_name.setText(contact.getXwcontactname());
			tv_alpha.setText(PinYin4j.getPinyinFirstAlpha(contact.getXwpinyin()));
			tv_type.setText(BizCustContactDALEx.ContactType.macth(contact.getXwcontacttype()));
			// The default icon is set first, so a recycled row never keeps another contact's
			// picture before the image branch below runs.
			iv_icon.setImageResource(R.drawable.img_contact_default);
			String custname = contact.getXwcustname();
			// When the contact has no customer name but does carry a customer id, the name is
			// looked up in the customer table during binding. An id with no matching customer
			// shows an empty name.
			if (TextUtils.isEmpty(custname) && !TextUtils.isEmpty(contact.getXwcustid())) {
				CustomerDALEx customer = CustomerDALEx.get().queryById(contact.getXwcustid());
				if (customer != null) {
					custname = customer.getXwcustname();
				} else {
					custname = "";
				}
			}
			tv_customername.setText(custname);
			if (!TextUtils.isEmpty(contact.getXwimagepath())) {
				iv_icon.setIcon(contact.getXwimagepath());
			} else {
				iv_icon.setImageResource(R.drawable.img_contact_default);
			}

			if (isMutipleChoice) {
				cb_selected.setVisibility(View.VISIBLE);
				// The checkbox itself is not clickable, so taps land on the row layout. Its
				// listener flips the box, writes the new state into choiceMap, then tells the
				// listener, keeping choiceMap the single store of selection.
				cb_selected.setClickable(false);
				iv_phone.setVisibility(View.GONE);
				cb_selected.setChecked(choiceMap.get(position));
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cb_selected.setChecked(!cb_selected.isChecked());
						boolean isCheck = cb_selected.isChecked();
						choiceMap.put(position, isCheck);
						if (myListener != null) {
							myListener.onSelected(position, isCheck);
						}
					}
				});
			} else {
				cb_selected.setVisibility(View.GONE);
				iv_phone.setVisibility(View.VISIBLE);
				// Places a call only when the contact has a non-null, non-empty mobile number.
				iv_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String telStr = contact.getXwmobile();
						if (telStr != null && !telStr.equals("")) {
							Uri uri = Uri.parse("tel:" + telStr);
							final Intent it = new Intent();
							it.setAction("android.intent.action.CALL");
							it.setData(uri);
							// From API 23, the CALL_PHONE permission is requested at runtime
							// through RxPermissions, and the call starts only if it is granted.
							// Older versions start the call at once.
							if (Build.VERSION.SDK_INT >= 23) {
								RxPermissions.getInstance(context)
										.request("android.permission.CALL_PHONE").subscribe(new Action1<Boolean>() {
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
}
