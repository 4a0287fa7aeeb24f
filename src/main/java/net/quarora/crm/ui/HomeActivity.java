/*
 * Runs the app's main screen, where four pages (message, office, CRM and "me") sit in a ViewPager
 * under a custom bottom tab bar. initWidget builds the fragments and their HomeTab entries in
 * matching order, so a tab's index is its pager position and also its slot in the fragments list.
 * initHomeTab inflates a view for each tab and wires its clicks to the pager. One dynamically
 * registered receiver updates the notice dots on the message and "me" tabs and forwards each
 * broadcast to every fragment. A delayed handler message starts the app's background tasks, and
 * onDestroy unregisters the receivers and saves download state.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import net.quarora.crm.data.dalex.CRMTeamMessageStatusDALEx;
import net.quarora.crm.data.dalex.ChatUnreadDALEx;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.data.model.message.listmodel.AbstractMessageListModel;
import net.quarora.crm.receiver.PackageReceiver;
import net.quarora.crm.ui.abstractpage.IHomePage;
import net.quarora.crm.ui.fragment.CRMFragment;
import net.quarora.crm.ui.fragment.CircleFragment;
import net.quarora.crm.ui.fragment.CrmBaseFragment;
import net.quarora.crm.ui.fragment.CrmMySelfFragment;
import net.quarora.crm.ui.fragment.MessageFragment;
import net.quarora.crm.ui.fragment.MySelfFragment;
import net.quarora.crm.ui.fragment.OfficeFragment;
import net.quarora.crm.ui.fragment.ProductFragment;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;
import net.quarora.crm.widget.CustomViewPager;
import net.quarora.crm.widget.NetReceiver;

public class HomeActivity extends MultiMediaActivity implements
        View.OnClickListener, BasicUIEvent, Handler.Callback, IHomePage {


    /**
     * Message code that onCreate posts to this activity's own handler 200 ms after setup;
     * handleMessage reacts to it by calling SystemLogicHelper.runAppTask.
     */
    private static final int HomeInitFinish = 10101;

    public MySelfFragment myselfFragment = null;
    public CircleFragment circleFragment = null;
    public ProductFragment productFragment = null;
    public MessageFragment messageFragment = null;
    public OfficeFragment officeFragment = null;
    public CRMFragment crmFragment = null;
    public CrmMySelfFragment crmMySelfFragment = null;
    /**
     * A null receiver field means that receiver is not registered; registerReceiver and
     * unregisterReceiver both rely on this, so each receiver is registered at most once.
     */
    boolean isAutoLogin = false;
    NetReceiver netReceiver = null;
    BroadcastReceiver receiver = null;
    BroadcastReceiver packageReceiver = null;


    /**
     * tabs and fragments are parallel lists: entry i in each describes the same page, and
     * HomeTab.index equals i.
     */
    List<HomeTab> tabs = new ArrayList<HomeTab>();
    List<CrmBaseFragment> fragments = new ArrayList<CrmBaseFragment>();
    /**
     * Tab currently drawn as selected, so that the next tab click can draw it unselected again.
     */
    private HomeTab lastTab = null;
    private HomeFragmentPagerAdapter fragmenetAdapter;
    private LinearLayout tabBar;
    private CustomViewPager viewPager;
    private Handler handler;

    public HomeTab tab_message;
    public HomeTab tab_office;
    public HomeTab tab_crm;
    public HomeTab tab_crmMyself;

    public HomeTab tab_circle;
    public HomeTab tab_product;
    public HomeTab tab_customer;
    public HomeTab tab_business;



    /**
     * Set on the first accepted back press and cleared by a timer 2000 ms later; a back press
     * while it is true finishes the activity. Being static, it is shared by every instance of this
     * activity.
     */
    private static Boolean isExit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Stores this activity in CrmObjectCache as the home page.
            register(this);
            // The handler is bound to the main thread and calls back into handleMessage below.
            handler = new Handler(this);
            setContentView(R.layout.activity_home);
            if (Build.VERSION.SDK_INT > 11) {
                setTheme(R.style.Base_Theme_AppCompat_Light);
            } else {
                setTheme(R.style.QuaroraTheme);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // initWidget must run before registerReceiver, because the receiver's filter gathers
            // extra actions from the fragments list, and that list is empty until initWidget fills
            // it.
            initWidget();
            registerReceiver();
            handler.sendEmptyMessageDelayed(HomeInitFinish, 200);
            DownloadManager.getInstance().restoreInstance();
        } catch (Exception e) {
            Log.e("HomeActivity", "onCreate failed", e);
            finish();
            System.exit(0);
        }

    }

    /**
     * Each of the three receivers is created and registered only while its field is null, so
     * repeated calls do not register a receiver twice.
     */
    public void registerReceiver() {
        //注册网络监听广播
        if (null == netReceiver) {
            netReceiver = new NetReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(netReceiver, mFilter);
        }

        //应用安装、卸载
        if (null == packageReceiver) {
            packageReceiver = new PackageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            // Package add and remove broadcasts carry a "package:" data URI, and an intent filter
            // without this scheme would not match them.
            filter.addDataScheme("package");
            //注册广播
            this.registerReceiver(packageReceiver, filter);
        }


        if (null == receiver) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // These five tab actions need no tab-bar update here, but like every action
                    // they still reach the fragment loop below.
                    if (action.equals("broadcast_refresh_tab_circle") ||
                            action.equals("broadcast_refresh_tab_business") ||
                            action.equals("broadcast_refresh_tab_customer") ||
                            action.equals("broadcast_refresh_tab_myself") ||
                            action.equals("broadcast_refresh_tab_product")
                            ) {

                    } else if (action.equals("broadcast_refresh_tab_message")) {
                        refreshTabMessage();
                    } else if (action.equals("broadcast_refresh_sendqueue")) {
                        refreshTabMyself();
                    }
                    // Fragments whose view is attached and initialised handle the intent in
                    // onBroadCast; any other fragment gets OnHandleBroadCastIntent, so pages not
                    // yet built still see the event.
                    for (CrmBaseFragment fragment : fragments) {
                        if (!fragment.isDetached() && fragment.isInitView()) {
                            fragment.onBroadCast(intent);
                        } else {
                            //处理未进行加载的populate页面的广播事件
                            fragment.OnHandleBroadCastIntent(intent);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast_office");
            filter.addAction("broadcast_refresh_tab_business");
            filter.addAction("broadcast_refresh_tab_circle");
            filter.addAction("broadcast_refresh_tab_customer");
            filter.addAction("broadcast_refresh_tab_myself");
            filter.addAction("broadcast_refresh_tab_product");
            filter.addAction("broadcast_refresh_tab_message");
            filter.addAction("broadcast_refresh_sendqueue");

            // Each fragment's own action names are added to the same filter, so one receiver
            // serves all pages.
            for (CrmBaseFragment fragment : fragments) {
                for (String action : fragment.getBroadCastList()) {
                    filter.addAction(action);
                }
            }
            this.registerReceiver(receiver, filter);
        }

    }

    /**
     * Adds unread chats, the unread counts of every cached message list model and new team message
     * statuses; for example 2 + 3 + 0 = 5 shows the dot. Only the dot's visibility changes, and
     * tab_message must already have its view set by initHomeTab.
     */
    public void refreshTabMessage() {
        int chat = ChatUnreadDALEx.get().countUnread();
        int message = 0;
        int crmteam = CRMTeamMessageStatusDALEx.get().countNew();
        List<AbstractMessageListModel> modelLists = CrmObjectCache.getInstance().getMessageListModel();
        for (AbstractMessageListModel model : modelLists) {
            message += model.getUnread();
        }
        tab_message.setNotice(chat + message + crmteam);
    }

    /**
     * Shows the dot on the "me" tab when the send queue holds any entries that have not succeeded.
     */
    public void refreshTabMyself() {
        int sendQueue = SendQueueDALEx.get().countUnSucessed();
        tab_crmMyself.setNotice(sendQueue);
    }

    /**
     * Each field is reset to null after unregistering, so a later registerReceiver call would
     * register that receiver again.
     */
    private void unregisterReceiver() {
        if (netReceiver != null) {
            this.unregisterReceiver(netReceiver);
            netReceiver = null;
        }

        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }

        if (packageReceiver != null) {
            this.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Errors during teardown are printed and ignored, so one failing step stops the steps
        // after it without crashing.
        super.onDestroy();
        try {
            unregisterReceiver();
            DownloadManager.getInstance().saveInstance();
            CrmAppContext.getInstance().exitApp();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The order of the fragments.add calls must match the HomeTab indices 0 to 3: the adapter
     * reads fragments through tabs, while tab clicks read fragments.get(tab.index).
     */
    private void initWidget() {
        tabBar = (LinearLayout) findViewById(R.id.home_tab_layout);
        messageFragment = new MessageFragment();
        crmFragment = new CRMFragment();
        officeFragment = new OfficeFragment();
        crmMySelfFragment = new CrmMySelfFragment();
        fragments.add(messageFragment);
        fragments.add(officeFragment);
        fragments.add(crmFragment);
        fragments.add(crmMySelfFragment);
        messageFragment.setActivity(this);
        crmFragment.setActivity(this);
        officeFragment.setActivity(this);
        crmMySelfFragment.setActivity(this);
        // Only the message tab starts selected, so initHomeTab opens the pager on page 0.
        tab_message = new HomeTab(0, R.drawable.tab_customer, R.drawable.tab_customer_p, "消息", messageFragment, true);
        tab_office = new HomeTab(1, R.drawable.tab_office, R.drawable.tab_office_p, "办公", officeFragment, false);
        tab_crm = new HomeTab(2, R.drawable.tab_crm, R.drawable.tab_crm_p, "CRM", crmFragment, false);
        tab_crmMyself = new HomeTab(3, R.drawable.tab_crmmyself, R.drawable.tab_crmmyself_p, "我", crmMySelfFragment, false);
        tabs.add(tab_message);
        tabs.add(tab_office);
        tabs.add(tab_crm);
        tabs.add(tab_crmMyself);
        fragmenetAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager = (CustomViewPager) findViewById(R.id.home_viewpager);
        viewPager.setDisableShuffle(true);
        // A limit of 5 is more than the four pages, so every fragment stays alive while off
        // screen.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setOnPageChangeListener(onPagerChangeListener);
        viewPager.setAdapter(fragmenetAdapter);
        Log.v("性能调试", this.getClass().getSimpleName() + " initHomeTab");
        initHomeTab(tabs);
        Log.v("性能调试", this.getClass().getSimpleName() + " initHomeTab finish");
        // The notice dots are refreshed only after initHomeTab, because setNotice uses the dot
        // view that setView assigns.
        refreshTabMessage();
        refreshTabMyself();

    }

    ViewPager.OnPageChangeListener onPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(final int position) {
            try {

                // Marks only the newly selected page as in the foreground and every other page as
                // in the background.
                for (int i = 0; i < fragments.size(); i++) {
                    CrmBaseFragment f = fragments.get(i);
                    if (i != position) {
                        f.setIsBackground(true);
                    } else {
                        f.setIsBackground(false);
                    }
                }
                CrmBaseFragment fragment = tabs.get(position).fragment;
                fragment.initFragmentActionBar();
                // The CRM page is refreshed 200 ms after it becomes selected, through a Handler
                // created on the thread that runs this listener.
                if (tabs.get(position).fragment instanceof CRMFragment) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((CRMFragment) tabs.get(position).fragment).refreshView();
                        }
                    }, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    @Override
    public boolean handleMessage(Message msg) {
        // Only HomeInitFinish is handled here; returning false lets the handler's own message
        // handling run as well.
        switch (msg.what) {
            case HomeInitFinish:
                SystemLogicHelper.runAppTask(this);
                break;
        }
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
        // Back presses go through exitBy2Click; other keys are passed to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitBy2Click();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The check ends true only if every fragment's onBackClick returns true. After the first
     * false, the short-circuit skips onBackClick on the remaining fragments; for example, if
     * fragment 1 returns false, fragments 2 and 3 are not asked. Only when the check holds does a
     * toast ask for a second press, and a second press within 2000 ms finishes the activity.
     */
    private void exitBy2Click() {
        if (!isExit) {
            boolean tab = true;
            for (CrmBaseFragment fragment : fragments) {
                if (!tab || !fragment.onBackClick()) {
                    tab = false;
                } else {
                    tab = true;
                }
            }
            if (tab) {
                isExit = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                // The Timer runs the reset on its own background thread after 2000 ms.
                Timer tExit = new Timer();
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
        } else {
            finish();
            return;
        }
    }

    /**
     * Each tab gets a view with layout weight 1, so the tabs share the bar's width equally. The
     * tab flagged as selected is highlighted, and the pager moves to its index.
     */
    public void initHomeTab(List<HomeTab> tabs) {
        for (final HomeTab tab : tabs) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.item_home_tab, null);
            TextView tabTitle = (TextView) tabView.findViewById(R.id.home_tab_title);
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.home_tab_icon);
            ImageView imgPoint = (ImageView) tabView.findViewById(R.id.home_tab_count_image);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            tabBar.addView(tabView, params);
            tab.setView(tabView);
            tabIcon.setImageResource(tab.iconResource);
            tabTitle.setText(tab.title);
            // The notice dot starts hidden until setNotice shows it.
            imgPoint.setVisibility(View.GONE);
            if (tab.isSelect) {
                lastTab = tab;
                tab.onSelect();
                viewPager.setCurrentItem(tab.index);
            }
            // A click un-highlights the previous tab, moves the pager, highlights this tab and
            // scrolls its fragment to the top.
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lastTab != null) {
                        lastTab.onUnSelect();
                    }
                    viewPager.setCurrentItem(tab.index);
                    tab.onSelect();
                    lastTab = tab;
                    fragments.get(tab.index).smoothScrollToTop();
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

    @SuppressLint("ResourceAsColor")
    class HomeTab {
        int iconResource;
        int index;
        int selectResource;
        boolean isSelect;
        String title;
        CrmBaseFragment fragment;
        TextView tabTitle;
        ImageView tabImg;
        ImageView notice;
        View tabView;

        public HomeTab(int index, int icon, int selectIcon, String title, CrmBaseFragment fragment, boolean isSelect) {
            this.selectResource = selectIcon;
            this.fragment = fragment;
            this.index = index;
            this.iconResource = icon;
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
            if (tabView != null) {
                tabTitle.setTextColor(getResources().getColor(R.color.blue_crm3));
                tabImg.setImageResource(selectResource);
            }

        }

        public void onUnSelect() {
            if (tabView != null) {
                tabTitle.setTextColor(getResources().getColor(R.color.gray));
                tabImg.setImageResource(iconResource);
            }
        }

        /**
         * Shows the dot for any positive count and hides it for zero or a negative count; the
         * number itself is not displayed.
         */
        public void setNotice(int msgCount) {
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

    /**
     * Maps each pager position to the fragment of the tab at that position; the page count comes
     * from the fragments list, which here is the same size as tabs.
     */
    class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

        List<HomeTab> tabs;

        public HomeFragmentPagerAdapter(FragmentManager fm, List<HomeTab> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    interface NoticeChangeListener {
        public void onNoticeChange();
    }

    @Override
    public void register(IHomePage listener) {
        CrmObjectCache.getInstance().setHomePage(this);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
