package net.quarora.crm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.filter.business.model.BusinessFilterReportStatusModel;
import net.quarora.crm.widget.filter.flb.FilterEventBus;
import net.quarora.crm.widget.filter.flb.FilterLabelItemView;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * Rules the list and form screens rest on: the condition a filter picked in the filter panel
 * gives the local lists, and a form refusing a required field left empty.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	/**
	 * A screen on the app's base screen, like the customer and business lists that host the panel.
	 */
	public static class HostActivity extends BasicSherlockActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// setTheme only affects views inflated after it, so it has to come before
			// super.onCreate.
			setTheme(R.style.QuaroraTheme);
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void reportStatusPickedInThePanelBecomesTheListCondition() {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		BusinessFilterReportStatusModel model = new BusinessFilterReportStatusModel(activity);
		FilterLabelItemView item = new FilterLabelItemView(activity, new FilterEventBus(), "panel");
		item.setModel(model);

		// The row opens the option picker; the picker answers with the chosen status.
		item.findViewById(R.id.flb_item_select).performClick();
		// Robolectric records the picker's start instead of opening it; receiveResult then hands
		// the answer back to the activity as if the picker had returned.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		BusinessDALEx.ReportStatus ok = BusinessDALEx.ReportStatus.OK;
		// The picker answers with the label and the key as text; toSql writes that key unquoted
		// after the column name.
		Intent chosen = new Intent().putExtra("Tag_Selected", new FilterOptionModel(ok.option, "" + ok.key));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, chosen);

		assertEquals("xwopporreportstatus = " + ok.key, model.toSql());
		// The row shows the chosen label, not its key.
		assertEquals(ok.option, ((TextView) item.findViewById(R.id.flb_item_value)).getText().toString());

		// "不限" (no value) removes the condition again.
		item.findViewById(R.id.flb_item_select).performClick();
		// Each click starts a new picker, so the next started one is taken again.
		picker = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra("Tag_Selected", new FilterOptionModel("不限", "")));
		// An empty key drops the condition: toSql then gives an empty string.
		assertEquals("", model.toSql());
	}

	@Test
	public void requiredFieldIsRefusedWhileEmpty() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LabelEditText field = new LabelEditText(activity);
		field.setLabel("客户名称");
		field.setIsRequired(true);

		assertFalse(field.validate());
		// Blanks alone count as empty.
		field.setValue("   ");
		assertFalse(field.validate());
		field.setValue("华东客户");
		assertTrue(field.validate());

		// A field that is not required passes even when empty.
		field.setIsRequired(false);
		field.setValue("");
		assertTrue(field.validate());
	}
}
