/*
 * Pairs entries[i] with reports[i] by index, so both arrays must keep the same length and order.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;

/**
 * The count screen (title "统计"): its entries open the four report screens.
 */
public class CountActivity extends BasicSherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_count);
		getDefaultNavigation().setTitle("统计");
		int[] entries = {R.id.count_accomplishment, R.id.count_salesfunnel, R.id.count_newoppor, R.id.count_newsigned};
		final Class<?>[] reports = {ReportAccomplishmentActivity.class, ReportSalesfunnelActivity.class,
				ReportNewopporActivity.class, ReportNewsignedActivity.class};
		for (int i = 0; i < entries.length; i++) {
			// Copied into a final local so each listener captures its own report class; the
			// changing loop index is never captured.
			final Class<?> report = reports[i];
			findViewById(entries[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(CountActivity.this, report));
				}
			});
		}
	}

}
