/*
 * Lists the business opportunities of one customer and returns the tapped one to the caller as a
 * result extra.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.widget.listview.business.CustBusinessListView;
import net.quarora.crm.widget.navigation.NavigationText;

public class BusinessChooserActvity extends BasicSherlockActivity {

	/**
	 * Result extra key under which the chosen BusinessDALEx is returned.
	 */
	public static final String BUSINESS_SELECTED = "business_selected";
	
	LinearLayout chooserEmpty;
	CustBusinessListView chooserListView;
	String custid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_chooser);
		NavigationText navigation = new NavigationText(this);
		navigation.setTitle("选择商机");
		setNavigation(navigation);
		
		// Customer id used to filter the list; it is null when the extra is absent.
		custid = getIntent().getStringExtra("workflow_preadd_custid");
		
		chooserEmpty = (LinearLayout) findViewById(R.id.business_chooserlayout_empty);
		chooserListView = (CustBusinessListView) findViewById(R.id.business_list_chooser);
		chooserListView.setCustid(custid);
		
		chooserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's item is returned with RESULT_OK, and the page finishes at once,
				// so each visit yields at most one choice.
				BusinessDALEx dalex = (BusinessDALEx) chooserListView.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra(BUSINESS_SELECTED, dalex);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
	}
	
}
