/*
 * Runs the customer screen, with four switchable customer lists, a title menu showing a count for
 * each, and an options bar for adding, searching and transferring customers. Title-menu events
 * show one list's layout and reload it with a cleared filter, while other lists are hidden and
 * unregistered from their event bus. Broadcasts refresh lists, counts and titles, and disable
 * flags decide which tabs and titles appear. Business-card adding runs camera photo, compress,
 * upload, recognition on the server, then the handler, then the vCard add screen, using cameraUri
 * and iconUrl to carry state between steps.
 */
package net.quarora.crm.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.basicdata.CountdataEntity;
import net.quarora.crm.data.entity.vcard.VCardInfoEntity;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.data.service.VCardService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.MenuDialog;
import net.quarora.crm.widget.filter.customer.CustomerFilterLabelConditionView;
import net.quarora.crm.widget.filter.flb.FilterLabelButton;
import net.quarora.crm.widget.filter.flb.FilterLabelContainerView;
import net.quarora.crm.widget.filter.flb.FilterLabelOrderView;
import net.quarora.crm.widget.filter.flb.FilterLabelScrollBar;
import net.quarora.crm.widget.filter.flb.FilterLabelTabBar;
import net.quarora.crm.widget.listview.AllCustomerListView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.listview.MyCustomerListView;
import net.quarora.crm.widget.listview.OnDataEmptyListener;
import net.quarora.crm.widget.listview.RelativeCustomerListView;
import net.quarora.crm.widget.listview.SubCustomerListView;
import net.quarora.crm.widget.navigation.NavigationTitleMenu;
import net.quarora.crm.widget.titlemenu.TitleMenuModel;

import rx.functions.Action1;

/**
 * Acts as its own click listener, Handler callback, background-event target and photo/contact
 * listener, so every one of these callbacks runs through methods of this activity.
 */
