/*
 * Stand-in for RxPermissions 0.7 (com.tbruyelle.rxpermissions, not served): getInstance(Context)
 * and request(String...) on the served rxjava 1.3.8. It asks Android's own permission calls: the
 * Observable gives true when every permission is granted. Permissions not yet granted are
 * requested from the Activity behind the Context through a headless fragment, whose
 * onRequestPermissionsResult gives the answer; without an Activity they count as refused.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class RxPermissions {

	private static final String FRAGMENT_TAG = "RxPermissions";
	private static final int REQUEST_CODE = 42;

	private final Context context;

	private RxPermissions(Context context) {
		this.context = context;
	}

	public static RxPermissions getInstance(Context context) {
		return new RxPermissions(context);
	}

	/** Emits once: true if all the permissions are granted (after asking for the missing ones). */
	public Observable<Boolean> request(final String... permissions) {
		final List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (!isGranted(permission)) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return Observable.just(true);
		}
		Activity activity = findActivity(context);
		if (activity == null || activity.isFinishing()) {
			return Observable.just(false);
		}
		PermissionFragment fragment = new PermissionFragment();
		fragment.permissions = missing.toArray(new String[missing.size()]);
		FragmentManager fm = activity.getFragmentManager();
		fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
		return fragment.result.take(1);
	}

	public boolean isGranted(String permission) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/** Asks for the permissions once it is attached, answers, then removes itself. */
	public static class PermissionFragment extends Fragment {
		String[] permissions;
		final ReplaySubject<Boolean> result = ReplaySubject.create();

		@Override
		public void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (permissions == null) {
				// Re-created by the system without its request: nothing to ask.
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
			if (requestCode != REQUEST_CODE) {
				return;
			}
			boolean granted = grantResults.length == perms.length && perms.length > 0;
			for (int r : grantResults) {
				granted &= r == PackageManager.PERMISSION_GRANTED;
			}
			result.onNext(granted);
			result.onCompleted();
			if (getFragmentManager() != null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
	}
}
