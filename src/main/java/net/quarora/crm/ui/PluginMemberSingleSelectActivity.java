/*
 * Reuses the contact single-choice screen for plugins, with a submit button on the right of the
 * navigation bar. It returns the adapter's selected entry under Tag_Selected with RESULT_OK. When
 * nothing is chosen it shows a toast and stays open.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

@SuppressLint({"NewApi", "UseSparseArrays"})
public class PluginMemberSingleSelectActivity extends
		ContactSingleChoiceActivity {

	public static final String Tag_Selected = "Tag_single_selected";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDefaultNavigation().setTitle("选择人员");
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String singleSelected = contactAdapter.getSingleChoiceSelected();
				// An empty or null selection fails this check, so no result is set.
				if (TextUtils.isEmpty(singleSelected)) {
					onToast("请选择人员");
				} else {
					Intent data = new Intent();
					data.putExtra(Tag_Selected, singleSelected);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
}
