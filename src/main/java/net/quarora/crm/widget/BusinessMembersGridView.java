/*
 * Member grid that loads a business's existing members from the server. startMemberTask runs a
 * BusinessTask with request code 114, then parses the result into a BizChangeManagerEntity. When
 * the returned value is non-empty, it splits that value on commas and queries the matching local
 * contacts. It inserts them into the grid starting at position 1 and passes their count to
 * setDisableReducePosition. A timeout or error leaves the grid as it was.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.List;

import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.business.BizChangeManagerEntity;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.ui.BasicSherlockActivity;

public class BusinessMembersGridView extends ContactMultiChoiceGridView {

	protected BusinessTask task_manager;

	public BusinessMembersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startMemberTask(){
		task_manager = new BusinessTask(getContext(), 114) {
			@Override
			protected void onPostExecute(String result) {
				new BizChangeManagerEntity().handleResponse(result, new ResponseEntity.OnResponseListener() {
					@Override
					public void onTimeout() {

					}

					@Override
					public void onSuccess(String json, ResponseEntity entity) {
						BizChangeManagerEntity rs_entity = (BizChangeManagerEntity) entity;
						if(!TextUtils.isEmpty(rs_entity.response_params.value)){
								//初始化成员
							List<ContactDALEx> leaders = ContactDALEx.get().queryByUsernumbers(rs_entity.response_params.value.split(","));
							addMembersFromPosition(1,leaders);
							setDisableReducePosition(leaders.size());
						}
					}

					@Override
					public void onError(String errorCode, String errorMsg) {

					}
				});
			}
		};
		task_manager.startTask(getContext());
	}
	/**
	 * Requires the view's context to be a BasicSherlockActivity, otherwise the cast throws
	 * ClassCastException.
	 */
	protected BasicSherlockActivity getActivity() {
		return (BasicSherlockActivity) getContext();
	}
}
