/*
 * Runs the home screen: three pages (customer, circle, self) sit in a pager that cannot be swiped,
 * under a custom bottom tab bar, and tab badges are kept current through local broadcasts.
 * onCreate builds the pages, tabs and receivers, then posts a delayed message so that
 * handleMessage runs initData about 200 ms later to connect push messaging, start the send queue
 * and launch the background tasks. The tabs and fragments lists are filled in the same order, so
 * pager position i, tabs.get(i) and fragments.get(i) all mean the same page. Back needs every
 * fragment's consent and then a second press within two seconds to finish.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.push.mqtt.service.CrmMqttConnManager;
import net.quarora.crm.receiver.PackageReceiver;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.task.BasicDataTask;
import net.quarora.crm.task.CheckVersionTask;
import net.quarora.crm.task.PackageTask;
import net.quarora.crm.task.PushBindTask;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.ui.abstractpage.IHomePage;
import net.quarora.crm.ui.fragment.CircleFragment;
import net.quarora.crm.ui.fragment.CrmBaseFragment;
import net.quarora.crm.ui.fragment.CustomerFragment;
import net.quarora.crm.ui_isp.fragment.IspMySelfFragment;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;
import net.quarora.crm.widget.CustomViewPager;
import net.quarora.crm.widget.NetReceiver;

public class IspHomeActivity extends MultiMediaActivity implements View.OnClickListener,
		BasicUIEvent, Handler.Callback, IHomePage {

	/**
	 * Message code posted by onCreate; when handleMessage receives it, the deferred initData runs.
	 */
	private final static int HomeInitFinish = 10101;

	/**
	 * Set only in initWidget; refreshTabCustomer and refreshTabMyself dereference these, so they
	 * must not run before initWidget.
	 */
	public HomeTab tab_circle;
	public HomeTab tab_customer;
	public HomeTab tab_myself;

	public IspMySelfFragment ispMyselfFragment = null;
	public CircleFragment circleFragment = null;
	/**
	 * true代表自动登录 判断自动登录是否成功
	 */
	boolean isAutoLogin = false;

	NetReceiver netReceiver = null;
	BroadcastReceiver receiver = null;
	BroadcastReceiver packageReceiver = null;

	List<HomeTab> tabs = new ArrayList<IspHomeActivity.HomeTab>();
	List<CrmBaseFragment> fragments = new ArrayList<CrmBaseFragment>();

	private CustomViewPager viewPager;
	private HomeFragmentPagerAdapter fragmenetAdapter;

	/**
	 * Static, so it is shared by every instance of this activity; a Timer thread resets it 2000 ms
	 * after the first back press.
	 */
	private static Boolean isExit = false;

	private Handler handler;
	private LinearLayout tabBar;
	/**
	 * Currently highlighted tab, which the tab click listener un-highlights before highlighting
	 * the clicked one.
	 */
	private HomeTab lastTab = null;

	ViewPager.OnPageChangeListener onPagerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			try {
				// Every page except the selected one is flagged as background; for example,
				// position 1 flags fragments 0 and 2.
				for (int i = 0; i < fragments.size(); i++) {
					CrmBaseFragment f = fragments.get(i);
					f.setIsBackground(i != position);
				}
				// The action bar is rebuilt for the page's tab, from the default bar (the customer tab
				// sets its title menu there; the others set their own). Any exception here is printed
				// and the page change still stands.
				setNavigation(getDefaultNavigation());
				tabs.get(position).fragment.initFragmentActionBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	BasicDataTask task_countdata;
	CheckVersionTask task_version;
	PackageTask task_pkgSynchonousData;
	PushBindTask task_pushbind;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			register(this);
			handler = new Handler(this);
			setContentView(R.layout.activity_home);
			// The check is strictly greater than 11, so API 12 and above get the AppCompat light
			// theme and API 11 and below get the app theme.
			if (Build.VERSION.SDK_INT > 11) {
				setTheme(R.style.Base_Theme_AppCompat_Light);
			} else {
				setTheme(R.style.QuaroraTheme);
			}
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			initWidget();
			registerReceiver();
			// Deferring initData moves network connection and task startup off the creation path;
			// it runs on the main looper after onCreate has returned.
			handler.sendEmptyMessageDelayed(HomeInitFinish, 200);
			DownloadManager.getInstance().restoreInstance();
		}catch(Exception e){
			finish();
			System.exit(0);
		}

	}

	/**
	 * Each receiver is created and registered only while its field is null, so repeated calls do
	 * not register twice; unregisterReceiver nulls the fields so they can be registered again.
	 */
	public void registerReceiver() {
		if (netReceiver == null) {
			netReceiver = new NetReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(netReceiver, intentFilter);
		}
		if (packageReceiver == null) {
			packageReceiver = new PackageReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package added and removed intents carry a package: URI, so without this scheme the
			// filter would never match them.
			filter.addDataScheme("package");
			registerReceiver(packageReceiver, filter);
		}
		if(receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					if (action.equals("broadcast_refresh_tab_circle")) {
						IspHomeActivity.this.refreshTabCircle();
					} else if (action.equals("broadcast_refresh_tab_customer")) {
						IspHomeActivity.this.refreshTabCustomer();
					} else if (action.equals("broadcast_refresh_tab_myself")) {
						IspHomeActivity.this.refreshTabMyself();
					} else if (action .equals("broadcast_refresh_sendqueue")) {
						IspHomeActivity.this.refreshTabMyself();
					}

					// After any badge update, every intent, including the four tab actions, is
					// passed on to each fragment that is not detached.
					for (CrmBaseFragment fragment : fragments) {
						if (!fragment.isDetached()) {
							fragment.onBroadCast(intent);
						}
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("broadcast_refresh_tab_circle");
			filter.addAction("broadcast_refresh_tab_customer");
			filter.addAction("broadcast_refresh_tab_myself");
			filter.addAction("broadcast_refresh_sendqueue");
			// Fragment-specific actions are read once, when the receiver is registered; this works
			// because initWidget fills fragments before onCreate calls registerReceiver.
			for (CrmBaseFragment fragment : fragments) {
				for (String action : fragment.getBroadCastList()) {
					filter.addAction(action);
				}
			}
			registerReceiver(receiver, filter);
		}
	}

	public void refreshTabCustomer() {
		// The count only decides whether the dot is shown; setNotice shows it for any value above
		// zero.
		int count = CustomerDALEx.get().countDynamicUnread();
		tab_customer.setNotice(count);
	}

	public void refreshTabCircle() {
	}

	public void refreshTabMyself() {
		// Counts send queue entries that have not succeeded; the self tab shows a dot when this is
		// above zero.
		int sendQueue = SendQueueDALEx.get().countUnSucessed();
		tab_myself.setNotice(sendQueue);
	}

	private void unregisterReceiver() {
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
			netReceiver = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		// Exceptions during teardown are printed, and super.onDestroy still runs after them.
		try {
			unregisterReceiver();
			DownloadManager.getInstance().saveInstance();
			CrmAppContext.getInstance().exitApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	private void initWidget() {
		tabBar = (LinearLayout) findViewById(R.id.home_tab_layout);

		CustomerFragment customerFragment = new CustomerFragment();
		circleFragment = new CircleFragment();
		ispMyselfFragment = new IspMySelfFragment();

		fragments.add(customerFragment);
		fragments.add(circleFragment);
		fragments.add(ispMyselfFragment);

		customerFragment.setActivity(this);
		circleFragment.setActivity(this);
		ispMyselfFragment.setActivity(this);

		// The first argument is the pager position and must match the order of the fragments list;
		// the customer tab starts selected.
		tab_customer = new HomeTab(0, R.drawable.tab_customer, R.drawable.tab_customer_p, "客户", customerFragment, true);
		tab_circle = new HomeTab(1, R.drawable.tab_circle,R.drawable.tab_circle_p, "圈子", circleFragment,false);
		tab_myself = new HomeTab(2, R.drawable.tab_myself,R.drawable.tab_myself_p, "我", ispMyselfFragment, false);

		tabs.add(tab_customer);
		tabs.add(tab_circle);
		tabs.add(tab_myself);

		fragmenetAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), tabs);
		viewPager = (CustomViewPager) findViewById(R.id.home_viewpager);

		viewPager.setDisableShuffle(true); //屏蔽ViewPager滑动

		// With three pages, a limit of 3 keeps every fragment alive after it is created, so
		// switching tabs never rebuilds a page.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(onPagerChangeListener);
		viewPager.setAdapter(fragmenetAdapter);

		// Must come after setAdapter, because selecting the initial tab calls
		// viewPager.setCurrentItem.
		initHomeTab(tabs);
		refreshTabCircle();
		refreshTabCustomer();

	}

	private void initData() {
		// Stored here, while the version check below decides on CrmAppContext.isLoginByAuto
		// instead.
		isAutoLogin = getIntent().getBooleanExtra("isAutoLogin", false);
		CrmMqttConnManager.getInstance().connectByToken(this, CommonUtil.getDeviceUUID(this));

		// 启动sendQueueHandle 开始发送发送队列里的任务
		SendQueueHandler.get().start();
		CrmAppContext.getInstance().setAppRunning();

		task_version = new CheckVersionTask(this);
		task_pkgSynchonousData = new PackageTask(this, 103);

		if (CrmAppContext.getInstance().isLoginByAuto()) {
			// The version check runs only for an automatic login, and all three arguments are
			// passed as strings.
			task_version .startTask(this, new Object[] { ""+ CrmAppContext.getInstance().getLastAccount(),"" + CommonUtil .getVersionCode(this), "7" });
		}

		TaskManager.getInstance().startServiceTimeTask(this);

		task_countdata = new BasicDataTask(this , 106);
		task_countdata.startTask(this,new String[]{});
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HomeInitFinish: {
			initData();
			break;
		}
		default:
			break;
		}
		// Returning false lets the Handler fall through to its own handleMessage after this one.
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void execute(int mes, Object obj) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		boolean r;
		switch (keyCode) {
		// Back is consumed here and returns false, while every other key goes to the superclass.
		case KeyEvent.KEYCODE_BACK:
			exitBy2Click(); // 调用双击退出函数
			r = false;
			break;
		default:
			r = super.onKeyDown(keyCode, event);
			break;
		}
		return r;
	}

	private void exitBy2Click() {
		if (!isExit) {
			boolean handler = true;
			for (CrmBaseFragment fragment : fragments) {
				// onBackClick is only asked while every earlier fragment has agreed
				if (handler && fragment.onBackClick()) {
					handler = true;
				} else {
					handler = false;
				}
			}
			// Exit is armed only when every fragment agreed. Example: a press at 0 s arms it, a
			// second press at 1.5 s finishes the activity, and a press at 2.5 s only arms it
			// again.
			if (handler) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// Runs on the Timer's own thread, which is where the 2000 ms reset happens.
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 取消退出
					}
				}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

			}
		} else {
			finish();
		}
	}

	/**
	 * Inflates one tab view per HomeTab into the tab bar, binds it to the tab, and wires clicks to
	 * switch pages.
	 */
	public void initHomeTab(List<HomeTab> tabs) {

		for (final HomeTab tab : tabs) {
			View tabView = LayoutInflater.from(this).inflate(R.layout.item_home_tab, null);
			TextView tabTitle = (TextView) tabView.findViewById(R.id.home_tab_title);
			ImageView tabIcon = (ImageView) tabView .findViewById(R.id.home_tab_icon);
			ImageView imgPoint = (ImageView) tabView.findViewById(R.id.home_tab_count_image);
			// The -1 values are MATCH_PARENT for width and height, and weight 1 gives each tab an
			// equal share of the bar.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1, 1);
			tabBar.addView(tabView, params);
			tab.setView(tabView);
			tabIcon.setImageResource(tab.iconResource);
			tabTitle.setText(tab.title);
			// Badges start hidden, and refreshTabCustomer and refreshTabMyself later set them from
			// their counts.
			imgPoint.setVisibility(View.GONE);

			if (tab.isSelect) {
				lastTab = tab;
				tab.onSelect();
				viewPager.setCurrentItem(tab.index);
			}

			// A click un-highlights the previous tab, switches the page, which fires
			// onPageSelected and rebuilds the action bar, and then highlights this tab.
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lastTab != null) {
						lastTab.onUnSelect();
					}
					viewPager.setCurrentItem(tab.index);
					tab.onSelect();
					lastTab = tab;
				}
			});
		}
	}

	public void hideHomeTab(boolean hide) {
		if (hide) {
			tabBar.setVisibility(View.GONE);
		} else {
			tabBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void register(IHomePage page) {
		// Ignores its argument and always stores this activity as the home page in the shared
		// cache.
		CrmObjectCache.getInstance().setHomePage(this);
	}

	class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
		List<HomeTab> tabs;

		public HomeFragmentPagerAdapter(FragmentManager fm, List<HomeTab> tabs) {
			super(fm);
			this.tabs = tabs;
		}

		@Override
		public Fragment getItem(final int idx) {
			return tabs.get(idx).fragment;
		}

		@Override
		public int getCount() {
			// Counts the outer fragments list rather than this adapter's tabs; both hold three
			// entries in the same order, so they must be changed together.
			return fragments.size();
		}
	}

	@SuppressLint("ResourceAsColor")
	class HomeTab {
		ImageView tabImg;
		TextView tabTitle;
		ImageView notice;
		View tabView;
		CrmBaseFragment fragment;
		int index;
		int iconResource;
		int selectResource;
		String title;
		boolean isSelect;

		public HomeTab(int index, int iconResource,int selectResource,String title, CrmBaseFragment fragment,	boolean isSelect) {
			this.selectResource = selectResource;
			this.fragment = fragment;
			this.index = index;
			this.iconResource = iconResource;
			this.title = title;
			this.isSelect = isSelect;
		}

		public void setView(View tabView) {
			this.tabView = tabView;
			tabImg = (ImageView) tabView.findViewById(R.id.home_tab_icon);
			tabTitle = (TextView) tabView.findViewById(R.id.home_tab_title);
			notice = (ImageView) tabView.findViewById(R.id.home_tab_count_image);
		}

		public void onSelect() {
			// Does nothing until setView has bound the views; this guards selection before
			// inflation.
			if (tabView == null) {
				return;
			}
			tabTitle.setTextColor(getResources().getColor(R.color.blue_crm));
			tabImg.setImageResource(selectResource);
		}

		public void onUnSelect() {
			if (tabView == null) {
				return;
			}

			tabTitle.setTextColor(getResources().getColor(R.color.gray));
			tabImg.setImageResource(iconResource);
		}

		public void setNotice(int msgCount) {
			// Shows a dot, not a number: a count of 5 makes it visible and 0 hides it.
			if (msgCount > 0) {
				notice.setVisibility(View.VISIBLE);
			} else {
				notice.setVisibility(View.GONE);
			}
		}

		public void hide(boolean hide) {
			if (hide) {
				tabView.setVisibility(View.GONE);
			} else {
				tabView.setVisibility(View.VISIBLE);
			}
		}
	}

	interface NoticeChangeListener {
		public void onNoticeChange();
	}
}
