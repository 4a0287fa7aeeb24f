/*
 * Base form activity whose submit passes only when validate returns no messages and the network is
 * available.
 */
package net.quarora.crm.ui;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.util.CommonUtil;

public class FormBasicActivity extends BasicSherlockActivity {


	
	protected void refreshView(){
		
	}
	
	@Override
	protected List<String> validate() {
		// No checks by default; subclasses add messages here to block submit.
		List<String> msg = new ArrayList<String>();
		return msg;
	}
	
	@Override
	protected boolean submit() {
		List<String> msg = validate();
		if(msg.size() != 0){
			// Only the first message is shown.
			onToast(msg.get(0));
			return false;
		}
		if(!CommonUtil.isNetworkAvailable(FormBasicActivity.this)){
			onToastErrorMsg(getString(R.string.network_failed));
			return false;
		}
		return true;
	}

}
