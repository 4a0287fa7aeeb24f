/*
 * Resolves the launcher intent through the package manager to confirm that LoginActivity is the
 * manifest's launcher entry. It then builds that activity from the same intent and checks that the
 * sign-in form shows its account and password fields and an enabled "登录" button.
 */
package net.quarora.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.quarora.crm.R;
import net.quarora.crm.widget.login.LoginInputView;

/**
 * The app starts on the login screen: the manifest's launcher intent leads to LoginActivity,
 * which opens with its sign-in form.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherOpensTheLoginForm() {
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setPackage("net.quarora.crm");
		// resolveActivity returns null when no activity matches, which the assertion message
		// reports.
		ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertNotNull("no launcher activity in the manifest", resolved);
		assertEquals(LoginActivity.class.getName(), resolved.activityInfo.name);

		// Setting the resolved component builds the activity from the intent a launcher would
		// send.
		launcher.setClassName("net.quarora.crm", resolved.activityInfo.name);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();

		LoginInputView form = (LoginInputView) activity.findViewById(R.id.login_inputview);
		assertEquals(View.VISIBLE, form.getVisibility());
		EditText account = form.getAccountInput();
		EditText password = (EditText) form.findViewById(R.id.login_input_password);
		Button login = (Button) form.findViewById(R.id.login_input_btn_login);
		assertTrue(account.isShown());
		assertTrue(password.isShown());
		// isShown also requires every ancestor of the button to be visible.
		assertTrue(login.isShown() && login.isEnabled());
		assertEquals("登录", login.getText().toString());
	}
}
