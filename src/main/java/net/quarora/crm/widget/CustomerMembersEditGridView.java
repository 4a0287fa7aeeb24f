/*
 * Shows a customer's members in a contact grid and lets the user add or remove them, saving each
 * change through CustomerService. A change is handed to UICore.eventTask with an event id, and
 * this view's execute handles the same ids: it updates the customer, builds a CustomerDynamicDALEx
 * record of the change, calls the service and posts the returned string to the handler. An empty
 * result counts as success: the grid is updated and two refresh broadcasts are sent. Any other
 * result is shown as a toast. The fields addResultMembers, reduceMember and dynamic carry the
 * pending change from the request to the handler, and setCustomer must be called before any add or
 * delete because execute dereferences customer.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.GridViewBaseAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;

public class CustomerMembersEditGridView extends ContactMultiChoiceGridView implements BasicUIEvent{
	GridViewBaseAdapter adapter;
	public CustomerMembersEditGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every member slot is made removable, so any shown contact can trigger onReduceClick.
		adapter = (GridViewBaseAdapter) getAdapter();
		adapter.setAllCanReduce(true);
		// The current user is looked up only outside the layout editor, so me stays null in design
		// previews.
		if (!isInEditMode()) {
			me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		}
	}

    public int[] getMembers() {
        // Each member's user number is parsed as an int, for example numbers "5" and "7" give [5,
        // 7]; a non-numeric number throws NumberFormatException.
        int[] results = new int[members.size()];
        for (int i = 0; i < members.size(); i++) {
            results[i] = Integer.parseInt(members.get(i).getUsernumber());
        }
        return results;
    }
    ContactDALEx me;
	protected CustomerDALEx customer;
	public void setCustomer(CustomerDALEx customer) {
		this.customer = customer;
	}

	@Override
	public List<String> getDisables() {
		// The customer's principal is appended to the list from the superclass as a string, so
		// that person is among the disabled entries; with no customer set, the list is returned as
		// the superclass built it.
		List<String> disable =  super.getDisables();
		if (customer != null) {
			disable.add(customer.getXwprincipal() + "");
		}
		return disable;
	}
	protected List<ContactDALEx> addResultMembers;
	@Override
	public void onAddResult(List<ContactDALEx> newMembers) {
		// A null result is still stored but starts no task; a non-null list is kept so the handler
		// can add exactly these contacts to the grid after a successful save.
		addResultMembers = newMembers;
		if (newMembers != null) {
			final int UI_Event_AddMembers = 10103;
			UICore.eventTask(this, (BasicSherlockActivity)getContext(), UI_Event_AddMembers, "数据提交中", newMembers);
		}
	}

	protected ContactDALEx reduceMember;
	@Override
	public void onReduceClick(int position, ContactDALEx dalex) {
		// The tapped contact is kept so the handler can take it out of the grid once the server
		// confirms the delete.
		reduceMember = dalex;
		final int UI_Event_DeleteMembers = 10104;
		UICore.eventTask(this, (BasicSherlockActivity)getContext(), UI_Event_DeleteMembers, "正在删除成员...", dalex);
	}
	
	/**
	 * This holds the last built change record and is shared by both event paths, so the handler
	 * broadcasts whichever record execute built most recently.
	 */
	CustomerDynamicDALEx dynamic;

    @Override
    public void execute(int mes, Object obj) {
		final int UI_Event_AddMembers = 10103;
		final int UI_Event_DeleteMembers = 10104;
        CustomerService entity = new CustomerService();
        switch (mes) {
            case UI_Event_AddMembers:
            	List<ContactDALEx> selected = (List<ContactDALEx>)obj;
            	
            	// For example, existing members [5, 7] and selected numbers 9 and 12 give
            	// membersArray [5, 7, 9, 12], and two selected names give "Ann,Bob" in sb_names.
            	int[] existingMembers = getMembers();
            	int[] membersArray = new int[existingMembers.length + selected.size()];
            	System.arraycopy(existingMembers, 0, membersArray, 0, existingMembers.length);
            	StringBuilder members = new StringBuilder();
            	StringBuilder sb_names = new StringBuilder();
        		for (int i = 0; i < selected.size(); i++) {
        			membersArray[existingMembers.length + i] = Integer.parseInt(selected.get(i).getUsernumber());
					sb_names.append(selected.get(i).getUsername());
					members.append(selected.get(i).getUsernumber());
					if (i != selected.size() - 1) {
						members.append(",");
						sb_names.append(",");
					}
				}
				// The customer's member array is replaced by the current members plus the newly selected contacts.
				// This happens before the server call, so the customer object keeps the new value
				// even if the call fails.
				customer.setMembers(membersArray);
        		
				// The add path tags the record with type 803 and the delete path with 804; the
				// content is the sender's name, a colon and the affected names.
				dynamic = CustomerDynamicDALEx.get();
				dynamic.setXwcustdynamicid(UUID.randomUUID().toString());
				dynamic.setXwcustid(customer.getXwcustid());
				dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
				dynamic.setXwsendname(me.getUsername());
				dynamic.setXwsendtime(CommonUtil.getTime());
				dynamic.setXwdynamictype(803);
				dynamic.setXwcontent(me.getUsername() + ":" + sb_names.toString());
				
				
        		sethandleMessage(UI_Event_AddMembers, entity.customerAddMembers(customer, dynamic));
            	break;
            case UI_Event_DeleteMembers:
            	ContactDALEx contact = (ContactDALEx) obj;
            	// The member is removed from the customer object before the service call, just as
            	// the add path sets the new array first.
            	customer.removeMember(Integer.parseInt(contact.getUsernumber()));
            	
            	dynamic = CustomerDynamicDALEx.get();
            	dynamic.setXwcustdynamicid(UUID.randomUUID().toString());
            	dynamic.setXwcustid(customer.getXwcustid());
            	dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
            	dynamic.setXwsendname(me.getUsername());
            	dynamic.setXwsendtime(CommonUtil.getTime());
            	dynamic.setXwdynamictype(804);
            	dynamic.setXwcontent(me.getUsername() + ":" + contact.getUsername());
            	
            	sethandleMessage(UI_Event_DeleteMembers, entity.customerDeleteMembers(customer.getXwcustid(), contact.getUsernumber(), dynamic));
                break;
        }
    }
    
    /**
     * A Handler built with no arguments uses the looper of the thread that creates it, so grid
     * updates, broadcasts and toasts run there, not in the thread that called execute.
     */
    private Handler handler =new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		final int UI_Event_AddMembers = 10103;
    		final int UI_Event_DeleteMembers = 10104;
    		switch (msg.what) {
    		case UI_Event_AddMembers:
    			String res = (String) msg.obj;
				// The service result is read as an error message: empty or null means success.
				if (TextUtils.isEmpty(res)) {
	    			addMembers(addResultMembers);
					if (dynamic != null) {
						Intent i_dynamic = new Intent("broadcast_refresh_customerdynamic");
						i_dynamic.putExtra("dynamic", dynamic);
						getContext().sendBroadcast(i_dynamic);
						getContext().sendBroadcast(new Intent("broadcast_refresh_customerinfo"));
					}

				}else {
					((BasicSherlockActivity)getContext()).onToast(res);
				}
    			break;
    		
    		case UI_Event_DeleteMembers:
    			String rs = (String) msg.obj;
				if (TextUtils.isEmpty(rs)) {
					reduceMembers(reduceMember);
					if (dynamic != null) {
						Intent i_dynamic = new Intent("broadcast_refresh_customerdynamic");
						i_dynamic.putExtra("dynamic", dynamic);
						getContext().sendBroadcast(i_dynamic);
						getContext().sendBroadcast(new Intent("broadcast_refresh_customerinfo"));
					}

				}else {
					((BasicSherlockActivity)getContext()).onToast(rs);
				}
				break;
    		}
    	}
    }; 
	
	private void sethandleMessage(int what,Object obj){ 
        if (handler != null) {
            // Message.obtain takes a message from the shared pool and sets its target, what and
            // obj in one call.
            Message localMessage = Message.obtain(handler, what,obj);
            handler.sendMessage(localMessage);
        }
    }
    
    
}
