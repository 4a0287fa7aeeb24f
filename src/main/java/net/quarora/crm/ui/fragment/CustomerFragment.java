/*
 * Shows the customer lists in four views, all bound to the "customer" business id: my customers,
 * subordinates', related and all. Each view is a TitleMenuModel whose TitleMenuEvent shows and
 * reloads its list when selected and hides it when deselected, and refreshTitle rebuilds that menu
 * from the disable-function records. Broadcasts refresh individual lists and the count badges, and
 * refreshTitleStatus computes those counts off the main thread and applies them on it. Adding by
 * card scan runs from the camera callback through UICore.eventTask into execute (compress, upload,
 * recognise), then through the handler into handleMessage, which opens the add-from-card screen.
 */
package net.quarora.crm.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import net.quarora.crm.ui.CustomerAddActivity;
import net.quarora.crm.ui.CustomerSearchOnlineActivity;
import net.quarora.crm.ui.CustomerTransferSelectActivity;
import net.quarora.crm.ui.CustomerVCardAddAddActivity;
import net.quarora.crm.ui.MultiMediaActivity;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.CustomerSegment;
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
import net.quarora.crm.widget.titlemenu.ITitleMenuModel;
import net.quarora.crm.widget.titlemenu.TitleMenuEvent;
import net.quarora.crm.widget.titlemenu.TitleMenuModel;

public class CustomerFragment extends CrmBaseFragment implements View.OnClickListener, Handler.Callback, BasicUIEvent, MultiMediaActivity.OnPhotoListener {

    /**
     * The same id is handed to every filter widget and every list view so they work against one
     * business key, and each onSelect handler sets it on its list again before reloading.
     */
    String busid = "customer";
    /**
     * Used twice: as the UICore event code that reaches execute, and as the handler message what
     * that reaches handleMessage.
     */
    private final static int UI_Event_Scan = 101;

    private MyCustomerListView listview_myCustomer;
    private SubCustomerListView listview_subCustomer;
    private RelativeCustomerListView listview_relatedCustomer;
    private AllCustomerListView listview_totalCustomer;
    private View alphaView;
    private LinearLayout layout_options;
    private LinearLayout tab_addCustomer;
    private LinearLayout tab_search;
    private LinearLayout tab_transferCustomer;
    private ImageView actionBar_img_right;

    FilterLabelTabBar filter_tabbar;
    FilterLabelButton filter_button_order;
    FilterLabelButton filter_button_screen;
    FilterLabelContainerView filter_container;
    FilterLabelScrollBar filter_scrollbar;

    ListViewEmptyLayout layout_empty_my;
    ListViewEmptyLayout layout_empty_sub;
    ListViewEmptyLayout layout_empty_related;
    ListViewEmptyLayout layout_empty_total;
    RelativeLayout layout_my;
    RelativeLayout layout_sub;
    RelativeLayout layout_related;
    RelativeLayout layout_total;

    TitleMenuModel title_my;
    TitleMenuModel title_sub;
    TitleMenuModel title_related;
    TitleMenuModel title_total;

    /**
     * Registers the actions that onBroadCast dispatches on. onBroadCast uses the list views, which
     * exist only after onCreateView, and its try/catch prints and drops any exception that is
     * thrown.
     */
    public CustomerFragment() {
        super();
        registerBroadCast(new String[]{"broadcast_customer",
                "broadcast_refresh_title_customer",
                "broadcast_refresh_title_customer_status",
                "broadcast_refresh_mycustomer",
                "broadcast_refresh_relatedcustomer"});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler calls back into handleMessage. sethandleMessage does nothing while this is
        // null, so anything posted before onCreate is dropped.
        handler = new Handler(this);
    }

