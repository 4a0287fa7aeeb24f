/*
 * Checks the old password and the two new entries, then sends the old and new passwords to the
 * server in a dialog task. submit goes ahead only when the inherited submit returns true. A "200"
 * reply shows success and closes the screen once the dialog is dismissed. Any other non-empty
 * reply is shown as the error, and an empty or null reply gives a generic failure message.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.user.ChangeUserPasswordEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * 修改密码: the old password and the new one twice; the server checks the old one, and on success
 * the account's stored password (and a remembered one) becomes the new one.
 */
public class ChangePasswordActivity extends BasicSherlockActivity {

	private LabelEditText let_old, let_new, let_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		getDefaultNavigation().setTitle("修改密码");
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		let_old = (LabelEditText) findViewById(R.id.changepsw_let_old);
		let_new = (LabelEditText) findViewById(R.id.changepsw_let_new);
		let_confirm = (LabelEditText) findViewById(R.id.changepsw_let_confirm);
	}

	@Override
	protected List<String> validate() {
		List<String> msg = new ArrayList<String>();
		// The else-if chain stops at the first problem in field order, so the list holds at most
		// one message.
		if (!let_old.validate()) {
			msg.add("请输入" + let_old.getLabel());
		} else if (!let_new.validate()) {
			msg.add("请输入" + let_new.getLabel());
		} else if (!let_confirm.validate()) {
			msg.add("请再次输入新密码");
		} else if (!let_new.getValue().equals(let_confirm.getValue())) {
			msg.add("两次输入的新密码不一致");
		}
		return msg;
	}

	@Override
	protected boolean submit() {
		if (super.submit()) {
			// Captured as finals so the task sends the values entered at the moment of submitting.
			final String oldPassword = let_old.getValue();
			final String newPassword = let_new.getValue();
			new SimpleDialogTask(this) {
				@Override
				public Object onAsync() {
					return new ChangeUserPasswordEntity().request(oldPassword, newPassword);
				}

				@Override
				public void onResult(Object result) {
					String msg = (String) result;
					if ("200".equals(msg)) {
						setDismissCallback(new OnDismissCallbackListener("修改密码成功", 2) {
							@Override
							public void onCallback() {
								finish();
							}
						});
					} else if (!TextUtils.isEmpty(msg)) {
						setDismissCallback(msg, 1);
					} else {
						setDismissCallback("修改密码失败");
					}
				}
			}.startTask("正在修改密码...");
		}
		// Returns true whether or not validation passed.
		return true;
	}
}
