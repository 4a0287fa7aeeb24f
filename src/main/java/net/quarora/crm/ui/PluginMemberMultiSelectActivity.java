/*
 * Reuses the contact multi-choice screen for plugins. On submit it joins the checked entries with
 * commas and returns them under Tag_Selected with RESULT_OK. An empty selection only shows a toast
 * and keeps the screen open.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

@SuppressLint({"NewApi", "UseSparseArrays"})
public class PluginMemberMultiSelectActivity extends
		ContactMutipleChoiceActivity {

	public static final String Tag_Selected = "Tag_muiti_selected";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDefaultNavigation().setTitle("选择人员");
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, the checked entries a and b give "a,b"; with nothing checked the
				// joined text is empty.
				String multiSelected = TextUtils.join(",", checkBoxSelected);
				if (TextUtils.isEmpty(multiSelected)) {
					onToast("请选择人员");
				} else {
					Intent data = new Intent();
					data.putExtra(Tag_Selected, multiSelected);
					setResult(RESULT_OK, data);
					finish();
				}

			}
		});
	}
}
