/*
 * Shows the free-trial success screen; its OK button returns RESULT_OK and closes, which makes
 * FreeTrialActivity finish as well. The handler and event callbacks are set up but do no work.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.BasicUIEvent;

public class FreeTrialSuccessActivity extends BasicSherlockActivity implements
		View.OnClickListener, BasicUIEvent, Handler.Callback {

	public static final int Event_Code = 10101010;
	public static final int Event_Submit = 10101011;
	private Button btn_ok;

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		this.handler = new Handler(this);
		setContentView(R.layout.activity_freetrial_success);

		getDefaultNavigation().setTitle("免费试用");

		btn_ok = (Button) findViewById(R.id.freetrial_success_ok);
		btn_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.freetrial_success_ok:
			// -1 is Activity.RESULT_OK, the value FreeTrialActivity.onActivityResult checks before
			// finishing itself.
			setResult(-1);
			finish();
			break;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;

		return false;
	}

	@Override
	public void execute(int mes, Object obj) {

	}

}
