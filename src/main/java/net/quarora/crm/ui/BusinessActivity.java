/*
 * Hosts the business-opportunity screen: one activity that swaps between up to six list views
 * (mine, subordinates', followed, public, reported, all) through a title navigation menu, with a
 * filter tab bar and a dimmed pop-up option bar for creating, transferring or browsing related
 * records. onCreate inflates the layout, wires every list to its empty-state layout and then
 * builds the title menu; a broadcast receiver registered right after lets other screens ask for a
 * single list or the title counts to be reloaded. Each title entry carries an event pair: onSelect
 * shows and loads its list, onNormal hides it and unregisters its event bus. The isNavShown flag
 * mirrors the option bar's visibility and is read by the title events, the right title button and
 * onBackClick.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.entity.basicdata.CountdataEntity;
import net.quarora.crm.widget.filter.business.BusinessFilterLabelConditionView;
import net.quarora.crm.widget.filter.flb.FilterLabelButton;
import net.quarora.crm.widget.filter.flb.FilterLabelContainerView;
import net.quarora.crm.widget.filter.flb.FilterLabelOrderView;
import net.quarora.crm.widget.filter.flb.FilterLabelScrollBar;
import net.quarora.crm.widget.filter.flb.FilterLabelTabBar;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.listview.OnDataEmptyListener;
import net.quarora.crm.widget.listview.business.AbandonBusinessListView;
import net.quarora.crm.widget.listview.business.AllBusinessListView;
import net.quarora.crm.widget.listview.business.BusinessReportListView;
import net.quarora.crm.widget.listview.business.ConcernBusinessListView;
import net.quarora.crm.widget.listview.business.MyBusinessListView;
import net.quarora.crm.widget.listview.business.SubBusinessListView;
import net.quarora.crm.widget.navigation.NavigationTitleMenu;
import net.quarora.crm.widget.titlemenu.TitleMenuModel;

public class BusinessActivity extends MultiMediaActivity implements View.OnClickListener{

    /**
     * Single key handed to the filter buttons, filter container, scroll bar and every list view,
     * so they all share the same key.
     */
    private String busid = "business";

    /**
     * Dimmed overlay shown behind the option bar; tapping it closes the bar.
     */
    private View alphaView;
    private LinearLayout layout_options;

    private MyBusinessListView listview_myBusiness;
    private SubBusinessListView listview_subBusiness;
    private ConcernBusinessListView listview_concernBusiness;
    private AbandonBusinessListView listview_publicBusiness;
    private BusinessReportListView listview_reportBusiness;
    private AllBusinessListView listview_allBusiness;

    ListViewEmptyLayout layout_empty_my;
    ListViewEmptyLayout layout_empty_sub;
    ListViewEmptyLayout layout_empty_public;
    ListViewEmptyLayout layout_empty_concern;
    ListViewEmptyLayout layout_empty_report;
    ListViewEmptyLayout layout_empty_all;

    LinearLayout btn_addbusiness;
    LinearLayout btn_contact;
    LinearLayout btn_transfer;
    LinearLayout btn_competitor;

    RelativeLayout layout_my;
    RelativeLayout layout_sub;
    RelativeLayout layout_concern;
    RelativeLayout layout_public;
    RelativeLayout layout_report;
    RelativeLayout layout_all;

    FilterLabelTabBar filter_tabbar;
    FilterLabelContainerView filter_container;
    FilterLabelScrollBar filter_scrollbar;

    FilterLabelButton filter_button_order;
    FilterLabelButton filter_button_screen;

    /**
     * True exactly while alphaView and layout_options are visible; only setOptionLayout changes
     * it, so every toggle must go through that method.
     */
    boolean isNavShown = false;

    /**
     * Title entries are created lazily in refreshTitleStatus and then reused, so later refreshes
     * only update their totals and unread counts.
     */
    TitleMenuModel title_my, title_sub, title_cons, title_report, title_public, title_all;

    /**
     * Ordered list of the entries currently offered in the title menu; refreshTitle rebuilds it
     * from scratch each time.
     */
    List<TitleMenuModel> titleModels = new ArrayList<TitleMenuModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before the receiver is registered, because every broadcast handler
        // dereferences list views that initView looks up.
        initView();
        registerBroadCast(BroadCastFilter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded and nulled so the receiver is unregistered at most once and a second teardown
        // does not throw.
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }


    /**
     * Actions the receiver listens for; each maps to one reload in onReceive. This field
     * initializer has already run when onCreate reads it.
     */
    String[] BroadCastFilter = {
            "broadcast_refresh_business_sub",
            "broadcast_refresh_mybusiness",
            "broadcast_refresh_concern",
            "broadcast_refresh_business_abandon",
            "broadcast_refresh_business_report",
            "broadcast_refresh_title_business",
            "broadcast_refresh_title_business_status"
    };

    BroadcastReceiver receiver = null;
    /**
     * Registers one receiver for all given actions; the null check keeps a repeated call from
     * registering a second receiver.
     */
    private void registerBroadCast(String[] actions){
        if(receiver == null){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any exception from a handler is printed and swallowed, so a failed reload or
                    // an intent without an action cannot crash the activity.
                    try{
                        String action = intent.getAction();
                        // Plain if rather than else-if: a title refresh is checked first and its
                        // action then falls through the chain below without matching anything
                        // else.
                        if(action.equals("broadcast_refresh_title_business"))
                            refreshTitle();
                        // Most lists reload through refreshList, while the public and subordinate
                        // lists restart their load with startTask instead.
                        if(action.equals("broadcast_refresh_mybusiness"))
                            listview_myBusiness.refreshList();
                        else if(action.equals("broadcast_refresh_business_abandon"))
                            listview_publicBusiness.startTask();
                        else if(action.equals("broadcast_refresh_business_report"))
                            listview_reportBusiness.refreshList();
                        else if(action.equals("broadcast_refresh_concern"))
                            listview_concernBusiness.refreshList();
                        else if(action.equals("broadcast_refresh_business_sub"))
                            listview_subBusiness.startTask();
                        else if(action.equals("broadcast_refresh_title_business_status")){
                            // Updates only the totals on the existing title entries, without
                            // rebuilding the navigation menu as refreshTitle does.
                            refreshTitleStatus();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            for(int i = 0; i < actions.length; i ++)
                filter.addAction(actions[i]);
            registerReceiver(receiver, filter);
        }
    }

    private void initView(){
        System.out.println("------------------ BusinessFragment onCreataView -------------------");

        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.fragment_business);

        alphaView = findViewById(R.id.business_alphaview);
        layout_options = (LinearLayout) findViewById(R.id.business_layout_optionbar);

        listview_myBusiness = (MyBusinessListView) findViewById(R.id.business_list_my);
        listview_subBusiness = (SubBusinessListView) findViewById(R.id.business_list_sub);
        listview_concernBusiness = (ConcernBusinessListView)findViewById(R.id.business_list_concern);
        listview_publicBusiness = (AbandonBusinessListView)findViewById(R.id.business_list_public);
        listview_reportBusiness = (BusinessReportListView)findViewById(R.id.business_list_report);
        listview_allBusiness = (AllBusinessListView)findViewById(R.id.business_list_all);

        layout_empty_my = (ListViewEmptyLayout)findViewById(R.id.business_mylayout_empty);
        layout_empty_sub = (ListViewEmptyLayout)findViewById(R.id.business_sublayout_empty);
        layout_empty_public = (ListViewEmptyLayout)findViewById(R.id.business_publiclayout_empty);
        layout_empty_concern = (ListViewEmptyLayout)findViewById(R.id.business_concernlayout_empty);
        layout_empty_report = (ListViewEmptyLayout)findViewById(R.id.business_reportlayout_empty);
        layout_empty_all = (ListViewEmptyLayout)findViewById(R.id.business_alllayout_empty);

        layout_sub = (RelativeLayout) findViewById(R.id.business_layout_sub);
        layout_my = (RelativeLayout)findViewById(R.id.business_layout_my);
        layout_concern = (RelativeLayout)findViewById(R.id.business_layout_concern);
        layout_public = (RelativeLayout)findViewById(R.id.business_layout_public);
        layout_report = (RelativeLayout)findViewById(R.id.business_layout_report);
        layout_all = (RelativeLayout)findViewById(R.id.business_layout_all);

        btn_addbusiness = (LinearLayout)findViewById(R.id.business_tab_addbusiness);
        btn_contact = (LinearLayout)findViewById(R.id.business_tab_contact);
        btn_transfer = (LinearLayout)findViewById(R.id.business_tab_transferbusiness);
        btn_competitor = (LinearLayout)findViewById(R.id.business_tab_competitor);

        filter_tabbar = (FilterLabelTabBar) findViewById(R.id.business_list_filtertabbar);
        filter_container = (FilterLabelContainerView)findViewById(R.id.business_list_filtertabbar_container);
        filter_scrollbar = (FilterLabelScrollBar)findViewById(R.id.business_list_scrollbar);
        // The tab bar gets its container before buttons are added, and both button content views
        // are built with the container's context so they can be shown inside it.
        filter_tabbar.setContainerView(filter_container);

        // Order button, created with setOrderType(true) and separate blue and gray images.
        filter_button_order = new FilterLabelButton.Builder(this).setOrderType(true).setText("最近活动")
                .setImage(R.drawable.conditionsearch_blue_sort, R.drawable.conditionsearch_gray_sort)
                .setContentView(new FilterLabelOrderView(filter_container.getContext())).create();
        // Screening button; its content view is the business-specific condition view.
        filter_button_screen = new FilterLabelButton.Builder(this).setText("筛选")
                .setImage(R.drawable.conditionsearch_blue_filter, R.drawable.conditionsearch_gray_filter)
                .setContentView(new BusinessFilterLabelConditionView(filter_container.getContext())).create();

        filter_tabbar.addButton(filter_button_order);
        filter_tabbar.addButton(filter_button_screen);

        // Every filter widget gets the same busid.
        filter_button_order.setBusid(busid);
        filter_button_screen.setBusid(busid);
        filter_container.setBusid(busid);
        filter_scrollbar.setBusid(busid);

        // Only this list gets its busid here; the others receive it the first time their title
        // entry is selected.
        listview_myBusiness.setBusid(busid);
        // Each list reports three states to its own empty layout: onNormal hides it, onEmpty shows
        // the normal empty message, onFilterEmpty shows the search-empty message. The same pattern
        // repeats for all six lists.
        listview_myBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
            @Override
            public void onNormal() {
                layout_empty_my.setVisibility(View.GONE);
            }
            @Override
            public void onEmpty() {
                layout_empty_my.setVisibility(View.VISIBLE);
                layout_empty_my.setNormalEmpty("暂无商机，请点击右上角菜单添加吧");
            }
            @Override
            public void onFilterEmpty() {
                layout_empty_my.setVisibility(View.VISIBLE);
                layout_empty_my.setSearchEmpty("没搜索到相关数据");

            }
        });

        listview_subBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
            @Override
            public void onNormal() {
                layout_empty_sub.setVisibility(View.GONE);
            }
            @Override
            public void onEmpty() {
                layout_empty_sub.setVisibility(View.VISIBLE);
                layout_empty_sub.setNormalEmpty("没找到您下属的商机");
            }
            @Override
            public void onFilterEmpty() {
                layout_empty_sub.setVisibility(View.VISIBLE);
                layout_empty_sub.setSearchEmpty("没搜索到相关数据");

            }

        });
        listview_concernBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
            @Override
            public void onNormal() {
                layout_empty_concern.setVisibility(View.GONE);
            }
            @Override
            public void onEmpty() {
                layout_empty_concern.setVisibility(View.VISIBLE);
                layout_empty_concern.setNormalEmpty("没找到您关注的商机");
            }
            @Override
            public void onFilterEmpty() {
                layout_empty_concern.setVisibility(View.VISIBLE);
                layout_empty_concern.setSearchEmpty("没搜索到相关数据");

            }
        });
        listview_publicBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
            @Override
            public void onNormal() {
                layout_empty_public.setVisibility(View.GONE);
            }
            @Override
            public void onEmpty() {
                layout_empty_public.setVisibility(View.VISIBLE);
                layout_empty_public.setNormalEmpty("没找到公共商机");
            }
            @Override
            public void onFilterEmpty() {
                layout_empty_public.setVisibility(View.VISIBLE);
                layout_empty_public.setSearchEmpty("没搜索到相关数据");
            }
        });
        listview_reportBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
            @Override
            public void onNormal() {
                layout_empty_report.setVisibility(View.GONE);
            }
            @Override
            public void onEmpty() {
                layout_empty_report.setVisibility(View.VISIBLE);
                layout_empty_report.setNormalEmpty("没找到已报备的商机");
            }
            @Override
            public void onFilterEmpty() {
                layout_empty_report.setVisibility(View.VISIBLE);
                layout_empty_report.setSearchEmpty("没搜索到相关数据");
            }
        });
        listview_allBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
            @Override
            public void onNormal() {
                layout_empty_all.setVisibility(View.GONE);
            }
            @Override
            public void onEmpty() {
                layout_empty_all.setVisibility(View.VISIBLE);
                layout_empty_all.setNormalEmpty("没找到全部商机");
            }
            @Override
            public void onFilterEmpty() {
                layout_empty_all.setVisibility(View.VISIBLE);
                layout_empty_all.setSearchEmpty("没搜索到相关数据");
            }
        });

        // The option bar starts hidden, matching the initial false value of isNavShown.
        alphaView.setVisibility(View.GONE);
        layout_options.setVisibility(View.GONE);
        // The activity handles clicks for the overlay and all four option buttons in onClick.
        alphaView.setOnClickListener(this);
        btn_addbusiness.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
        btn_transfer.setOnClickListener(this);
        btn_competitor.setOnClickListener(this);


        // Builds the title menu last, after all views it refers to are looked up.
        refreshTitle();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Every option button also closes the option bar, so returning from
        // the started screen shows the plain list.
        switch(v.getId()){
            case R.id.business_alphaview:
                setOptionLayout(false);
                break;
            case R.id.business_tab_contact:
                Intent intent = new Intent();
                intent.setClass(this,BizAllContactListActivity.class);
                // Opens the contact list with a from marker and an empty id.
                intent.putExtra("from", "From_Business");
                intent.putExtra("id","");
                startActivity(intent);

                setOptionLayout(false);
                break;
            case R.id.business_tab_competitor:
                setOptionLayout(false);
                Intent devIn = new Intent(BusinessActivity.this, DevelopActivity.class);
                startActivity(devIn);
                break;
            case R.id.business_tab_transferbusiness:

                Intent in = new Intent();
                in.setClass(this, BusinessTransferSelectActivity.class);
                startActivity(in);

                setOptionLayout(false);
                break;
            case R.id.business_tab_addbusiness:
                Intent i = new Intent();
                i.setClass(BusinessActivity.this, BusinessAddActivity.class);
                startActivity(i);
                setOptionLayout(false);
                break;

        }
    }

    /**
     * Rebuilds the title menu from current permissions. Disable records are read by id: a present
     * TransferOppor record hides the transfer button, a missing MySubOppor record keeps the
     * subordinates entry, and only the BusinessManager role adds the all entry. A new
     * NavigationTitleMenu is built on every call.
     */
    public void refreshTitle(){
        Log.v("性能调试",getClass().getSimpleName() + " refreshTitle");
        DisablefuncDALEx dis_MySubOppor = DisablefuncDALEx.get().queryById(DisablefuncDALEx.MySubOppor);
        DisablefuncDALEx dis_TransferOppor = DisablefuncDALEx.get().queryById(DisablefuncDALEx.TransferOppor);
        // The role is derived from the full list of disable records.
        DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());

        if(dis_TransferOppor != null)
            btn_transfer.setVisibility(View.GONE);
        else
            btn_transfer.setVisibility(View.VISIBLE);
        // Must run before titleModels is filled: it creates the entries on first use, so adding
        // them earlier would put nulls into the menu.
        refreshTitleStatus();
        // Cleared first so repeated refreshes do not append duplicate entries. Example: with no
        // MySubOppor record and a non-manager role the order is my, sub, concern, report, public,
        // five entries in all.
        titleModels.clear();
        titleModels.add(title_my);
        if(dis_MySubOppor == null)
            titleModels.add(title_sub);
        titleModels.add(title_cons);
        titleModels.add(title_report);
        titleModels.add(title_public);
        if(role == DisablefuncDALEx.Role.BusinessManager){
            titleModels.add(title_all);
        }
        NavigationTitleMenu navigation = new NavigationTitleMenu(this);
        navigation.setItems(titleModels);
        navigation.build();
        // The right title button toggles the option bar by negating the current isNavShown value.
        navigation.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOptionLayout(!BusinessActivity.this.isNavShown);
            }
        });
        setNavigation(navigation);
    }

    /**
     * Creates the six title entries if missing and sets their totals. My, concern and report
     * totals are counted through BusinessDALEx; sub, public and all come from the cached count
     * response and fall back to 0 when the cache or its oppor part is null.
     */
    private void refreshTitleStatus(){
        BusinessDALEx dao = BusinessDALEx.get();
        CountdataEntity.ResponseParams cache = CrmObjectCache.getInstance().getCountdataResponse();
        int total_my, total_sub, total_concern, total_public, total_report, total_all;
        total_my = dao.queryMyBusinessTotal();
        total_sub = cache != null && cache.oppor != null ? cache.oppor.mysuboppor : 0;
        total_concern = dao.queryConcernTotal();
        total_public = cache != null && cache.oppor != null ? cache.oppor.commoppor : 0;
        total_report = dao.queryReportBusinessTotal();
        total_all = cache != null && cache.oppor != null ? cache.oppor.alloppor : 0;

        // Unread counts are all zero here and are written only to the my, concern and report
        // entries.
        int unread_my = 0;
        int unread_sub = 0;
        int unread_concern = 0;
        int unread_public = 0;
        int unread_report = 0;
        int unread_all = 0;

        if(title_my == null){
            // Only the my entry is created with the boolean flag true; the others pass false.
            title_my = new TitleMenuModel("我负责的商机", unread_my, total_my, true, titleMyEvent);
        }
        if(title_sub == null){
            title_sub = new TitleMenuModel("我下属的商机", unread_sub, total_sub, false, titleSubEvent);
        }
        if(title_cons == null){
            title_cons = new TitleMenuModel("我关注的商机", unread_concern, total_concern, false, titleConcernEvent);
        }
        if(title_public == null){
            title_public = new TitleMenuModel("公共商机", unread_public, total_public, false, titlePublicEvent);
        }
        if(title_report == null){
            title_report = new TitleMenuModel("已报备的商机", unread_report, total_report, false, titleReportEvent);
        }
        if(title_all == null){
            title_all = new TitleMenuModel("全部商机", unread_all, total_all, false, titleAllEvent);
        }

        // Totals are reapplied each call because the entries are kept after their first creation.
        title_my.setTotal(total_my);
        title_sub.setTotal(total_sub);
        title_cons.setTotal(total_concern);
        title_public.setTotal(total_public);
        title_report.setTotal(total_report);
        title_all.setTotal(total_all);

        title_my.setUnread(unread_my);
        title_cons.setUnread(unread_concern);
        title_report.setUnread(unread_report);
    }



    /**
     * Event pair for the my entry; all six pairs follow the same pattern.
     */
    TitleMenuModel.TitleMenuEvent titleMyEvent =new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            // Closes the option bar first so it does not stay over the newly shown list.
            if(BusinessActivity.this.isNavShown)
                setOptionLayout(false);
            layout_my.setVisibility(View.VISIBLE);

            // Sets busid, clears any previous filter and then loads, so each selection starts from
            // the unfiltered list.
            listview_myBusiness.setBusid(busid);
            listview_myBusiness.clearFilter();
            listview_myBusiness.initData();
        }

        @Override
        public void onNormal() {
            // Unregisters the list's event bus as its layout is hidden, so a list that is not
            // shown stops listening.
            listview_myBusiness.unregisterEventBus();
            layout_my.setVisibility(View.GONE);

        }
    };
    TitleMenuModel.TitleMenuEvent titleSubEvent = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            if(BusinessActivity.this.isNavShown)
                setOptionLayout(false);
            layout_sub.setVisibility(View.VISIBLE);

            listview_subBusiness.setBusid(busid);
            listview_subBusiness.clearFilter();
            listview_subBusiness.initData();
        }

        @Override
        public void onNormal() {
            listview_subBusiness.unregisterEventBus();
            layout_sub.setVisibility(View.GONE);

        }
    };
    TitleMenuModel.TitleMenuEvent titlePublicEvent = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            if(BusinessActivity.this.isNavShown)
                setOptionLayout(false);
            layout_public.setVisibility(View.VISIBLE);

            listview_publicBusiness.setBusid(busid);
            listview_publicBusiness.clearFilter();
            listview_publicBusiness.initData();
        }

        @Override
        public void onNormal() {

            listview_publicBusiness.unregisterEventBus();
            layout_public.setVisibility(View.GONE);

        }
    };
    TitleMenuModel.TitleMenuEvent titleReportEvent =new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            if(BusinessActivity.this.isNavShown)
                setOptionLayout(false);
            layout_report.setVisibility(View.VISIBLE);

            listview_reportBusiness.setBusid(busid);
            listview_reportBusiness.clearFilter();
            listview_reportBusiness.initData();
        }

        @Override
        public void onNormal() {
            listview_reportBusiness.unregisterEventBus();
            layout_report.setVisibility(View.GONE);
        }
    };
    TitleMenuModel.TitleMenuEvent titleConcernEvent = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            if(BusinessActivity.this.isNavShown)
                setOptionLayout(false);
            layout_concern.setVisibility(View.VISIBLE);

            listview_concernBusiness.setBusid(busid);
            listview_concernBusiness.clearFilter();
            listview_concernBusiness.initData();
        }

        @Override
        public void onNormal() {
            listview_concernBusiness.unregisterEventBus();
            layout_concern.setVisibility(View.GONE);
        }
    };
    TitleMenuModel.TitleMenuEvent titleAllEvent = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            if(BusinessActivity.this.isNavShown)
                setOptionLayout(false);
            layout_all.setVisibility(View.VISIBLE);

            listview_allBusiness.setBusid(busid);
            listview_allBusiness.clearFilter();
            listview_allBusiness.initData();
        }

        @Override
        public void onNormal() {
            listview_allBusiness.unregisterEventBus();
            layout_all.setVisibility(View.GONE);
        }
    };

    /**
     * Keeps isNavShown, the overlay and the option bar in step; both branches set all three
     * together.
     */
    public void setOptionLayout(boolean isShow){
        if(isShow){
            isNavShown = true;
            alphaView.setVisibility(View.VISIBLE);
            layout_options.setVisibility(View.VISIBLE);
        }
        else{
            isNavShown = false;
            alphaView.setVisibility(View.GONE);
            layout_options.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false after closing an open option bar and true when nothing was open, so the first
     * back press only closes the bar.
     */
    public boolean onBackClick() {
        if (isNavShown){
            setOptionLayout(false);
            return false;
        }
        else
            return true;
    }
}