    /**
     * Tracks whether the option bar and its overlay are visible. Only setOptionLayout writes it;
     * the right action bar button and onBackClick read it.
     */
    boolean isNavShown = false;
    /**
     * Cleared and refilled on every refreshTitle, in the order my, sub (unless disabled), related,
     * total (unless disabled).
     */
    List<ITitleMenuModel> titleModels = new ArrayList<ITitleMenuModel>();
    /**
     * In each event pair, onSelect shows that list's layout, clears its filter and reloads it from
     * scratch, and onNormal undoes it. Only the my-customers event also closes the option bar on
     * select.
     */
    TitleMenuEvent titleMyEvent = new TitleMenuEvent() {
        public void onSelect() {
            setOptionLayout(false);
            layout_my.setVisibility(View.VISIBLE);
            listview_myCustomer.setBusid(busid);
            listview_myCustomer.clearFilter();
            listview_myCustomer.initData();
        }

        public void onNormal() {
            // The bus is unregistered before the layout is hidden, so a deselected list stops
            // receiving bus events while it is out of view.
            listview_myCustomer.unregisterEventBus();
            layout_my.setVisibility(View.GONE);
        }
    };
    TitleMenuEvent titleSubEvent = new TitleMenuEvent() {
        public void onSelect() {
            layout_sub.setVisibility(View.VISIBLE);
            listview_subCustomer.setBusid(busid);
            listview_subCustomer.clearFilter();
            listview_subCustomer.initData();
        }

        public void onNormal() {
            listview_subCustomer.unregisterEventBus();
            layout_sub.setVisibility(View.GONE);
        }
    };
    TitleMenuEvent titleRelatedEvent = new TitleMenuEvent() {
        public void onSelect() {
            layout_related.setVisibility(View.VISIBLE);
            listview_relatedCustomer.setBusid(busid);
            listview_relatedCustomer.clearFilter();
            listview_relatedCustomer.initData();
        }

        public void onNormal() {
            listview_relatedCustomer.unregisterEventBus();
            layout_related.setVisibility(View.GONE);
        }
    };
    TitleMenuEvent titleTotalEvent = new TitleMenuEvent() {
        public void onSelect() {
            layout_total.setVisibility(View.VISIBLE);
            listview_totalCustomer.setBusid(busid);
            listview_totalCustomer.clearFilter();
            listview_totalCustomer.initData();
        }

        public void onNormal() {
            listview_totalCustomer.unregisterEventBus();
            layout_total.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanState) {
        Log.v("性能调试", this.getClass().getSimpleName() + " onCreateView");
        // Inflated with no parent; the returned view is attached by the fragment framework.
        View view = inflater.inflate(R.layout.fragment_customer, null);
        listview_myCustomer = (MyCustomerListView) view.findViewById(R.id.customer_list_my);
        listview_subCustomer = (SubCustomerListView) view.findViewById(R.id.customer_list_branch);
        listview_relatedCustomer = (RelativeCustomerListView) view.findViewById(R.id.customer_list_related);
        // Only the related list is loaded here. The other three load when their title event's
        // onSelect runs.
        listview_relatedCustomer.initData();
        listview_totalCustomer = (AllCustomerListView) view.findViewById(R.id.customer_list_total);
        alphaView = view.findViewById(R.id.customer_alphaview);
        layout_options = (LinearLayout) view.findViewById(R.id.customer_layout_optionbar);
        tab_addCustomer = (LinearLayout) view.findViewById(R.id.customer_tab_add);
        tab_search = (LinearLayout) view.findViewById(R.id.customer_tab_search);
        tab_transferCustomer = (LinearLayout) view.findViewById(R.id.customer_tab_transfer);
        layout_empty_my = (ListViewEmptyLayout) view.findViewById(R.id.customer_mylayout_empty);
        layout_empty_sub = (ListViewEmptyLayout) view.findViewById(R.id.customer_sublayout_empty);
        layout_empty_related = (ListViewEmptyLayout) view.findViewById(R.id.customer_relatedlayout_empty);
        layout_empty_total = (ListViewEmptyLayout) view.findViewById(R.id.customer_totallayout_empty);
        layout_my = (RelativeLayout) view.findViewById(R.id.customer_layout_my);
        layout_sub = (RelativeLayout) view.findViewById(R.id.customer_layout_sub);
        layout_related = (RelativeLayout) view.findViewById(R.id.customer_layout_related);
        layout_total = (RelativeLayout) view.findViewById(R.id.customer_layout_total);

        filter_tabbar = (FilterLabelTabBar) view.findViewById(R.id.customer_list_filtertabbar);
        filter_container = (FilterLabelContainerView) view.findViewById(R.id.customer_list_filtertabbar_container);
        filter_scrollbar = (FilterLabelScrollBar) view.findViewById(R.id.customer_list_scrollbar);

        // Links the tab bar to the container that holds the content view of each button added
        // below.
        filter_tabbar.setContainerView(filter_container);

        // The ordering button is marked with setOrderType(true) and shows an order view. The
        // screening button below shows the customer condition view. Both content views are built
        // with the container's context.
        filter_button_order = new FilterLabelButton.Builder(activity)
                .setOrderType(true)
                .setText("最近活动")
                .setImage(R.drawable.conditionsearch_blue_sort, R.drawable.conditionsearch_gray_sort)
                .setContentView(new FilterLabelOrderView(filter_container.getContext())).create();
        filter_button_screen = new FilterLabelButton.Builder(activity)
                .setText("筛选")
                .setImage(R.drawable.conditionsearch_blue_filter, R.drawable.conditionsearch_gray_filter)
                .setContentView(new CustomerFilterLabelConditionView(filter_container.getContext())).create();
        filter_tabbar.addButton(filter_button_order);
        filter_tabbar.addButton(filter_button_screen);
        // Both buttons, the container and the scrollbar get the same busid as the lists, so
        // filters chosen here apply to the customer lists.
        filter_button_order.setBusid(busid);
        filter_button_screen.setBusid(busid);
        filter_container.setBusid(busid);
        filter_scrollbar.setBusid(busid);

        listview_myCustomer.setBusid(busid);

        tab_addCustomer.setOnClickListener(this);
        tab_search.setOnClickListener(this);
        tab_transferCustomer.setOnClickListener(this);

        // Overlay and option bar start hidden, which matches isNavShown starting as false.
        alphaView.setVisibility(View.GONE);
        layout_options.setVisibility(View.GONE);

        // A non-null record for a function id means that function is disabled. refreshTitle
        // follows the same convention for the sub and all-customer views.
        DisablefuncDALEx disable_search = DisablefuncDALEx.get().queryById(DisablefuncDALEx.SearchCust);

        if (disable_search != null) {
            tab_search.setVisibility(View.GONE);
        } else {
            tab_search.setVisibility(View.VISIBLE);
        }

        alphaView.setOnClickListener(this);
        // Each list reports one of three states. onNormal hides its empty layout, onEmpty shows
        // the plain empty message, and onFilterEmpty shows the search-empty message when a filter
        // or search matches nothing. The four listeners differ only in layout and text.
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

        // title_my is the only model built with true. refreshTitleStatus later writes totals and
        // unread counts into these models, and refreshTitle decides which of them appear in the
        // menu.
        title_my = new TitleMenuModel("我负责的客户", 0, 0, true, titleMyEvent);
        title_sub = new TitleMenuModel("我下属的客户", 0, 0, false, titleSubEvent);
        title_related = new TitleMenuModel("我参与的客户", 0, 0, false, titleRelatedEvent);
        title_total = new TitleMenuModel("全部客户", 0, 0, false, titleTotalEvent);

        // initFragmentActionBar reaches refreshTitle, which checks isBackground() before this call
        // clears the flag. So that refresh runs only if the flag was already false.
        initFragmentActionBar();
        setIsBackground(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every option tab first closes the option bar and then acts. A tap on the dimming overlay
        // only closes it.
        switch (v.getId()) {
            case R.id.customer_alphaview:
                setOptionLayout(false);
                break;
            case R.id.customer_tab_search:
                setOptionLayout(false);
                activity.startActivity(new Intent(activity, CustomerSearchOnlineActivity.class));
                break;
            case R.id.customer_tab_transfer:
                setOptionLayout(false);
                activity.startActivity(new Intent(activity, CustomerTransferSelectActivity.class));
                break;
            case R.id.customer_tab_add:
                setOptionLayout(false);
                showPickMenu();
                break;
            default:
                break;
        }
    }

    private final static int UI_Event_Scan_Fake = 102;

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case UI_Event_Scan:
                String uris = (String) obj;
                // A random UUID gives each compressed image its own name, so repeated scans do not
                // collide.
                String compress_name = UUID.randomUUID().toString();
                FileDALEx fileDalex = null;
                try {
                    fileDalex = PhotoUtils.makeCompressFile(uris, compress_name, 40);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.onToastErrorMsg("压缩图片失败");
                    break;
                }
                FileService fileService = new FileService();
                String upload = fileService.uploadFile(fileDalex.getFileid());
                // The constant goes first in the comparison, so a null upload status is treated as
                // a failure instead of throwing.
                if ("200".equals(upload)) {
                    // The url is stored before the message is posted because handleMessage's
                    // success callback reads iconUrl to fill the icon extra.
                    iconUrl = FileDALEx.get().queryById(fileDalex.getFileid()).getUrl();
                    VCardService vcardService = new VCardService();
                    String result = vcardService.vcardInfo(iconUrl);
                    sethandleMessage(UI_Event_Scan, result);
                } else {
                    // This toast is posted to the UI thread instead of being shown directly,
                    // unlike the compression-failure toast above.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.onToast("亲，网络似乎出现异常，请稍后再试");
                        }
                    });
                }
                break;
            // Skips compression, upload and the service call. It sets iconUrl to fakeIcon and
            // sends the sample text through the same UI_Event_Scan message, so handleMessage
            // handles it exactly like a real result.
            case UI_Event_Scan_Fake:
                iconUrl = fakeIcon;
                sethandleMessage(UI_Event_Scan, fake);
                break;
            default:
                break;
        }
    }

    /**
     * Takes a pooled Message aimed at the handler, carrying what and obj. It does nothing when the
     * handler is null.
     */
    public void sethandleMessage(int what, Object obj) {
        if (handler != null) {
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }

    /**
     * Parses the raw recognition text with VCardInfoEntity.handleResponse. On success it opens the
     * card-add screen with the "icon" extra (iconUrl) and the "vcard" extra (response_params).
     * Timeout and error both show the same network toast. Every path returns false.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case UI_Event_Scan:
                String result = (String) message.obj;
                new VCardInfoEntity().handleResponse(result, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onTimeout() {
                        activity.onToast("亲，网络似乎出现异常，请稍后再试");
                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity response) {
                        final VCardInfoEntity responseEntity = (VCardInfoEntity) response;
                        Intent i = new Intent(activity, CustomerVCardAddAddActivity.class);
                        i.putExtra("icon", iconUrl);
                        i.putExtra("vcard", responseEntity.response_params);
                        startActivity(i);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        activity.onToast("亲，网络似乎出现异常，请稍后再试");
                    }
                });
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void initFragmentActionBar() {
        // Runs only with an action bar. Several views are set one way and then the other further
        // down, so the end state is: left button invisible, title text and segment gone, title
        // menu label visible, right button toggling the option bar.
        if (actionBar != null) {
            Log.v("性能调试", this.getClass().getSimpleName() + " initFragmentActionBar");
            LinearLayout actionBar_btn_left = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_btn_left);
            LinearLayout actionBar_btn_right = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_btn_right);
            TextView actionBar_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            ImageView actionBar_img_left = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_img_left);
            // Kept in a field because setOptionLayout swaps this arrow icon. setOptionLayout
            // therefore depends on this method having run with a non-null action bar.
            actionBar_img_right = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_img_right);
            CustomerSegment actionBar_segment = (CustomerSegment) actionBar.getCustomView().findViewById(R.id.actionbar_segment);

            actionBar_btn_left.setVisibility(View.INVISIBLE);
            actionBar_btn_right.setVisibility(View.VISIBLE);
            activity.getTitleMenuLabel().setVisibility(View.GONE);
            actionBar_title.setText("客户");
            actionBar_title.setVisibility(View.GONE);
            actionBar_segment.setVisibility(View.VISIBLE);
            actionBar_img_left.setImageResource(R.drawable.actionbar_menu);
            actionBar_img_right.setImageResource(R.drawable.actionbar_nav_down);
            // Toggles the option bar from whatever isNavShown currently says.
            actionBar_btn_right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    setOptionLayout(!isNavShown);
                }
            });
            actionBar_segment.setVisibility(View.GONE);
            activity.getTitleMenuLabel().setVisibility(View.VISIBLE);
            refreshTitle();
        }
    }

    @Override
    public void onBroadCast(Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals("broadcast_refresh_title_customer")) {
                refreshTitle();
            } else if (action.equals("broadcast_customer")) {
                int taskType = intent.getIntExtra("taskType", 0);
                if (taskType == 100) {
                    listview_myCustomer.onTaskCustomer(intent);
                } else if (taskType == 101) {
                    listview_relatedCustomer.onTaskCustomer(intent);
                } else if (taskType == 106) {
                    listview_myCustomer.onTaskCustomerInfo(intent);
                }
                refreshTitleStatus();
            } else if (action.equals("broadcast_refresh_mycustomer")) {
                listview_myCustomer.refreshList();
                refreshTitleStatus();
            } else if (action.equals("broadcast_refresh_relatedcustomer")) {
                listview_relatedCustomer.refreshList();
                refreshTitleStatus();
            } else if (action.equals("broadcast_refresh_title_customer_status")) {
                refreshTitleStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new AsyncTask. The my and related counts come from CustomerDALEx in
     * doInBackground. The sub and all counts come from the cached count data and fall back to 0
     * when the cache or its cust part is null. The task's fields carry the values to
     * onPostExecute, which runs on the main thread and writes them into the title models.
     */
    public void refreshTitleStatus() {
        new AsyncTask<String, Integer, Integer>() {
            int myCount = 0, relatedCount = 0, subCount = 0, totalCount = 0;

            @Override
            protected Integer doInBackground(String... params) {
                myCount = CustomerDALEx.get().countMyCustomer();
                relatedCount = CustomerDALEx.get().countRelatedCustomer();
                CountdataEntity.ResponseParams cache = CrmObjectCache.getInstance().getCountdataResponse();
                subCount = cache == null || cache.cust == null ? 0 : cache.cust.mysubcust;
                totalCount = cache == null || cache.cust == null ? 0 : cache.cust.commcust;
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                title_my.setTotal(myCount);
                title_related.setTotal(relatedCount);
                title_sub.setTotal(subCount);
                title_total.setTotal(totalCount);
                CustomerDALEx dao = CustomerDALEx.get();
                // Unlike the totals, the unread counts are queried here in onPostExecute, on the
                // main thread.
                title_my.setUnread(dao.countMyCustomerDynamicUnread());
                title_related.setUnread(dao.countRelatedCustomerDynamicUnread());
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Skipped entirely while the fragment is in the background. It hides the transfer tab for the
     * Saler role, rebuilds titleModels from the disable records, pushes them to the title menu
     * container and refreshes the counts. Example: with both sub and all-customer disabled, the
     * menu holds two items, my and related.
     */
    public void refreshTitle() {
        if (!isBackground()) {
            Log.v("性能调试", this.getClass().getSimpleName() + " refreshTitle");
            boolean disableSub = DisablefuncDALEx.get().queryById(DisablefuncDALEx.MySubCust) == null ? false : true;
            boolean disableAllCust = DisablefuncDALEx.get().queryById(DisablefuncDALEx.AllCust) == null ? false : true;
            // The role is derived by Role.match from the full set of disable records, not from the
            // two single-id lookups above it.
            DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
            if (role == DisablefuncDALEx.Role.Saler) {
                tab_transferCustomer.setVisibility(View.GONE);
            } else {
                tab_transferCustomer.setVisibility(View.VISIBLE);
            }
            titleModels.clear();
            titleModels.add(title_my);
            if (!disableSub) {
                titleModels.add(title_sub);
            } else {
                // A removed view may still be showing, so onNormal is run to unregister its list
                // from the bus and hide its layout.
                titleSubEvent.onNormal();
            }
            titleModels.add(title_related);
            if (!disableAllCust) {
                titleModels.add(title_total);
            } else {
                titleTotalEvent.onNormal();
            }
            activity.getTitleMenuContainer().setItems(titleModels);
            refreshTitleStatus();
        }
    }

    /**
     * Keeps four things in step: the flag, the arrow icon (up when shown, down when hidden), the
     * dimming overlay and the option bar.
     */
    public void setOptionLayout(boolean isShow) {
        if (isShow) {
            isNavShown = true;
            actionBar_img_right.setImageResource(R.drawable.actionbar_nav_up);
            alphaView.setVisibility(View.VISIBLE);
            layout_options.setVisibility(View.VISIBLE);
        } else {
            isNavShown = false;
            actionBar_img_right.setImageResource(R.drawable.actionbar_nav_down);
            alphaView.setVisibility(View.GONE);
            layout_options.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackClick() {
        super.onBackClick();
        if (isNavShown) {
            setOptionLayout(false);
            return false;
        } else
            return true;
    }

    /**
     * Shows a two-item dialog in a Theme_Light wrapped context. Index 0 goes to addByNormal and
     * index 1 to addByScan. The dialog is dismissed before acting, and a tap outside it cancels
     * it.
     */
    protected void showPickMenu() {
        Context dialogContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
        String[] choices;
        choices = new String[]{
                "手动输入",
                "名片扫描"
        };

        MenuDialog dialog = new MenuDialog.Builder(dialogContext)
                .setTitle("新增客户")
                .setItems(choices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                CustomerFragment.this.addByNormal();
                                break;
                            case 1:
                                CustomerFragment.this.addByScan();
                                break;
                        }
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * cameraPhoto is called with false. onCamera, the OnPhotoListener callback, is where a taken
     * photo's uri enters the scan flow.
     */
    protected void addByScan() {
        activity.cameraPhoto(false);
    }

    protected void addByNormal() {
        Intent i = new Intent(activity, CustomerAddActivity.class);
        startActivity(i);
    }

    /**
     * Crop and album results are ignored by this fragment; only onCamera takes part in adding a
     * customer.
     */
    @Override
    public void onCropCamera(Bitmap bitmap, FileDALEx fileDALEx) {
    }

    @Override
    public void onCropAlbum(Bitmap bitmap, FileDALEx fileDALEx) {
    }

    @Override
    public void onSelectedAlbum(String[] ids, String[] uris) {

    }

    /**
     * Written in execute (the uploaded file's url, or fakeIcon) and read by handleMessage's
     * success callback.
     */
    String iconUrl;
    @Override
    public void onCamera(String pic_name, String uri) {
        UICore.eventTask(this, activity, UI_Event_Scan, "名片正在识别中……", uri);
    }

    // Sample card recognition response used by the fake scan event
    String fakeIcon = "95917a40-81d2-409b-b0ac-fd10c850f499.png";
    /**
     * Raw response text in the shape handleResponse parses. Its response_params object is what
     * ends up in the "vcard" extra when the fake event is run.
     */
    String fake = "{\"request_id\": \"ca85214c-8b8f-44f9-94eb-40d473dfb104\",\"response_params\": {    \"xwcontactname\": [        \"张三\",        \"总经理\",        \"General Manager\",        \"示例广告策划有限公司;\",        \"SAMPLE ADVERTISING PLANNING CO., LTD;\",        \"WECHAT: Sam\",        \"ple_User\",        \"Dndirvr.\"    ],    \"xwposition\": [        \"总经理\",        \"General Manager\",        \"张三\",        \"示例广告策划有限公司;\",        \"SAMPLE ADVERTISING PLANNING CO., LTD;\",        \"WECHAT: Sam\",        \"ple_User\",        \"Dndirvr.\"    ],    \"xwcustname\": [        \"示例广告策划有限公司;\",        \"SAMPLE ADVERTISING PLANNING CO., LTD;\",        \"张三\",        \"总经理\",        \"General Manager\",        \"WECHAT: Sam\",        \"ple_User\",        \"Dndirvr.\"    ],    \"xwmobile\": [        \"13800000000\"    ],    \"xwtelephone\": [],    \"xwemail\": [        \"user@mail.example\",        \"QQ:10000000\"    ],    \"xwaddress\": [        \";;示例区示例路1号;示例市;;;中国\",        \"示例市示例区示例路1号\",        \"总经理\",        \"General Manager\",        \"示例广告策划有限公司;\",        \"SAMPLE ADVERTISING PLANNING CO., LTD;\",        \"WECHAT: Sam\",        \"ple_User\",        \"Dndirvr.\"    ],    \"xwdesc\": [        \"WECHAT: Sam\",        \"ple_User\",        \"Dndirvr.\",        \"张;三\",        \"张三\",        \"13800000000\",        \"QQ:10000000\",        \"user@mail.example\",        \"总经理\",        \"General Manager\",        \"示例广告策划有限公司;\",        \"SAMPLE ADVERTISING PLANNING CO., LTD;\",        \";;示例区示例路1号;示例市;;;中国\",        \"示例市示例区示例路1号\"    ]}}";
}
