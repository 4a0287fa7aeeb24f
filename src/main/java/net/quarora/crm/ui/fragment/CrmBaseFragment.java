package net.quarora.crm.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.ui.MultiMediaActivity;

/**
 * Base of the home tabs. The host activity registers the broadcast actions each tab lists and
 * hands it the intents: to onBroadCast once the tab's view exists, before that to
 * OnHandleBroadCastIntent, which keeps them until the view is made.
 */
public class CrmBaseFragment extends Fragment {

	protected MultiMediaActivity activity;
	protected ActionBar actionBar;
	protected Handler handler;

	/**
	 * Starts true: a tab counts as background until the host marks it shown.
	 */
	private boolean isBackground = true;
	private boolean initView = false;
	private final List<String> broadCastList = new ArrayList<String>();
	private final List<Intent> pendingIntents = new ArrayList<Intent>();

	public void setActivity(MultiMediaActivity activity) {
		this.activity = activity;
		this.actionBar = activity.getSupportActionBar();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only when setActivity was not called first, and only for a MultiMediaActivity host.
		// Otherwise activity stays null.
		if (activity == null && context instanceof MultiMediaActivity) {
			setActivity((MultiMediaActivity) context);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView = true;
		// Copied and cleared before dispatch. An intent that arrives during dispatch is then
		// queued for the next view, and the loop never sees the list change under it.
		List<Intent> pending = new ArrayList<Intent>(pendingIntents);
		pendingIntents.clear();
		for (Intent intent : pending) {
			onBroadCast(intent);
		}
	}

	@Override
	public void onDestroyView() {
		// From here on, intents go back to OnHandleBroadCastIntent and wait for the next
		// onViewCreated.
		initView = false;
		super.onDestroyView();
	}

	public boolean isInitView() {
		return initView;
	}

	/**
	 * true while another tab is shown.
	 */
	public boolean isBackground() {
		return isBackground;
	}

	public void setIsBackground(boolean isBackground) {
		this.isBackground = isBackground;
	}

	/**
	 * Adds broadcast actions for the host to register; call it from the constructor.
	 */
	public void registerBroadCast(String[] actions) {
		for (String action : actions) {
			// Duplicates are skipped, so each action is registered once, even when listed twice or
			// by repeated calls.
			if (!broadCastList.contains(action)) {
				broadCastList.add(action);
			}
		}
	}

	public List<String> getBroadCastList() {
		// The live list, not a copy.
		return broadCastList;
	}

	/**
	 * A broadcast of the tab's actions, while its view exists.
	 */
	public void onBroadCast(Intent intent) {
	}

	/**
	 * A broadcast that came before the view: kept and handed to onBroadCast once it is made.
	 */
	public void OnHandleBroadCastIntent(Intent intent) {
		// Every intent is kept in arrival order, duplicates included, with no limit.
		pendingIntents.add(intent);
	}

	/**
	 * Puts the tab's navigation in the host's action bar when the tab is shown.
	 */
	public void initFragmentActionBar() {
	}

	/**
	 * Back was pressed on the home screen: false when the tab used it (closing a panel).
	 */
	public boolean onBackClick() {
		return true;
	}

	public void smoothScrollToTop() {
	}
}
