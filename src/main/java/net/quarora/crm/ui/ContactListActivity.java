/*
 * Lists all locally stored contacts, with search, pull-to-refresh and an alphabet side bar that
 * jumps to a letter. The rows live in listData_contacts: refreshContactList reloads them and binds
 * a new adapter, while the search listener refills them and notifies the current adapter. Pulling
 * to refresh starts a ContactTask plus a background department fetch, and the "broadcast_contact"
 * receiver either reloads the list or shows a failure toast. A letter overlay is added to the
 * window in initview, hidden by OverlayThread 700 ms after the last letter change, and removed in
 * onDestroy. Tapping a row opens UserDetailActivity for the signed-in account and
 * ContactDetailActivity for anyone else.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.task.ContactTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.ContactListAdapter;
import net.quarora.crm.widget.AlphaView;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.SearchView;
import net.quarora.crm.widget.navigation.NavigationText;

public class ContactListActivity extends MultiMediaActivity {

	Handler handler;
	boolean isContactInit = false;

	private CustomListView contactListView;
	private ContactListAdapter contactAdapter;
	private List<ContactDALEx> listData_contacts = new ArrayList<ContactDALEx>();
	private AlphaView alphaView;
	private TextView overlay = null;
	/**
	 * A single Runnable instance is kept so it can be cancelled and reposted on each letter
	 * change.
	 */
	private OverlayThread overlayThread;

	SearchView searchView_contact;
	NavigationText navigation;

	String[] BroadCastFilter = new String[] { "broadcast_contact" };

	BroadcastReceiver receiver = null;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		// The handler is created before initview, because the alphabet listener set up there posts
		// OverlayThread on it.
		handler = new Handler();
		setContentView(R.layout.activity_contactlist);
		initview();
		if (navigation == null) {
			navigation = new NavigationText(this).setTitle("通讯录");
			navigation.getRightButton().hide();
			setNavigation(navigation);
		}

		registerBroadCast(BroadCastFilter);

		refreshContactList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		// removeView can throw when the overlay is not attached to the window; the catch keeps
		// onDestroy from failing because of it.
		if (overlay != null) {
			try {
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				windowManager.removeView(overlay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void registerBroadCast(String[] actions) {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						String action = intent.getAction();
						if (action.equals("broadcast_contact")) {
							boolean result = intent.getBooleanExtra("result",
									false);
							// The refresh state ends before the result check, so a failed fetch
							// also leaves refresh mode.
							contactListView.onRefreshComplete();
							if (!result) {
								onToast("获取通讯录失败");
							} else {
								isContactInit = true;
								// On success the list is rebuilt from the database.
								refreshContactList();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			for (int i = 0; i < actions.length; i++) {
				filter.addAction(actions[i]);
			}
			registerReceiver(receiver, filter);
		}
	}

	public void refreshContactList() {
		// 获取数据库数据
		listData_contacts.clear();
		listData_contacts.addAll(ContactDALEx.get().queryAllContact());
		// The three flags match those passed in initview, so the rebuilt adapter behaves like the
		// first one.
		contactAdapter = new ContactListAdapter(this, listData_contacts, false, false,
				true);
		contactListView.setAdapter(contactAdapter);

		isContactInit = true;
	}

	private AdapterView.OnItemClickListener contactItemOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent();

			// Any position of 1 or more is shifted down by one, and position 0 also maps to index
			// 0. For example, tapping position 3 reads listData_contacts.get(2).
			ContactDALEx contact = listData_contacts.get(position >= 1 ? position - 1
					: position);
			// Comparing the contact's user number with the last signed-in account decides whether
			// the own-profile screen or the contact detail screen opens. Both receive the user
			// number as "id", which ContactDetailActivity passes to findById.
			String usernumber = CrmAppContext.getInstance().getLastAccount();
			if (!contact.getUsernumber().equals(usernumber)) {
				i.setClass(ContactListActivity.this,
						ContactDetailActivity.class);
			} else {
				i.setClass(ContactListActivity.this, UserDetailActivity.class);
			}
			i.putExtra("id", contact.getUsernumber());
			startActivity(i);
		}
	};

	private void initview() {

		this.isContactInit = false;
		contactListView = (CustomListView) this
				.findViewById(R.id.contactListView);
		alphaView = (AlphaView) findViewById(R.id.circle_alphaView);

		searchView_contact = (SearchView) findViewById(R.id.searchview);
		searchView_contact.setOnSearchListener(searchListener);

		contactListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {

					public void onRefresh() {
						if (ContactDALEx.get().queryAllContact().size() != 0) {
						}
						// The search text is reset, then the contact fetch and the department
						// fetch run as two separate tasks.
						searchView_contact.getEditText().setText("");
						ContactTask task = new ContactTask(ContactListActivity.this);
						task.startTask(ContactListActivity.this);

						new SimpleTask() {
							@Override
							protected Object doInBackground(String... arg0) {
								return new OfficeService().departmentList();
							}
						}.startTask();
					}
				});

		contactAdapter = new ContactListAdapter(this, listData_contacts, false,
				false, true);
		contactListView.setAdapter(contactAdapter);

		contactListView.setOnItemClickListener(contactItemOnClick);

		if (overlayThread == null) {
			overlayThread = new OverlayThread();
		}
		// The overlay is inflated without a parent and added straight to the window manager, so it
		// floats above the activity's layout.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.layout_alpha_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is neither touchable nor focusable, so touches and key input reach the list
		// underneath; the translucent format lets its background show through.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);

		alphaView.setOnAlphaChangedListener(new AlphaView.OnAlphaChangedListener() {
			public void OnAlphaChanged(String s, int index) {
				// Blank letters are ignored. Any other letter shows the overlay and restarts the
				// 700 ms hide timer, so fast dragging keeps it visible until 700 ms after the last
				// change.
				if (s != null && s.trim().length() > 0) {
					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 700);
					// A letter missing from the adapter's index only updates the overlay.
					// Otherwise the list jumps to the index plus one, matching the one-row shift
					// used on taps; for example, a letter indexed at 5 selects position 6.
					if (contactAdapter.getAlphaIndexer().get(s) != null) {
						int position = contactAdapter.getAlphaIndexer().get(s);
						contactListView.setSelection(position + 1);
					}
				}
			}
		});
	}

	// 搜索监听
	SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

		@Override
		public void onSearchEmpty() {
			listData_contacts.clear();
			listData_contacts.addAll(ContactDALEx.get().queryAllContact());
			contactAdapter.notifyDataSetChanged();
		}

		@Override
		public void onSearchChange(String content) {
			listData_contacts.clear();
			listData_contacts.addAll(ContactDALEx.get().queryBySearch(content));
			contactAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Runs through the handler created in onCreate, so it executes on the main thread where
	 * changing the overlay view is allowed.
	 */
	private class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
}
