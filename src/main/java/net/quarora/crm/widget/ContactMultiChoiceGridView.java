/*
 * Shows a grid of selected contacts that the user can grow through a contact picker activity and
 * shrink through each cell's reduce control. The members list is the single backing store: the
 * adapter is built on it, and every add, remove, replace and refresh changes it in place and then
 * calls notifyDataSetChanged. onAddClick starts the picker with the current and disabled
 * usernumbers. The result comes back through a listener registered on the hosting activity in the
 * constructor; its usernumbers are looked up as contacts and merged through addMembers, which
 * skips usernumbers already present.
 */
package net.quarora.crm.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.ContactDetailActivity;
import net.quarora.crm.ui.ContactMutipleChoiceActivity;
import net.quarora.crm.ui.UserDetailActivity;
import net.quarora.crm.ui.adapter.GridViewBaseAdapter;

public class ContactMultiChoiceGridView extends NoScrollGridView implements GridViewBaseAdapter.OnGridItemClickListener {
	/**
	 * The same request code starts the picker and identifies its result. The result check reads
	 * this field at callback time, so a value set later through setActivityRequestCode is the one
	 * matched.
	 */
	protected int activityRequestCode = 0x0AAA;
	private boolean operatorPlus = true;
	private boolean operatorMin = true;
	/**
	 * Passed to the adapter at construction, so it is changed in place and never reassigned.
	 */
	protected List<ContactDALEx> members = new ArrayList<ContactDALEx>();
	/**
	 * Contacts that are reported to the picker but not shown in the grid; they are kept apart from
	 * members.
	 */
	private List<ContactDALEx> disableMembers = new ArrayList<ContactDALEx>();
	private MembersAdapter adapter;
	
	private OnActivityResultListener listener;
	public ContactMultiChoiceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute indices 0 and 1 are read as the add and reduce flags, and both default to true
		// when unset.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactMultiChoiceGridView);
		operatorPlus = ta.getBoolean(0, true);
		operatorMin = ta.getBoolean(1, true);
		ta.recycle();
		adapter = new MembersAdapter(getContext(),members, operatorPlus, operatorMin);
		this.setAdapter(adapter);
		adapter.setOnGridItemClickListener(this);
		adapter.setAllCanReduce(true);
		
