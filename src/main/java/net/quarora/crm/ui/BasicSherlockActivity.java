package net.quarora.crm.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.navigation.NavigationTitleMenu;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;
import net.quarora.crm.widget.titlemenu.TitleMenuContainer;

/**
 * Base of the app's screens, on SkinActivity (an AppCompatActivity): the navigation bar in the
 * support action bar, the title menu, the loading dialog and alerts, activity-result listeners,
 * the task guard and the validate()/submit() form hooks.
 */
public class BasicSherlockActivity extends SkinActivity {

	/**
	 * The loading dialog while loading() shows it; UICore's tasks hook its cancel listener.
	 */
	public Dialog dialog;

	/**
	 * Views of the default navigation bar, for screens that set it up by hand.
	 */
	protected TextView actionBar_title;
	protected LinearLayout actionBar_btn_right;
	protected ImageView actionBar_img_right;
	protected TextView actionBar_tv_right;
	protected ProgressBar actionBar_progressbar_right;

	/**
	 * Holds the loading dialog; the dialog field only mirrors it.
	 */
	private final ActivityAlerts alerts = new ActivityAlerts(this);

	private NavigationText defaultNavigation;
	private NavigationTitleMenu titleMenuLabel;
	private View titleMenuWindow;
	private TitleMenuContainer titleMenuContainer;

	/**
	 * Listeners are called in the order they were added.
	 */
	private final List<OnActivityResultListener> activityResultListeners = new ArrayList<OnActivityResultListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the current screen, which SystemLogicHelper, UICore and the tasks cast getContext() to
		CrmAppContext.setContext(this);
		// One entry per class: a screen opened again first lets the screen clear the older one.
		CrmObjectCache cache = CrmObjectCache.getInstance();
		if (cache.getActivityInTree(getClass().getName()) != null) {
			// Runs before this instance is added, so the older one is still found.
			activityHasInStackTree();
		}
		// From here this instance holds its class's entry; onDestroy removes it only while that is
		// still so.
		cache.putActivityTree(this);

