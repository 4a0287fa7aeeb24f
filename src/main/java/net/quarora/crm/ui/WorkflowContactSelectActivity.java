/*
 * Single-choice contact picker for workflow approvers; it returns the chosen contact's user number
 * as the "approverId" result extra. The IsFree flag (default true), the allowed approver ids and
 * the current copy recipients from the intent decide which contacts contactSearch lists.
 * refreshListView loads that list once the extras have been read.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import net.quarora.crm.data.dalex.ContactDALEx;

import org.apache.commons.lang3.ArrayUtils;

@SuppressLint({ "NewApi", "UseSparseArrays" })
public class WorkflowContactSelectActivity extends ContactSingleChoiceActivity {
	boolean isFree;
	int[] approverIds;
	int[] copyUsers;
	public static final String Tag_IsFree = "IsFree";

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		getDefaultNavigation().setTitle("选择人员");
		Intent intent = getIntent();
		isFree = intent.getBooleanExtra(Tag_IsFree, true);
		approverIds = intent.getIntArrayExtra("approverIds");
		copyUsers = intent.getIntArrayExtra("copyUsers");
		getDefaultNavigation().setRightButton("提交",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (contactAdapter != null) {
							String singleSelected = contactAdapter
									.getSingleChoiceSelected();
							// With nothing selected, the picker stays open and only shows a
							// prompt.
							if(TextUtils.isEmpty(singleSelected)){
								onToast("请选择人员");
							}else{
								String approverId = ContactDALEx.get()
										.queryByUsernumber(singleSelected)
										.getUsernumber();
								Intent i = new Intent();
								i.putExtra("approverId", approverId);
								setResult(RESULT_OK, i);
								finish();
							}
						}
					}
				});
		refreshListView();
	}

	@Override
	public List<ContactDALEx> contactSearch(String searchContent, String ids,
			List<String> limit) {
		// Any approver id also present in copyUsers is overwritten with -1 in place, e.g.
		// approvers [12, 40] and copies [40] give "12,-1". The joined string is stored in sMembers
		// as well as used for the query.
		if (!isFree && approverIds != null && approverIds.length != 0) {
			if (copyUsers != null) {
				for (int i = 0; i < copyUsers.length; i++) {
					for (int j = 0; j < approverIds.length; j++) {
						if (copyUsers[i] == approverIds[j]) {
							approverIds[j] = -1;
						}
					}
				}
			}
			sMembers = TextUtils.join(",", ArrayUtils.toObject(approverIds));
			return ContactDALEx.get().queryBySearch(searchContent, sMembers);
		} else if (copyUsers != null && copyUsers.length != 0) {
			// Free steps, or steps without approver ids, pass the copy recipients to
			// queryOtherBySearch instead.
			return ContactDALEx
					.get()
					.queryOtherBySearch(
							searchContent,
							TextUtils.join(",", ArrayUtils.toObject(copyUsers)));
		} else {
			return ContactDALEx.get().queryBySearch(searchContent);
		}

	}

	@Override
	protected void refreshListView() {
		// The list is cleared first, so each refresh replaces the contacts rather than appending
		// to them.
		listData_contacts.clear();
		List<ContactDALEx> dbCache = contactSearch("", sMembers, null);
		listData_contacts.addAll(dbCache);
		contactAdapter.replaceData(listData_contacts);
		contactAdapter.notifyDataSetChanged();
	}
}
