/*
 * Lets the user add or remove members of one business and records each change as a system dynamic.
 * onAddResult and onReduceClick save the pending change in fields and start a UICore event task.
 * execute joins the member numbers, builds a BizDynamicDALEx and calls the business service. It
 * posts the returned string to a Handler, which applies the change to the grid and sends refresh
 * broadcasts when the string is "200". setBusiness must be called before any add or delete, since
 * execute reads the business's id.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.BusinessService;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;

public class BusinessMembersEditGridView extends BusinessMembersGridView implements BasicUIEvent{

	protected BusinessDALEx business;
	/**
	 * Each event code is used twice: to pick the branch in execute and as the Message what in
	 * handleMessage, so one constant carries a request and its result.
	 */
	private final int UI_Event_AddMembers = 10103;
	private final int UI_Event_DeleteMembers = 10104;

	/**
	 * Saved here so the handler can add exactly the list that was submitted once the service
	 * reports success.
	 */
	protected List<ContactDALEx> addResultMembers;
	protected ContactDALEx reduceMember;
	/**
	 * Rebuilt on every add or delete; the handler broadcasts whichever record was built last.
	 */
	protected BizDynamicDALEx dynamic;

	public BusinessMembersEditGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBusiness(BusinessDALEx business) {
		this.business = business;
	}

	@Override
	public void onAddResult(List<ContactDALEx> newMembers) {
		// The field is set even for a null list, but only a non-null list starts a submit task.
		addResultMembers = newMembers;
		if (newMembers != null) {
			UICore.eventTask(this, (BasicSherlockActivity) getContext(), UI_Event_AddMembers, "数据提交中", newMembers);
		}
	}

	@Override
	public void onReduceClick(int position, ContactDALEx dalex) {
		this.reduceMember = dalex;
		UICore.eventTask(this, (BasicSherlockActivity) getContext(), UI_Event_DeleteMembers, "正在删除成员...", dalex);
	}

	@Override
	public void execute(int mes, Object obj) {

		// The current user fills the sender fields; Integer.valueOf throws NumberFormatException
		// if the user number is not numeric text.
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		BusinessService entity = ServiceFactory.BusinessService;
		switch (mes) {
			case UI_Event_AddMembers:
				List<ContactDALEx> selected = (List<ContactDALEx>) obj;
				// Builds two comma lists in step, e.g. contacts A (12) and B (34) give members
				// "12,34" and names "A,B"; the separator is skipped after the last item, and an
				// empty list gives two empty strings.
				StringBuilder members = new StringBuilder();
				StringBuilder sb_names = new StringBuilder();
				for (int i = 0; i < selected.size(); i++) {
					sb_names.append(selected.get(i).getUsername());
					members.append(selected.get(i).getUsernumber());
					if (i != selected.size() - 1) {
						members.append(",");
						sb_names.append(",");
					}
				}
				dynamic = BizDynamicDALEx.get();
				// A random UUID gives each member-change record its own activity id.
				dynamic.setXwoppor_activityid(UUID.randomUUID().toString());
				dynamic.setXwcontent(me.getUsername() + ":" + sb_names.toString());
				dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
				dynamic.setXwsendername(me.getUsername());
				dynamic.setXwopporid(business.getXwopporid());
				dynamic.setXwdynamictype(IDynamic.DynamicType.System_AddMembers.code);
				dynamic.setXwsendtime(CommonUtil.getTime());
				// The service's return value becomes the message object; the handler casts it to
				// String and treats null as failure.
				sethandleMessage(UI_Event_AddMembers, entity.bizChanceAddMembers(business, members.toString(),dynamic));
				break;
			case UI_Event_DeleteMembers:
				ContactDALEx contact = (ContactDALEx) obj;
				dynamic = BizDynamicDALEx.get();
				dynamic.setXwoppor_activityid(UUID.randomUUID().toString());
				dynamic.setXwcontent(me.getUsername() + ":" + contact.getUsername());
				dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
				dynamic.setXwsendername(me.getUsername());
				dynamic.setXwopporid(business.getXwopporid());
				dynamic.setXwdynamictype(IDynamic.DynamicType.System_DeleteMembers.code);
				dynamic.setXwsendtime(CommonUtil.getTime());
				// Deleting sends one user number, not a list.
				sethandleMessage(UI_Event_DeleteMembers, entity.bizChanceDeleteMembers(business, contact.getUsernumber(),dynamic));
				break;
		}

	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view, so grid
	 * updates and toasts run on that thread whichever thread ran execute.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UI_Event_AddMembers:

					String res = (String) msg.obj;
					if (res == null) {
						getActivity().onToast("新增成员失败");
					} else {
						// Only the exact string "200" counts as success; any other non-null text
						// is shown to the user as the error.
						if (res.equals("200")) {
							addMembers(addResultMembers);

							// Broadcasts tell other screens to reload the business list, the
							// business details and the dynamic feed, which receives the new record
							// as an extra.
							getContext().sendBroadcast(new Intent("broadcast_refresh_mybusiness"));
							getContext().sendBroadcast(new Intent("broadcast_refresh_business_info"));
							Intent i = new Intent("broadcast_refresh_businessdynamic");
							i.putExtra("dynamic", dynamic);
							getActivity().sendBroadcast(i);
						} else {
							getActivity().onToast(res);
						}
					}
					break;
				case UI_Event_DeleteMembers:
					String rs = (String) msg.obj;
					if (rs == null) {
						getActivity().onToast("删除成员失败");
					} else {
						if (rs.equals("200")) {
							// Removes the contact saved by onReduceClick, the one whose number was
							// sent to the service.
							reduceMembers(reduceMember);
							getActivity().sendBroadcast(new Intent("broadcast_refresh_mybusiness"));
							getActivity().sendBroadcast(new Intent("broadcast_refresh_business_info"));
							Intent i = new Intent("broadcast_refresh_businessdynamic");
							i.putExtra("dynamic", dynamic);
							getActivity().sendBroadcast(i);
						} else {
							getActivity().onToast(rs);
						}
					}
					break;
			}
		}
	};

	private void sethandleMessage(int what, Object obj) {

		if (handler != null) {
			// Message.obtain takes a pooled Message already targeted at this handler.
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}

	}

}
