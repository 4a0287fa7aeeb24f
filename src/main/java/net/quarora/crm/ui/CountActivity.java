package net.quarora.crm.ui;

import android.os.Bundle;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;

/**
 * This screen only sets the layout and the title "统计"; it has no logic of its own.
 */
public class CountActivity extends BasicSherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_count);
		getDefaultNavigation().setTitle("统计");
		
	}

}
