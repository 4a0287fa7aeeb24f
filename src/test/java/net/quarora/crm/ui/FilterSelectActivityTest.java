/*
 * Checks the round trip between a select filter model and FilterSelectActivity under Robolectric.
 * Given a host screen, the model starts the picker for a result. The test builds the picker from
 * that intent, clicks one option, and hands the picker's result back to the host, which calls the
 * model's callback. The picker is then opened a second time to check that the model's stored value
 * marks the matching row.
 */
package net.quarora.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.widget.filter.business.model.BusinessFilterReportStatusModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * A select filter opens FilterSelectActivity with its options; the option tapped there comes back
 * to the filter model the way the model reads it, and the current choice is shown as chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterSelectActivityTest {

	/**
	 * A screen on the app's base screen, like the lists that host the filters.
	 */
	public static class HostActivity extends BasicSherlockActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The theme is set before super.onCreate so that the base screen inflates its views
			// with the app theme.
			setTheme(R.style.QuaroraTheme);
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void optionTappedInThePickerReachesTheFilterModel() {
		// setup takes the host through create, start and resume, so it can start activities.
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		final BusinessFilterReportStatusModel model = new BusinessFilterReportStatusModel(host);
		final FilterOptionModel[] answered = new FilterOptionModel[1];
		// onSelect starts the picker; the callback does what a filter host does, storing the value
		// and text on the model so toSql can use them.
		model.onSelect(new IFilterModel.SelectCallback() {
			@Override
			public void onResult(FilterOptionModel option) {
				answered[0] = option;
				model.setValue(option.value);
				model.setTextValue(option.text);
			}
		});

		// The request's intent is used twice: to build the picker and to route the result back to
		// the host.
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(FilterSelectActivity.class.getName(), request.intent.getComponent().getClassName());
		FilterSelectActivity picker = Robolectric.buildActivity(FilterSelectActivity.class, request.intent).setup().get();

		// "不限" first, then the report statuses in their order
		BusinessDALEx.ReportStatus ok = BusinessDALEx.ReportStatus.OK;
		// Row 0 is "不限", so each status sits one row below its ordinal; OK at ordinal n is at row
		// n + 1.
		int position = ok.ordinal() + 1;
		ListView list = (ListView) picker.findViewById(R.id.filter_select_list);
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(ok.option, ((TextView) row.findViewById(R.id.filter_select_item_text)).getText().toString());
		// Clicking the row runs the list's item handler, which sets RESULT_OK and finishes the
		// picker.
		list.performItemClick(row, position, position);

		ShadowActivity pickerShadow = shadowOf(picker);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, pickerShadow.getResultCode());
		// The result reaches the host only through receiveResult, which passes on the picker's
		// code and intent so the model's callback runs.
		shadowOf(host).receiveResult(request.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());

		assertNotNull("the model got no answer", answered[0]);
		assertEquals(ok.option, answered[0].text);
		assertEquals("" + ok.key, answered[0].value);
		// The answer's value is the status key as a string, and toSql builds an equality on
		// xwopporreportstatus from it.
		assertEquals("xwopporreportstatus = " + ok.key, model.toSql());

		// opened again, the picker shows the current choice as chosen
		model.onSelect(new IFilterModel.SelectCallback() {
			@Override
			public void onResult(FilterOptionModel option) {
			}
		});
		Intent again = shadowOf(host).getNextStartedActivityForResult().intent;
		FilterSelectActivity second = Robolectric.buildActivity(FilterSelectActivity.class, again).setup().get();
		ListView list2 = (ListView) second.findViewById(R.id.filter_select_list);
		View chosen = list2.getAdapter().getView(position, null, list2);
		View other = list2.getAdapter().getView(0, null, list2);
		// Only the chosen row's check mark is visible; the "不限" row at 0 keeps its mark invisible.
		assertEquals(View.VISIBLE, chosen.findViewById(R.id.filter_select_item_check).getVisibility());
		assertEquals(View.INVISIBLE, other.findViewById(R.id.filter_select_item_check).getVisibility());
	}
}
