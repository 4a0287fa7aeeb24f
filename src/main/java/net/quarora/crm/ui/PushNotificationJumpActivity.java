/*
 * An invisible entry point that routes an opened push notification and then finishes. If no home
 * page is cached, it starts LoginActivity. Otherwise a Target_Message target forwards msg_type and
 * msg_title to MessageActivity. A Target_Chatroom target and a missing target open nothing.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.ui.abstractpage.IHomePage;

public class PushNotificationJumpActivity extends Activity {

	public static final String Tag_Target = "Tag_Target";
	public static final String Tag_Params = "Tag_Params";
	public static final String Target_Message = "Target_Message";
	public static final String Target_Chatroom = "Target_Chatroom";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVisible(false);
		CrmObjectCache.getInstance();
		IHomePage home = CrmObjectCache.getInstance().getHomePage();
		// A missing home page sends the user to login, and the notification extras are not used.
		if (home == null) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		} else {
			Bundle params = getIntent().getExtras();
			if (params != null) {
				final String target = params.getString(Tag_Target);
				if (target != null && target.equals(Target_Message)) {
					String title = params.getString("msg_title");
					int[] belongs = params.getIntArray("msg_type");
					Intent i = new Intent(this, MessageActivity.class);
					i.putExtra("msg_type", belongs);
					i.putExtra("msg_title", title);
					startActivity(i);
				} else if (target != null && target.equals(Target_Chatroom)) {

				}
			}
		}
		// Reached on every path, so this activity never stays in the back stack.
		finish();
	}
}
