/*
 * Forwards the notice id to NoticeInfoActivity. When that screen returns with any result code, it
 * opens MessageActivity filtered to type 16 notices and finishes, so leaving the notice lands on
 * the notice message list.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NoticeTopMostBridgeActivity extends Activity {

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String noticeId = getIntent().getStringExtra(NoticeInfoActivity.Tag_NOTICEINFOID);
		Intent intent = new Intent(this,NoticeInfoActivity.class);
		intent.putExtra(NoticeInfoActivity.Tag_NOTICEINFOID, noticeId);
		startActivityForResult(intent, 1001);
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1001){
			Intent intent = new Intent(this, MessageActivity.class);
			intent.putExtra("msg_type", new int[]{16});
			intent.putExtra("msg_title", "公告通知");
			startActivity(intent);
			finish();
		}
	}
	
}