		defaultNavigation = new NavigationText(this);
		actionBar_title = (TextView) defaultNavigation.findViewById(R.id.actionbar_title);
		actionBar_btn_right = (LinearLayout) defaultNavigation.findViewById(R.id.actionbar_btn_right);
		actionBar_img_right = (ImageView) defaultNavigation.findViewById(R.id.actionbar_img_right);
		actionBar_tv_right = (TextView) defaultNavigation.findViewById(R.id.actionbar_tv_right);
		actionBar_progressbar_right = (ProgressBar) defaultNavigation.findViewById(R.id.actionbar_progressbar_right);
		// Screens may replace this bar later through setNavigation.
		setNavigation(defaultNavigation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a screen shown again becomes the current screen once more
		CrmAppContext.setContext(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the screen goes, so it does not outlive its window.
		alerts.dismissLoading();
		dialog = null;
		CrmObjectCache cache = CrmObjectCache.getInstance();
		// A newer instance of the same class may have taken the entry already.
		if (cache.getActivityInTree(getClass().getName()) == this) {
			cache.removeActivityInTree(getClass().getName());
		}
		super.onDestroy();
	}

	/**
	 * Runs in onCreate when an instance of the same class is still registered in the stack tree.
	 */
	public void activityHasInStackTree() {
	}

	// ---- navigation bar ----------------------------------------------------------------------

	/**
	 * The navigation bar each screen starts with: a title and the back button.
	 */
	public NavigationText getDefaultNavigation() {
		return defaultNavigation;
	}

	/**
	 * Shows the view as the action bar's custom view. A NavigationTitleMenu also becomes the
	 * title-menu label and hands its items to the title menu.
	 */
	public void setNavigation(View view) {
		ActionBar actionBar = getSupportActionBar();
		// Without a support action bar, or with a null view, nothing changes and an open menu
		// stays open.
		if (actionBar == null || view == null) {
			return;
		}
		if (view != actionBar.getCustomView()) {
			// A view can have only one parent, and adding one that has a parent throws
			// IllegalStateException.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(view, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			// The Toolbar's start inset would leave a gap before the custom view.
			if (view.getParent() instanceof Toolbar) {
				((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
			}
		}
		// Any bar change, even setting the same view again, closes an open title menu.
		dismissMenu();
		if (view instanceof NavigationTitleMenu) {
			titleMenuLabel = (NavigationTitleMenu) view;
			// The menu gets a copy of the label's items.
			getTitleMenuContainer().setItems(new ArrayList<net.quarora.crm.widget.titlemenu.ITitleMenuModel>(titleMenuLabel.getItems()));
		}
	}

	// ---- title menu --------------------------------------------------------------------------

	/**
	 * The title of the last NavigationTitleMenu set on the bar. A screen that set none (a home
	 * tab's list, on the default bar) gets one in the default bar's centre, over its title.
	 */
	public NavigationTitleMenu getTitleMenuLabel() {
		if (titleMenuLabel == null) {
			titleMenuLabel = new NavigationTitleMenu(this);
			// only its title: the buttons, and their ids, are the bar's own
			for (int button : new int[] {R.id.actionbar_btn_left, R.id.actionbar_btn_right2, R.id.actionbar_btn_right}) {
				titleMenuLabel.removeView(titleMenuLabel.findViewById(button));
			}
			((ViewGroup) defaultNavigation.findViewById(R.id.navigation_center)).addView(titleMenuLabel);
			// A tab sets up the bar, and asks for the label, as the pager measures its page: what
			// changes in the bar then is not laid out, so the bar is laid out anew after that pass.
			defaultNavigation.post(new Runnable() {
				@Override
				public void run() {
					// Every view of the bar is marked, so all are measured again instead of
					// keeping their earlier sizes.
					measureAgain(defaultNavigation);
					defaultNavigation.requestLayout();
				}
			});
		}
		return titleMenuLabel;
	}

	private static void measureAgain(View view) {
		// Only marks the view; the requestLayout on the bar starts the pass.
		view.forceLayout();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				measureAgain(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * The drop-down list under the bar, laid over the content; made on first use.
	 */
	public TitleMenuContainer getTitleMenuContainer() {
		if (titleMenuContainer == null) {
			// Inflated without a parent; addContentView below adds it full-size.
			titleMenuWindow = LayoutInflater.from(this).inflate(R.layout.layout_titlemenu_window, null);
			titleMenuContainer = (TitleMenuContainer) titleMenuWindow.findViewById(R.id.titlemenu_window_container);
			titleMenuWindow.findViewById(R.id.titlemenu_window_alpha).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissMenu();
				}
			});
			// Hidden until showMenu.
			titleMenuWindow.setVisibility(View.GONE);
		}
		// setContentView drops views added before it, so the window is added again when missing.
		if (titleMenuWindow.getParent() == null) {
			addContentView(titleMenuWindow, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return titleMenuContainer;
	}

	public boolean isMenuShowing() {
		return titleMenuWindow != null && titleMenuWindow.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		getTitleMenuContainer();
		titleMenuWindow.setVisibility(View.VISIBLE);
		// Raised above content views added after it, so the list lies over them.
		titleMenuWindow.bringToFront();
		if (titleMenuLabel != null) {
			titleMenuLabel.setMenuShown(true);
		}
	}

	public void dismissMenu() {
		if (titleMenuWindow != null) {
			titleMenuWindow.setVisibility(View.GONE);
		}
		if (titleMenuLabel != null) {
			titleMenuLabel.setMenuShown(false);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open title menu and only then leaves the screen.
		if (isMenuShowing()) {
			dismissMenu();
		} else {
			super.onBackPressed();
		}
	}

	// ---- loading and alerts ------------------------------------------------------------------

	public void loading(String tips) {
		dialog = alerts.loading(tips);
	}

	public void dismissLoading() {
		alerts.dismissLoading();
		dialog = null;
	}

	/**
	 * Turns the loading dialog into the callback's message; the callback runs once it is closed.
	 */
	public void dismissLoading(OnDismissCallbackListener callback) {
		// The dialog field is cleared even while the message still shows, so no task hooks it.
		alerts.dismissLoading(callback);
		dialog = null;
	}

	public void onToast(String msg) {
		alerts.toast(msg);
	}

	public void onToast(OnDismissCallbackListener callback) {
		alerts.alert(callback.getMsg(), callback.getSweetType(), callback);
	}

	public void onToastErrorMsg(String msg) {
		alerts.alert(msg, SweetAlertDialog.ERROR_TYPE, null);
	}

	public void onToastSuccess(String msg) {
		alerts.alert(msg, SweetAlertDialog.SUCCESS_TYPE, null);
	}

	public void keyboardControl(boolean show, EditText editText) {
		alerts.keyboardControl(show, editText);
	}

	// ---- activity results --------------------------------------------------------------------

	/**
	 * The listener gets the results of its own request code.
	 */
	public void registerOnActivityResultListener(OnActivityResultListener listener) {
		// Null and duplicates are ignored, so a listener added twice is still called once per
		// result.
		if (listener != null && !activityResultListeners.contains(listener)) {
			activityResultListeners.add(listener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Iterates over a copy, so a listener may register others during dispatch.
		for (OnActivityResultListener listener : new ArrayList<OnActivityResultListener>(activityResultListeners)) {
			if (listener.requestCode == requestCode) {
				listener.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	// ---- tasks and forms ---------------------------------------------------------------------

	/**
	 * Whether a new task may start in place of the given one: yes when there is none or it is not
	 * running; a running one is cancelled first when cancelRunning is set, else the answer is no.
	 */
	protected boolean checkTask(AsyncTask<?, ?, ?> task, boolean cancelRunning) {
		// A cancelled task counts as free even before it stops. So do a pending one, which still
		// runs later, and a finished one.
		if (task == null || task.isCancelled() || task.getStatus() != AsyncTask.Status.RUNNING) {
			return true;
		}
		if (cancelRunning) {
			// Returns without waiting for the cancelled task to end.
			task.cancel(true);
			return true;
		}
		return false;
	}

	/**
	 * The form's error messages; an empty list means the input is complete.
	 */
	protected List<String> validate() {
		// With no checks the form always counts as complete.
		return new ArrayList<String>();
	}

	/**
	 * Whether the form may be sent: the first message of validate() is shown, and the network
	 * must be up (the rule FormBasicActivity states for its forms).
	 */
	protected boolean submit() {
		List<String> msg = validate();
		if (msg.size() != 0) {
			// Only the first message shows, as a short toast.
			onToast(msg.get(0));
			return false;
		}
		// Checked after validation, so missing input is reported before a network problem.
		if (!CommonUtil.isNetworkAvailable(this)) {
			onToastErrorMsg(getString(R.string.network_failed));
			return false;
		}
		return true;
	}
}