public class CustomerActivity extends MultiMediaActivity implements View.OnClickListener, Handler.Callback, BasicUIEvent, MultiMediaActivity.OnPhotoListener,
        MultiMediaActivity.OnContactSelectFromPhoneListener {


    /**
     * Message code shared by execute, sethandleMessage and handleMessage, and passed to
     * UICore.eventTask when scanning, so that all three stages take the same switch branch.
     */
    private static final int UI_Event_Scan = 101;
    private static final int UI_Event_Scan_Fake = 102;


    private LinearLayout tab_addCustomer;
    private LinearLayout tab_search;
    private LinearLayout tab_transferCustomer;

    private View alphaView;

    private LinearLayout layout_options;
    RelativeLayout layout_my;
    RelativeLayout layout_sub;
    RelativeLayout layout_related;
    RelativeLayout layout_total;

    ListViewEmptyLayout layout_empty_my;
    ListViewEmptyLayout layout_empty_sub;
    ListViewEmptyLayout layout_empty_related;
    ListViewEmptyLayout layout_empty_total;

    FilterLabelTabBar filter_tabbar;
    FilterLabelContainerView filter_container;
    FilterLabelScrollBar filter_scrollbar;


    FilterLabelButton filter_button_order;
    FilterLabelButton filter_button_screen;

    NavigationTitleMenu navigation;

    /**
     * Shared key given to the filter buttons, filter container, scroll bar and every list, so the
     * filter widgets and the lists all use the same "customer" value.
     */
    String busid = "customer";
    /**
     * Tracks whether the options bar is open, so the right title button can toggle it; it is
     * changed only by setOptionLayout.
     */
    boolean isNavShown = false;

    List<TitleMenuModel> titleModels = new ArrayList<>();
    TitleMenuModel title_my;
    TitleMenuModel title_sub;
    TitleMenuModel title_related;
    TitleMenuModel title_total;




    /**
     * Actions the receiver is registered for; an action reaches onReceive only if it is in this
     * array.
     */
    String[] BroadCastFilter = {"broadcast_customer", "broadcast_refresh_title_customer", "broadcast_refresh_mycustomer", "broadcast_refresh_relatedcustomer"};
    /**
     * Non-null only while registered; registerBroadCast and onDestroy use it as the guard so the
     * receiver is registered once and unregistered once.
     */
    BroadcastReceiver receiver = null;


    //    我负责的客户
    private MyCustomerListView listview_myCustomer;
    //    相关客户
    private RelativeCustomerListView listview_relatedCustomer;
    //    下属客户
    private SubCustomerListView listview_subCustomer;
    //    全部客户
    private AllCustomerListView listview_totalCustomer;

    /**
     * Each title event follows the same pattern: onSelect makes its layout visible and reloads its
     * list, and onNormal hides the layout and unregisters the list from its event bus.
     */
    TitleMenuModel.TitleMenuEvent titleMyEvent = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            // Only this tab's selection also closes the options bar and its dimming overlay.
            setOptionLayout(false);

            layout_my.setVisibility(View.VISIBLE);

            listview_myCustomer.setBusid(busid);
            // The filter is cleared before initData, so switching back to a tab always loads it
            // unfiltered.
            listview_myCustomer.clearFilter();
            listview_myCustomer.initData();
        }

        @Override
        public void onNormal() {
            // Unregistering the event bus stops a hidden list from handling events.
            listview_myCustomer.unregisterEventBus();
            layout_my.setVisibility(View.GONE);
        }
    };
    TitleMenuModel.TitleMenuEvent titleSubEvent = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {


            layout_sub.setVisibility(View.VISIBLE);
            listview_subCustomer.setBusid(busid);
            listview_subCustomer.clearFilter();
            listview_subCustomer.initData();


        }

        @Override
        public void onNormal() {


            listview_subCustomer.unregisterEventBus();
            layout_sub.setVisibility(View.GONE);

        }
    };
    TitleMenuModel.TitleMenuEvent titleRelatedEvent = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            layout_related.setVisibility(View.VISIBLE);

            listview_relatedCustomer.setBusid(busid);
            listview_relatedCustomer.clearFilter();
            listview_relatedCustomer.initData();
        }

        @Override
        public void onNormal() {
            listview_relatedCustomer.unregisterEventBus();
            layout_related.setVisibility(View.GONE);
        }
    };
    TitleMenuModel.TitleMenuEvent titleTotalEvent = new TitleMenuModel.TitleMenuEvent() {
        @Override
        public void onSelect() {
            layout_total.setVisibility(View.VISIBLE);

            listview_totalCustomer.setBusid(busid);
            listview_totalCustomer.clearFilter();
            listview_totalCustomer.initData();
        }

        @Override
        public void onNormal() {
            listview_totalCustomer.unregisterEventBus();
            layout_total.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);

        // The Handler is built on the main thread here, so messages sent through sethandleMessage
        // from any thread are handled in handleMessage on the UI thread.
        handler = new Handler(this);

        initView();
        registerBroadCast(BroadCastFilter);
    }


    @Override
    protected void onDestroy() {
        // The receiver is unregistered and nulled after the superclass teardown, which keeps the
        // receiver == null guard in registerBroadCast consistent.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Builds one receiver for all given actions and does nothing if one already exists, so calling
     * it twice does not double-register.
     */
    private void registerBroadCast(String[] actions) {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();

                        // Action names are matched exactly; getAction returning null throws inside
                        // the try and is caught below.
                        if (action.equals("broadcast_refresh_title_customer")) {
                            refreshTitle();
                        } else if (action.equals("broadcast_customer")) {
                            // taskType defaults to 0 when missing: 100 goes to the my-customer
                            // list, 101 to the related list, 106 to the my-customer info handler,
                            // and any other value only refreshes the counts.
                            int taskType = intent.getIntExtra("taskType", 0);
                            if (taskType == 100) {
                                listview_myCustomer.onTaskCustomer(intent);
                            } else if (taskType == 101) {
                                listview_relatedCustomer.onTaskCustomer(intent);
                            }else if(taskType == 106){
                                listview_myCustomer.onTaskCustomerInfo(intent);
                            }
                            // Counts are recomputed after every list change, so the title totals
                            // follow the lists.
                            refreshTitleStatus();

                        } else if (action.equals("broadcast_refresh_mycustomer")) {
                            listview_myCustomer.refreshList();
                            refreshTitleStatus();
                        } else if (action.equals("broadcast_refresh_relatedcustomer")) {
                            listview_relatedCustomer.refreshList();
                            refreshTitleStatus();
                        }else if(action.equals("broadcast_refresh_title_customer_status")){
                            refreshTitleStatus();
                        }
                    } catch (Exception e) {
                        // Any exception from a list update is printed and dropped, so one bad
                        // broadcast does not stop later ones.
                        e.printStackTrace();
                    }
                }
            };
            // One IntentFilter carries every action, for example all four entries of
            // BroadCastFilter.
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }
            registerReceiver(receiver, filter);

        }
    }

    /**
     * Must run before refreshTitle, because refreshTitle reads the tab views and title models that
     * are created here.
     */
    private void initView() {
        setContentView(R.layout.fragment_customer);
        //==============init view===============
        listview_myCustomer = (MyCustomerListView) findViewById(R.id.customer_list_my);
        listview_subCustomer = (SubCustomerListView) findViewById(R.id.customer_list_branch);
        listview_relatedCustomer = (RelativeCustomerListView) findViewById(R.id.customer_list_related);
        listview_totalCustomer = (AllCustomerListView) findViewById(R.id.customer_list_total);

        alphaView = findViewById(R.id.customer_alphaview);

        layout_options = (LinearLayout) findViewById(R.id.customer_layout_optionbar);
        tab_addCustomer = (LinearLayout) findViewById(R.id.customer_tab_add);
        tab_search = (LinearLayout) findViewById(R.id.customer_tab_search);
        tab_transferCustomer = (LinearLayout) findViewById(R.id.customer_tab_transfer);

        layout_empty_my = (ListViewEmptyLayout) findViewById(R.id.customer_mylayout_empty);
        layout_empty_sub = (ListViewEmptyLayout) findViewById(R.id.customer_sublayout_empty);
        layout_empty_related = (ListViewEmptyLayout) findViewById(R.id.customer_relatedlayout_empty);
        layout_empty_total = (ListViewEmptyLayout) findViewById(R.id.customer_totallayout_empty);

        layout_my = (RelativeLayout) findViewById(R.id.customer_layout_my);
        layout_sub = (RelativeLayout) findViewById(R.id.customer_layout_sub);
        layout_related = (RelativeLayout) findViewById(R.id.customer_layout_related);
        layout_total = (RelativeLayout) findViewById(R.id.customer_layout_total);

        filter_tabbar = (FilterLabelTabBar) findViewById(R.id.customer_list_filtertabbar);
        filter_container = (FilterLabelContainerView) findViewById(R.id.customer_list_filtertabbar_container);
        filter_scrollbar = (FilterLabelScrollBar) findViewById(R.id.customer_list_scrollbar);

        // The tab bar must know its container before buttons are added, because each button's
        // content view is built with the container's context.
        filter_tabbar.setContainerView(filter_container);

        // Two filter buttons are created: an order button flagged with setOrderType(true) and a
        // screening button, each with a blue and a gray icon and its own content view.
        filter_button_order = new FilterLabelButton.Builder(this).setOrderType(true).setText("最近活动").setImage(R.drawable.conditionsearch_blue_sort, R.drawable.conditionsearch_gray_sort).setContentView(new FilterLabelOrderView(filter_container.getContext())).create();
        filter_button_screen = new FilterLabelButton.Builder(this).setText("筛选").setImage(R.drawable.conditionsearch_blue_filter, R.drawable.conditionsearch_gray_filter).setContentView(new CustomerFilterLabelConditionView(filter_container.getContext())).create();

        filter_tabbar.addButton(filter_button_order);
        filter_tabbar.addButton(filter_button_screen);

        // Only the my-customer list gets busid here; the other lists receive it when their title
        // is selected.
        filter_button_order.setBusid(busid);
        filter_button_screen.setBusid(busid);
        filter_container.setBusid(busid);
        filter_scrollbar.setBusid(busid);
        listview_myCustomer.setBusid(busid);

        tab_addCustomer.setOnClickListener(this);
        tab_search.setOnClickListener(this);
        tab_transferCustomer.setOnClickListener(this);

        alphaView.setVisibility(View.GONE);
        layout_options.setVisibility(View.GONE);



        // A non-null disable record means the function is switched off, so the search tab is
        // hidden; with no record it is shown.
        DisablefuncDALEx disable_search = DisablefuncDALEx.get().queryById(DisablefuncDALEx.SearchCust);
        if(disable_search !=null){
            tab_search.setVisibility(View.GONE);
        }else{
            tab_search.setVisibility(View.VISIBLE);
        }
        // Sets only the initial state; refreshTitle decides this tab again with the role check
        // added.
        DisablefuncDALEx disable_tranCust = DisablefuncDALEx.get().queryById(DisablefuncDALEx.TransferCust);
        if (disable_tranCust == null) {
            tab_transferCustomer.setVisibility(View.VISIBLE);
        } else {
            tab_transferCustomer.setVisibility(View.GONE);
        }


        alphaView.setOnClickListener(this);

        // Each list reports three states: onNormal hides the empty layout, onEmpty shows the
        // no-data text, and onFilterEmpty shows the no-search-result text.
        listview_myCustomer.setOnDataEmptyListener(new OnDataEmptyListener() {
            @Override
            public void onNormal() {
                layout_empty_my.setVisibility(View.GONE);
            }

            @Override
            public void onEmpty() {
                layout_empty_my.setVisibility(View.VISIBLE);
                layout_empty_my.setNormalEmpty("暂无客户，请点击右上角菜单添加吧");

            }

            @Override
            public void onFilterEmpty() {
                layout_empty_my.setVisibility(View.VISIBLE);
                layout_empty_my.setSearchEmpty("没搜索到相关数据");

            }
        });
        listview_subCustomer.setOnDataEmptyListener(new OnDataEmptyListener() {
            @Override
            public void onNormal() {
                layout_empty_sub.setVisibility(View.GONE);
            }

            @Override
            public void onEmpty() {
                layout_empty_sub.setVisibility(View.VISIBLE);
                layout_empty_sub.setNormalEmpty("没找到您下属的客户");
            }

            @Override
            public void onFilterEmpty() {
                layout_empty_sub.setVisibility(View.VISIBLE);
                layout_empty_sub.setSearchEmpty("没搜索到相关数据");

            }
        });
        listview_relatedCustomer.setOnDataEmptyListener(new OnDataEmptyListener() {
            @Override
            public void onNormal() {
                layout_empty_related.setVisibility(View.GONE);
            }

            @Override
            public void onEmpty() {
                layout_empty_related.setVisibility(View.VISIBLE);
                layout_empty_related.setNormalEmpty("暂无参与的客户");

            }

            @Override
            public void onFilterEmpty() {
                layout_empty_related.setVisibility(View.VISIBLE);
                layout_empty_related.setSearchEmpty("没搜索到相关数据");

            }
        });
        listview_totalCustomer.setOnDataEmptyListener(new OnDataEmptyListener() {
            @Override
            public void onNormal() {
                layout_empty_total.setVisibility(View.GONE);
            }

            @Override
            public void onEmpty() {
                layout_empty_total.setVisibility(View.VISIBLE);
                layout_empty_total.setNormalEmpty("暂无客户");

            }

            @Override
            public void onFilterEmpty() {
                layout_empty_total.setVisibility(View.VISIBLE);
                layout_empty_total.setSearchEmpty("没搜索到相关数据");
            }
        });
        //        ===============title==================

        title_my = new TitleMenuModel("我负责的客户", 0, 0, true, titleMyEvent);
        // title_my is the only model built with true; the others pass false, and all start with 0,
        // 0, which refreshTitleStatus replaces through setTotal.
        title_sub = new TitleMenuModel("我下属的客户", 0, 0, false, titleSubEvent);
        title_related = new TitleMenuModel("我参与的客户", 0, 0, false, titleRelatedEvent);
        title_total = new TitleMenuModel("全部客户", 0, 0, false, titleTotalEvent);
        // Built after the title models and before refreshTitle, which fills it and installs it.
        navigation = new NavigationTitleMenu(this);

        // Also starts the first count refresh, through refreshTitleStatus.
        refreshTitle();

        setOnPhotoListener(this);
        setOnContactSelectFromPhoneListener(this);
    }

    /**
     * Rebuilds the title menu from the current disable records, so it can run again on broadcast
     * to add or remove the sub and total titles.
     */
    public void refreshTitle() {
        Log.v("性能调试", getClass().getSimpleName() + " refreshTitle");

        boolean disableSub;
        // A non-null record disables the feature; the same test is used for MySubCust and AllCust.
        if (DisablefuncDALEx.get().queryById(DisablefuncDALEx.MySubCust) != null) {
            disableSub = true;
        } else {
            disableSub = false;
        }
        boolean disableAllCust;
        if (DisablefuncDALEx.get().queryById(DisablefuncDALEx.AllCust) != null) {
            disableAllCust = true;
        } else {
            disableAllCust = false;
        }

        // The role comes from the full list of disabled items, so the same records decide both the
        // individual flags and the role.
        String[] disableItemsList = DisablefuncDALEx.get().queryAllDisable();

        DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(disableItemsList);
        // Saler and Factor roles never see the transfer tab, and neither does any role whose
        // TransferCust function is disabled.
        if (role == DisablefuncDALEx.Role.Saler || role == DisablefuncDALEx.Role.Factor
                || DisablefuncDALEx.get().queryById(DisablefuncDALEx.TransferCust) != null) {
            tab_transferCustomer.setVisibility(View.GONE);
        } else {
            tab_transferCustomer.setVisibility(View.VISIBLE);
        }

        // The list is cleared first so repeated refreshes never duplicate titles; my and related
        // are always present, sub and total only when not disabled.
        titleModels.clear();
        titleModels.add(title_my);
        if (!disableSub) {
            titleModels.add(title_sub);
        } else {
            // A disabled title gets onNormal called directly, so its layout is hidden and its
            // event bus released even if it was showing.
            titleSubEvent.onNormal();
        }
        titleModels.add(title_related);
        if (!disableAllCust) {
            titleModels.add(title_total);
        } else {
            titleTotalEvent.onNormal();
        }

        // Items are set before build, and the right button toggles the options bar using the
        // current isNavShown.
        navigation.setItems(titleModels);
        navigation.build();
        navigation.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOptionLayout(!isNavShown);
            }
        });

        setNavigation(navigation);
        // Counts load asynchronously and may arrive after the menu is shown.
        refreshTitleStatus();
        setOnPhotoListener(this);
    }

    /**
     * Counts are read in the background and written to the four title models in onPostExecute on
     * the UI thread.
     */
    public void refreshTitleStatus() {

        new AsyncTask<String, Integer, Integer>() {
            int myCount = 0;
            int relatedCount = 0;
            int subCount = 0;
            int totalCount = 0;

            @Override
            protected Integer doInBackground(String... params) {
                // My and related counts come from local CustomerDALEx queries; sub and total come
                // from the cached count response.
                myCount = CustomerDALEx.get().countMyCustomer();
                relatedCount = CustomerDALEx.get().countRelatedCustomer();

                // A missing cache or missing cust section yields 0 for both sub and total rather
                // than failing.
                CountdataEntity.ResponseParams cache = CrmObjectCache.getInstance().getCountdataResponse();

                subCount = (cache == null || cache.cust == null) ? 0 : cache.cust.mysubcust;
                totalCount = (cache == null || cache.cust == null) ? 0 : cache.cust.commcust;
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Totals are set even for titles removed from the menu, so their models always
                // hold the latest value.
                title_my.setTotal(myCount);
                title_related.setTotal(relatedCount);
                title_sub.setTotal(subCount);
                title_total.setTotal(totalCount);
                super.onPostExecute(result);
            }
        }.execute();


    }

    /**
     * Each branch closes the options bar before acting, so the overlay never stays open behind a
     * new screen or dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_alphaview:
                setOptionLayout(false);
                break;
            case R.id.customer_tab_search:
                setOptionLayout(false);
                startActivity(new Intent(this, CustomerSearchOnlineActivity.class));
                break;
            case R.id.customer_tab_transfer:
                setOptionLayout(false);
                startActivity(new Intent(this, CustomerTransferSelectActivity.class));
                break;
            case R.id.customer_tab_add:
                setOptionLayout(false);
                showPickMenu();
                break;
        }
    }

    /**
     * Background step of card scanning: it compresses the photo, uploads it, looks up its server
     * URL and asks VCardService to recognise it, then passes UI work on through runOnUiThread and
     * the handler.
     */
    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case UI_Event_Scan:
                String uris = (String) obj;
                // A random UUID names the compressed file, so repeated scans get different file
                // names.
                String compress_name = UUID.randomUUID().toString();
                FileDALEx fileDalex = null;
                try {
                    // Compression failure shows an error and returns before any upload, so
                    // fileDalex is non-null below.
                    fileDalex = PhotoUtils.makeCompressFile(uris, compress_name, 40);
                } catch (Exception e) {
                    e.printStackTrace();
                    onToastErrorMsg("压缩图片失败");
                    return;
                }
                // 上传文件
                String upload = new FileService().uploadFile(fileDalex.getFileid());
                // Only the exact string "200" counts as success. iconUrl is set before the message
                // is sent, so the vCard screen launched in handleMessage receives it.
                if ("200".equals(upload)) {
                    // 获取在服务器端保存的url
                    iconUrl = FileDALEx.get().queryById(fileDalex.getFileid()).getUrl();
                    // 开始名片扫描
                    String result = new VCardService().vcardInfo(iconUrl);
                    // The raw result string is handed to the UI thread; it is parsed in
                    // handleMessage.
                    sethandleMessage(UI_Event_Scan, result);
                } else {
                    // The failure toast is posted to the UI thread instead of shown here directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onToast("亲，网络似乎出现异常，请稍后再试");
                        }
                    });
                }
                break;
        }
    }


    /*
     * UI处理
     */
    private Handler handler;
    /**
     * Last camera photo URI, saved in onCamera so the retry dialog can rerun recognition on the
     * same image.
     */
    String cameraUri;

    /**
     * Does nothing before onCreate has created the handler.
     */
    public void sethandleMessage(int what, Object obj) {
        if (handler != null) {
            // Message.obtain reuses pooled messages and binds the message to the handler.
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }

    /**
     * Parses the recognition result on the UI thread: success opens the vCard add screen, and both
     * timeout and error offer a retry.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case UI_Event_Scan:
                final String result = (String) message.obj;
                new VCardInfoEntity().handleResponse(result, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onTimeout() {
                        showRetryDialog();
                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity response) {
                        VCardInfoEntity responseEntity = (VCardInfoEntity) response;
                        // The card image URL and the parsed card parameters are passed as extras
                        // "icon" and "vcard".
                        Intent i = new Intent(CustomerActivity.this, CustomerVCardAddAddActivity.class);
                        i.putExtra("icon", iconUrl);
                        i.putExtra("vcard", responseEntity.response_params);
                        startActivity(i);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        showRetryDialog();
                    }
                });
                break;
            default:
                break;
        }
        // Returning false lets Handler also call its own handleMessage after this one.
        return false;
    }

    /**
     * Lets the user cancel or rerun the whole scan task on cameraUri without taking a new photo.
     */
    public void showRetryDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("名片上传失败");
        dialog.setCancelText("取消");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        dialog.setConfirmText("重新上传");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // Restarts the same background task as onCamera, with the same message text and
                // the stored URI.
                UICore.eventTask(CustomerActivity.this, CustomerActivity.this, UI_Event_Scan, "名片正在识别中……", cameraUri);
            }
        });
        dialog.show();
    }

    /**
     * Keeps isNavShown, the dimming overlay and the options bar in step; the overlay's click
     * handler closes the bar.
     */
    public void setOptionLayout(boolean isShow) {
        if (isShow) {
            isNavShown = true;
            alphaView.setVisibility(View.VISIBLE);
            layout_options.setVisibility(View.VISIBLE);
        } else {
            isNavShown = false;
            alphaView.setVisibility(View.GONE);
            layout_options.setVisibility(View.GONE);
        }
    }

    /**
     * Offers three add methods by index: 0 manual entry, 1 card scan, 2 phone contacts.
     */
    protected void showPickMenu() {
        // The dialog uses a light-theme wrapper context rather than the activity's own theme.
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        String[] choices = {"手动输入", "名片扫描", "手机通讯录"};
        MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle("新增客户").setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        addByNormal();
                        break;
                    case 1:
                        addByScan();
                        break;
                    case 2:
                        // From API 23 contacts and storage need runtime permission; below that
                        // they are granted at install, so the picker opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            RxPermissions.getInstance(CustomerActivity.this)
                                    .request(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe(new Action1<Boolean>() {
                                        @Override
                                        public void call(Boolean aBoolean) {
                                            // The contact picker opens only when the combined
                                            // permission result is true; otherwise nothing
                                            // happens.
                                            if (aBoolean) {
                                                addByLocalContact();
                                            }
                                        }
                                    });
                        } else {
                            addByLocalContact();
                        }
                        break;
                }
            }
        }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    protected void addByScan() {

        // The resulting photo is delivered to onCamera, which starts recognition.
        cameraPhoto(false);
    }

    protected void addByNormal() {
        Intent i = new Intent(this, CustomerAddActivity.class);
        startActivity(i);
    }

    protected void addByLocalContact(){
        Intent intent = new Intent(this,ContactSelectFromPhoneActivity.class);
        startActivity(intent);
    }

    //    OnPhotoListener
    @Override
    public void onCropCamera(Bitmap bitmap, FileDALEx fileDALEx) {

    }

    /**
     * This callback, like onCropCamera, onSelectedAlbum and the two contact callbacks, is required
     * by the listener interfaces and left empty.
     */
    @Override
    public void onCropAlbum(Bitmap bitmap, FileDALEx fileDALEx) {

    }

    @Override
    public void onSelectedAlbum(String[] ids, String[] uris) {

    }

    /**
     * Entry point of card scanning after a photo is taken.
     */
    @Override
    public void onCamera(String pic_name, String uri) {
        // Stored before starting the task so that a later retry uses this photo.
        this.cameraUri = uri;
        UICore.eventTask(this, this, UI_Event_Scan, "名片正在识别中……", uri);

    }


    /**
     * Server URL of the uploaded card image, written in execute and read when the vCard screen is
     * launched.
     */
    String iconUrl;

    @Override
    public void onSelectedContactSuccess(Uri uri) {

    }

    @Override
    public void onSelectedContactFailed() {

    }
}
