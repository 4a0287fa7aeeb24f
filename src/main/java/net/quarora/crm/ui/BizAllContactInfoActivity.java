package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Contact detail opened from the list of all contacts. Besides editing it leads to the
 * opportunities of the contact (BusinessContactActivity, which closes this screen and the list
 * when one of them is opened).
 */
public class BizAllContactInfoActivity extends BizCustContactInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigation.setRightButton2("商机", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens while no contact is loaded. The opportunities screen receives
				// the contact itself under "contact".
				if (contact != null) {
					Intent intent = new Intent(BizAllContactInfoActivity.this, BusinessContactActivity.class);
					intent.putExtra("contact", contact);
					startActivity(intent);
				}
			}
		});
	}
}