		// Skipped in the layout editor, where the context is not a running activity and no result
		// can arrive.
		if (!this.isInEditMode()) {
			listener = new OnActivityResultListener((BasicSherlockActivity)getContext(), activityRequestCode) {
				
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					if (requestCode == activityRequestCode && resultCode == Activity.RESULT_OK) {
						// The picker returns usernumbers under "members", and any usernumber
						// without a stored contact is dropped before merging.
						ArrayList<String> selected = data.getStringArrayListExtra("members");
						ArrayList<ContactDALEx> ms = new ArrayList<ContactDALEx>();
						for (String usernumber : selected) {
							ContactDALEx contact = ContactDALEx.get().queryByUsernumber(usernumber);
							if (contact != null) {
								ms.add(contact);
							}
						}
						onAddResult(ms);
					}
				}
			};
			Activity activity = (Activity) getContext();
			if (activity instanceof BasicSherlockActivity) {
				((BasicSherlockActivity) getContext()).registerOnActivityResultListener(listener);
			}
		}
	}


	/**
	 * The flags are adapter constructor arguments, so a new adapter is built. This also resets the
	 * item click listener to this grid and turns allCanReduce back on, so a custom listener must
	 * be set again afterwards.
	 */
	public void setReadable(boolean readable) {
		if (readable) {
			operatorPlus = false;
			operatorMin = false;
		} else {
			operatorPlus = true;
			operatorMin = true;
		}
		adapter = new MembersAdapter(getContext(),members, operatorPlus, operatorMin);
		this.setAdapter(adapter);
		adapter.setOnGridItemClickListener(this);
		adapter.setAllCanReduce(true);
	}
	public void setDisableReducePosition(int position) {
		adapter.setDisableReducePosition(position);
	}
	public void setAllCanReduce(boolean allCanRecude) {
		adapter.setAllCanReduce(allCanRecude);
	}
	public void setOnGridItemClickListener(GridViewBaseAdapter.OnGridItemClickListener listener) {
		adapter.setOnGridItemClickListener(listener);
	}
	@Override
	public void onAddClick() {
		Intent i = new Intent();
		i.setClass(getContext(), ContactMutipleChoiceActivity.class);
		
		try {
			// getSelected and getDisables each build a new list, so appending here leaves members
			// untouched; the combined usernumbers go to the picker as "selectedMembers".
			List<String> filtedMembers = getSelected();
			filtedMembers.addAll(getDisables());
			// The cast holds because getSelected returns an ArrayList.
			i.putStringArrayListExtra("selectedMembers", (ArrayList<String>)filtedMembers);
			Activity activity = (Activity) getContext();
	        activity.startActivityForResult(i, activityRequestCode);
	    	activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onReduceClick(int position,ContactDALEx dalex) {
		members.remove(position);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(int position) {
		final ContactDALEx contact =  members.get(position);
		
		Intent i = new Intent();
		// The signed-in account opens the user's own detail screen, and any other contact opens
		// the contact detail screen; both receive the usernumber as "id".
		if(contact != null && contact.getUsernumber().equals(CrmAppContext.getInstance().getLastAccount())) {
			i.setClass(getContext(), UserDetailActivity.class);
		} else {
			i.setClass(getContext(), ContactDetailActivity.class);
		}
		i.putExtra("id", contact.getUsernumber());
		getContext().startActivity(i);
	}
	
	class MembersAdapter extends GridViewBaseAdapter {

		
		ImageLoader imageLoader;
		public MembersAdapter(Context context, List<ContactDALEx> members,
				boolean operatorPlus, boolean operatorMin) {
			super(context, members, operatorPlus, operatorMin);
			super.setViewResource(R.layout.item_chatgroup_member_grid);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public void initItemView(ViewHolder holder, View view) {
			super.initItemView(holder, view);
			holder.icon = (ImageView)view.findViewById(R.id.item_grid_icon);
			holder.name = (TextView)view.findViewById(R.id.item_grid_name);
			holder.reduce = (ImageView)view.findViewById(R.id.item_grid_reduce);
			
		}

		@Override
		public void setData(int position, View view, ViewHolder holder,
				ContactDALEx dalex) {
			super.setData(position, view, holder, dalex);
			
			holder.name.setText(dalex.getUsername());
			// The default image is set first, so a recycled cell does not keep showing the
			// previous contact's picture while the new one loads.
			holder.icon.setImageResource(R.drawable.img_contact_default);
			// Logo urls starting with "headimg" are passed to the loader as they are, and any
			// other value is wrapped in the loader's THUM scheme.
			if(dalex.getLogourl().startsWith("headimg")){
		    	imageLoader.displayImage(dalex.getLogourl(), holder.icon);
		    }else{
		    	imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(dalex.getLogourl()), holder.icon);
		    }
		}
		
	}
	
	/**
	 * Returns the usernumbers of members in order of first appearance, each listed once, in a
	 * fresh list on every call.
	 */
	public List<String> getSelected(){
		List<String> selected = new ArrayList<String>();
		for (ContactDALEx contact : members) {
			String usernumber = contact.getUsernumber();
			if (!selected.contains(usernumber)) {
				selected.add(usernumber);
			}
		}
		
		return selected;
	}
	

	/**
	 * Returns the live list, so a caller that changes it must refresh the adapter itself.
	 */
	public List<ContactDALEx> getSelectedContact(){
		return members;
	}
	
	/**
	 * Joins usernumbers with commas and no trailing comma; for example, 101 and 205 give
	 * "101,205", and an empty list gives "".
	 */
	public String getSelectedContactStr(){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; members != null && i < members.size(); i++) {
			sb.append(members.get(i).getUsernumber());
			if (i != members.size() - 1) sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Each usernumber must parse as an int; otherwise Integer.parseInt throws
	 * NumberFormatException.
	 */
	public int[] getSelectedContactNums(){
		int[] nums = new int[members.size()];
		for (int i = 0; members != null && i < members.size(); i++) {
			nums[i] = Integer.parseInt(members.get(i).getUsernumber());
		}
		return nums;
	}
	
	public void addMembers(ContactDALEx member) {
		ArrayList<ContactDALEx> ms = new ArrayList<ContactDALEx>();
		ms.add(member);
		addMembers(ms);
	}

	/**
	 * Usernumbers with no stored contact are skipped without notice.
	 */
	public void addMembers(ArrayList<String> accounts) {
		ArrayList<ContactDALEx> ms = new ArrayList<ContactDALEx>();
		for (String usernumber : accounts) { 
			ContactDALEx contact = ContactDALEx.get().queryByUsernumber(usernumber);
			if (contact != null) {
				ms.add(contact);
			}
		}
		addMembers(ms);
	}

	/**
	 * A new contact is appended only if its usernumber is not already among the members present
	 * before the call; existing members keep their order.
	 */
	public void addMembers(List<ContactDALEx> newMembers) {
    	Map<String,Integer> selectedMap = new HashMap<String, Integer>();
		List<ContactDALEx> selectedContact = getSelectedContact();
		for (int i=0;i<selectedContact.size();i++) {
			ContactDALEx contact = selectedContact.get(i);
			selectedMap.put(contact.getUsernumber(), i);
		}
		for (ContactDALEx contact : newMembers) {
			if (!selectedMap.containsKey(contact.getUsernumber())) members.add(contact);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 插入元素，membersId是已经存在的元素id，则删除旧元素，添加新元素
	 * @param position
	 * @param newMembers
	 */
	public void addMembersFromPosition(int position, List<ContactDALEx> newMembers){
		// Does nothing when position is past the end. Otherwise, members sharing a usernumber with
		// any new member are removed first, and the new members are then inserted as a block. For
		// example, with members A,B,C,D, position 3 and new members B,E, B is removed to give
		// A,C,D, and insertion at min(3,3)=3 gives A,C,D,B,E.
		if(members.size() >= position){
			HashMap<String,ContactDALEx> map = new HashMap<String, ContactDALEx>();
			for(int i = 0; i<newMembers.size(); i++){
				ContactDALEx newMember = newMembers.get(i);
				map.put(newMember.getUsernumber(), newMember);
			}
			Iterator<ContactDALEx> it = members.iterator();
			while(it.hasNext()){
				ContactDALEx sourceMember = it.next();
				if(map.containsKey(sourceMember.getUsernumber())){
					it.remove();
				}
			}
			
			// removing duplicates may have shrunk the list below position
			members.addAll(Math.min(position, members.size()),newMembers);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 添加不能变的元素
	 * @param contact
	 */
	public void addDisableMember(ContactDALEx contact){
		// Duplicates are kept here, and getDisables collapses them by usernumber.
		disableMembers.add(contact);
	}
	/**
	 * 将元素恢复为普通状态
	 * @param contact
	 */
	public void enableMember(ContactDALEx contact){
		// List.remove drops only the first element equal to contact under ContactDALEx.equals.
		disableMembers.remove(contact);
	}
	
	/**
	 * Returns a new list of distinct usernumbers, so onAddClick and subclasses can append to it.
	 */
	public List<String> getDisables(){
		List<String> disables = new ArrayList<String>();
		for (ContactDALEx contact : disableMembers) {
			String usernumber = contact.getUsernumber();
			if (!disables.contains(usernumber)) {
				disables.add(usernumber);
			}
		}
		return disables;
	}
	
	public void reduceMembers(ContactDALEx contact) {
		List<ContactDALEx> list = new ArrayList<ContactDALEx>();
		list.add(contact);
		reduceMembers(list);
	}

	/**
	 * Matches by usernumber rather than by object, so a different ContactDALEx instance with the
	 * same usernumber still removes every matching member.
	 */
	public void reduceMembers(List<ContactDALEx> reduceMembers) {
		Map<String, ContactDALEx> reduceMap = new HashMap<String, ContactDALEx>();
		for (ContactDALEx contact : reduceMembers) {
			reduceMap.put(contact.getUsernumber(), contact);
		}
		for (Iterator<ContactDALEx> it = getSelectedContact().iterator(); it.hasNext();) {
			ContactDALEx contact = it.next();
			if (reduceMap.containsKey(contact.getUsernumber())) it.remove();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Every member with this usernumber is replaced by a fresh lookup, with one query per match.
	 */
	public void refreshMember(String account) {
		for (int i=0;i<members.size();i++) {
			ContactDALEx contact = members.get(i);
			if (contact.getUsernumber().equals(account)) {
				// If the lookup now returns null, the old entry is kept.
				ContactDALEx fresh = ContactDALEx.get().queryByUsernumber(account);
				if (fresh != null) {
					members.set(i, fresh);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void replaceMembers(List<ContactDALEx> members) {
		// Clears and refills the existing list instead of assigning the field, because the adapter
		// was built on that list object.
		this.members.clear();
		this.members.addAll(members);
		adapter.notifyDataSetChanged();
	}
	
	public void setActivityRequestCode(int requestCode) {
		this.activityRequestCode = requestCode;
	}
	
	@Override
	public void onAddResult(List<ContactDALEx> newMembers) {
		addMembers(newMembers);
	}
}
