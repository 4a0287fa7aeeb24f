package net.quarora.crm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.standin.CrmServerStandIn;

/**
 * The README's start command (mvn test -Dtest=AppStart; not part of the test run): starts the
 * server stand-in at the app's server address, opens the manifest's launcher activity under Robolectric as the launcher would,
 * and writes the screen it shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		CrmServerStandIn.start(new URL(CrmAppContext.Api.SERVER).getPort());
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			// Limits the lookup to this app's launcher activity.
			launcher.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
			// Names the resolved component in the intent, as the launcher's intent does.
			launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// setup runs create, start and resume; visible attaches the window, so the decor view
			// gets a size.
			Activity activity = Robolectric.buildActivity(screen, launcher).setup().visible().get();

			View root = activity.getWindow().getDecorView();
			// The bitmap takes the laid-out size; a zero width or height makes createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Started " + info.activityInfo.name + "; its screen is in " + png.getAbsolutePath());
		} finally {
			// Stopping in finally frees the port even when the start fails.
			CrmServerStandIn.stop();
		}
	}
}
