/*
 * Lets the user rename the chat group whose id arrives in the "id" intent extra, prefilling the
 * field from the local ChatGroupDALEx record when one exists. Submitting runs a SimpleDialogTask
 * that calls ChatGroupService.editGroupBaseInfo with the group id, the entered name and a fresh
 * message key. On a "200" reply it broadcasts "broadcast_chatgroup" with the group id, the key and
 * the type code, and returns the same intent as RESULT_OK. It then finishes once the success
 * dialog is dismissed. A null reply shows a fixed failure text, and any other reply is shown as
 * the message.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.service.ChatGroupService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class EditGroupNameActivity extends BasicSherlockActivity {
	
	public static final int Event_EditGroupName = 10101010;
	
	Handler handler;
	LabelEditText let_groupname;
	
	String groupid;
	
	public String msg_key;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_chatgroup_edit_groupname);
		
		let_groupname = (LabelEditText)findViewById(R.id.chatgroup_edit_let_groupname);
		
		groupid = getIntent().getStringExtra("id");
		
		ChatGroupDALEx group = ChatGroupDALEx.get().queryById(groupid);
		// When no local record matches the id, the field stays empty and validate rejects
		// submission until a name is typed.
		if (group != null) {
			let_groupname.setValue(group.getXwgroupName());
		}
		
		getDefaultNavigation().setTitle("修改群组名称");
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
	}
	
	@Override
	protected boolean submit() {
		// The task only starts when super.submit() returns true; this method returns true in
		// either case.
		if(super.submit()){
			new SimpleDialogTask(this){
				@Override
				public Object onAsync() {
					// The key is kept in a field so that onResult puts the same value into the
					// broadcast that went to the server.
					msg_key = UUID.randomUUID().toString();
					ChatGroupService entity = new ChatGroupService();
					return entity.editGroupBaseInfo(groupid, let_groupname.getValue(), msg_key);
				}
				@Override
				public void onResult(Object obj) {
					String result = (String)obj;
					if (result == null){
						setDismissCallback(new OnDismissCallbackListener("修改群组名称失败"));
					}else if (result.equals("200")){
						final Intent i = new Intent();
						i.setAction("broadcast_chatgroup");
						i.putExtra("groupid", groupid);
						i.putExtra("result", true);
						i.putExtra("msg_key", msg_key);
						i.putExtra("type", 1010103);
						EditGroupNameActivity.this.sendBroadcast(i);
						
						// One intent serves as both the broadcast and the activity result, so the
						// caller receives groupid, result and msg_key too.
						EditGroupNameActivity.this.setResult(RESULT_OK, i);
						setDismissCallback(new OnDismissCallbackListener("修改群名称成功") {
							@Override
							public void onCallback() {
								EditGroupNameActivity.this.finish();
							}
						});
					}else{
						setDismissCallback(new OnDismissCallbackListener(result));
					}
				}
			}.startTask("正在修改群组名，请稍候...");
		}
		return true;
	}
	
	@Override
	protected List<String> validate(){
		List<String> result = new ArrayList<String>();
		// A failed field check adds one message; an empty list means the input is valid.
		if (!let_groupname.validate()){
			result.add("群组名称不能为空");
		}
		return result;
	}
}
