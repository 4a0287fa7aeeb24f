/*
 * Base screen that lists the contacts of one customer record and adds new ones; subclasses supply
 * the loading in startTask, the filtering in refreshBySearch and the origin tag in getFrom.
 * onCreate builds a list with a search header, an alphabet bar with a floating letter overlay
 * added to the window, and a receiver that refreshes on the "broadcast_refresh_bizcustcontact"
 * broadcast. New contacts come from a three-choice menu: manual entry, business card scan or the
 * phone's contacts. A scan runs from the camera callback through UICore.eventTask into execute,
 * which compresses, uploads and sends the photo for recognition, then posts the raw reply through
 * the handler to handleMessage, which opens the card-based add screen. Item clicks also pass
 * through the handler before the detail screen opens.
 */
package net.quarora.crm.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.vcard.VCardInfoEntity;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.data.service.VCardService;
import net.quarora.crm.task.BizCustContactTask;
import net.quarora.crm.ui.adapter.BCContactListAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.AlphaView;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.IphoneWaitingDialog;
import net.quarora.crm.widget.MenuDialog;
import net.quarora.crm.widget.SearchView;
import net.quarora.crm.widget.navigation.NavigationText;

import rx.functions.Action1;

public abstract class BCContactListActivity extends MultiMediaActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener, MultiMediaActivity.OnContactSelectFromPhoneListener {

    /**
     * Message code the item click listener uses to hand a tapped contact to handleMessage.
     */
    public static final int OnClick = 14142;
    public static final int OnLongClick = 14141;
    /**
     * Shared by execute, where it means compress, upload and recognize, and by handleMessage,
     * where it means parse the recognition reply.
     */
    private static final int UI_Event_Scan = 101;
    /**
     * Event code for a branch of execute that skips upload and recognition and posts the stored
     * fake response under UI_Event_Scan.
     */
    private static final int UI_Event_Scan_Fake = 102;
    protected SearchView searchView;
    protected CustomListView listView;
    protected LinearLayout layout_empty;
    protected IphoneWaitingDialog mDialog;

    protected String from;       //区分各个客户
    protected String id;         //客户id
    /**
     * The id and entity values are read from the launching Intent in init and forwarded unchanged
     * to every add screen.
     */
    protected SqliteBaseDALEx entity;  //客户
    protected NavigationText navigation;

    /**
     * Handed to the adapter in init; the click handler indexes into it, offset by the two leading
     * header rows.
     */
    protected List<BizCustContactDALEx> listdata = new ArrayList<BizCustContactDALEx>();
    protected BCContactListAdapter adapter;

    protected BizCustContactTask task;

    /**
     * Floating letter shown while dragging the alphabet bar. It is added directly to the
     * WindowManager rather than to the layout, so onDestroy has to remove it.
     */
    private TextView overlay = null;
    private OverlayThread overlayThread;
    /**
     * Set true by the refresh broadcast receiver; while false, refreshListView leaves the
     * empty-state layout untouched.
     */
    protected boolean hasInit = false;
    private AlphaView alphaView;

    private Handler handler;

    /**
     * URL of the most recently uploaded card photo. execute sets it before recognition, and it is
     * forwarded to the card-based add screen.
     */
    protected String iconUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_bizcustcontact_list);
        // Created before init, because the listeners that init installs post to it.
        handler = new Handler(this);
        mDialog = new IphoneWaitingDialog(this);

        init();
        // Registered after init, so a refresh broadcast only arrives once the search view and list
        // it touches exist.
        filter.addAction("broadcast_refresh_bizcustcontact");
        registerReceiver(receiver, filter);

        // Camera results from MultiMediaActivity reach onPhotoListener, which is where a card scan
        // starts.
        setOnPhotoListener(onPhotoListener);
        setOnContactSelectFromPhoneListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All cleanup steps share one try, so an exception in an early step, such as unregistering
        // a receiver that is not registered, skips the later steps and is only printed.
        try {
            unregisterReceiver(receiver);
            // Only a running task is cancelled; passing true lets the cancel interrupt its thread.
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
            // The overlay lives in its own window rather than in the activity layout, so it is not
            // removed along with the activity's views.
            if (overlay != null) {
                WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the navigation bar, list, search header and alphabet overlay, reads the customer id
     * and entity from the Intent, then updates the empty state and calls startTask to load.
     */
    private void init() {
        navigation = new NavigationText(this);
        navigation.setTitle("联系人");
        navigation.setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickMenu();
            }
        });
        setNavigation(navigation);

        layout_empty = (LinearLayout) findViewById(R.id.customer_bizcustcontact_layoutempty);
        adapter = new BCContactListAdapter(this, listdata, false, true);
        listView = (CustomListView) findViewById(R.id.customer_bizcustcontact_listview);
        searchView = new SearchView(this);
        searchView.setOnSearchListener(onSearchListener);
        // The search view becomes a header row, one of the two leading rows that click and
        // alphabet positions skip.
        listView.addHeaderView(searchView);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemOnClick);
        id = getIntent().getStringExtra("id");
        entity = (SqliteBaseDALEx) getIntent().getSerializableExtra("entity");
        // The adapter is set after addHeaderView; older platforms require headers to be added
        // before setAdapter for them to appear.
        listView.setAdapter(adapter);

        if (overlayThread == null) {
            overlayThread = new OverlayThread();
        }

        LayoutInflater mInflater = LayoutInflater.from(this);
        alphaView = (AlphaView) findViewById(R.id.customer_bizcustcontact_alphaView);
        overlay = (TextView) mInflater.inflate(R.layout.layout_alpha_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // A non-touchable, non-focusable application window, so the letter floats over the list
        // without taking touches or key input.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
        alphaView.setOnAlphaChangedListener(new AlphaView.OnAlphaChangedListener() {
            @Override
            public void OnAlphaChanged(String s, int index) {
                // Blank letters are ignored. Each new letter shows the overlay and restarts the
                // 700 ms hide timer, because removeCallbacks cancels the pending hide; the overlay
                // therefore stays visible until 700 ms after the last change.
                if (s != null && s.trim().length() > 0) {
                    overlay.setText(s);
                    overlay.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(overlayThread);
                    handler.postDelayed(overlayThread, 700);
                    // Letters with no entry in the adapter's index leave the list where it is.
                    // Otherwise the index is shifted past the two header rows, so index 5 selects
                    // list row 7.
                    if (adapter.getAlphaIndexer().get(s) != null) {
                        int position = adapter.getAlphaIndexer().get(s);
                        listView.setSelection(position + 1 + 1);
                    }
                }
            }
        });
        // Evaluates the empty state before any load, then starts the subclass's load.
        refreshListView();
        startTask();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case UI_Event_Scan:{
                // message.obj is the raw recognition reply posted by execute. VCardInfoEntity
                // parses it, and both a timeout and an error offer the retry dialog.
                String result = (String) message.obj;
                new VCardInfoEntity().handleResponse(result, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onTimeout() {
                        showRetryDialog();
                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity response) {
                        VCardInfoEntity responseEntity = (VCardInfoEntity) response;
                        // On success the recognized card fields go to the card-based add screen
                        // together with the customer context and the uploaded photo URL.
                        Intent i = new Intent(BCContactListActivity.this, BizCustContactVCardAddActivity.class);
                        i.putExtra("from", getFrom());
                        i.putExtra("id", id);
                        i.putExtra("icon", iconUrl);
                        i.putExtra("entity", entity);
                        i.putExtra("vcard", responseEntity.response_params);
                        BCContactListActivity.this.startActivity(i);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        showRetryDialog();
                    }
                });
                break;
            }
            case OnClick:{
                // The contact travels in the message's Bundle, where the item click listener put
                // it.
                BizCustContactDALEx contact = (BizCustContactDALEx) message.getData().getSerializable("contact");
                showInfo(contact);
                break;
            }
        }
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case UI_Event_Scan: {
                String uris = (String) obj;
                // A random UUID names the compressed copy, so each scan gets a distinct name.
                String compress_name = UUID.randomUUID().toString();
                FileDALEx fileDalex;
                try {
                    // If compression fails, the scan stops with a toast and nothing is uploaded.
                    fileDalex = PhotoUtils.makeCompressFile(uris, compress_name, 40);
                } catch (Exception e) {
                    e.printStackTrace();
                    onToastErrorMsg("压缩图片失败");
                    return;
                }
                // Only the exact reply "200" counts as a successful upload; any other reply,
                // including null, shows the network toast.
                String upload = new FileService().uploadFile(fileDalex.getFileid());
                if ("200".equals(upload)) {
                    String fileid = fileDalex.getFileid();
                    // The photo URL is looked up from the local file record by file id. It is kept
                    // in iconUrl for the add screen and also sent for recognition.
                    iconUrl = FileDALEx.get().queryById(fileid).getUrl();
                    String result = new VCardService().vcardInfo(iconUrl);
                    // The raw reply is posted under the same UI_Event_Scan code, and handleMessage
                    // parses it.
                    sethandleMessage(UI_Event_Scan, result);
                } else {
                    BCContactListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onToast("亲，网络似乎出现异常，请稍后再试");
                        }
                    });
                }
                break;
            }
            case UI_Event_Scan_Fake: {

                // No upload happens in this branch, so iconUrl holds the stored fakeIcon name
                // instead of a URL from FileDALEx.
                iconUrl = fakeIcon;
                sethandleMessage(UI_Event_Scan, fake);
                break;
            }
        }
    }

    /**弹出菜单**/
    protected void showPickMenu() {
        // Wrapping the context in Theme_Light gives the menu a light theme whatever the activity's
        // theme is.
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        String[] choices = {"手动输入", "名片扫描", "手机通讯录"};

        MenuDialog dialog = new MenuDialog.Builder(dialogContext)
                .setTitle("新增联系人")
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the index into choices: 0 manual entry, 1 card scan, 2 phone
                        // contacts.
                        switch (which) {
                            case 0:
                                addByNormal();
                                break;
                            case 1:
                                addByScan();
                                break;
                            case 2:
                                // From Android M, contacts and storage read permissions are
                                // requested at run time. The phone contact screen opens only when
                                // the combined result is true; on denial nothing happens.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                    RxPermissions.getInstance(BCContactListActivity.this)
                                            .request(Manifest.permission.READ_CONTACTS,Manifest.permission.READ_EXTERNAL_STORAGE)
                                            .subscribe(new Action1<Boolean>() {
                                                @Override
                                                public void call(Boolean aBoolean) {
                                                    if(aBoolean)addByLocalContact();
                                                }
                                            });
                                } else addByLocalContact();
                                break;
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Stored icon name and canned recognition reply read by the UI_Event_Scan_Fake branch of
     * execute, which passes them through the same parsing path as a real scan.
     */
    String fakeIcon = "95917a40-81d2-409b-b0ac-fd10c850f499.png";
    String fake = "{\"request_id\": \"ca85214c-8b8f-44f9-94eb-40d473dfb104\",\"response_params\": {" +
            "    \"xwcontactname\": [        \"王小明\",        \"总经理\",        \"General Manager\",        \"示例传媒集团;\",        \"SAMPLE MEDIA GROUP;\",        \"WfgiglWECHAT: Sam\",        \"ple_User\",        \"Dndirvr.\"    ]," +
            "    \"xwposition\": [        \"总经理\",        \"General Manager\",        \"王小明\",        \"示例传媒集团;\",        \"SAMPLE MEDIA GROUP;\",        \"WfgiglWECHAT: Sam\",        \"ple_User\",        \"Dndirvr.\"    ]," +
            "    \"xwcustname\": [        \"示例传媒集团;\",        \"SAMPLE MEDIA GROUP;\",        \"王小明\",        \"总经理\",        \"General Manager\",        \"WfgiglWECHAT: Sam\",        \"ple_User\",        \"Dndirvr.\"    ]," +
            "    \"xwmobile\": [        \"13000000000\"    ],    \"xwtelephone\": [],    \"xwemail\": [        \"m@mail.example\",        \"QQ:10000001\"    ]," +
            "    \"xwaddress\": [        \";;示例区测试路1号;示例市;;;中国\",        \"示例市示例区测试路1号\",        \"总经理\",        \"General Manager\",        \"示例传媒集团;\",        \"SAMPLE MEDIA GROUP;\",        \"WfgiglWECHAT: Sam\",        \"ple_User\",        \"Dndirvr.\"    ]," +
            "    \"xwdesc\": [        \"WfgiglWECHAT: Sam\",        \"ple_User\",        \"Dndirvr.\",        \"王;小明\",        \"王小明\",        \"13000000000\",        \"QQ:10000001\",        \"m@mail.example\",        \"总经理\",        \"General Manager\",        \"示例传媒集团;\",        \"SAMPLE MEDIA GROUP;\",        \";;示例区测试路1号;示例市;;;中国\",        \"示例市示例区测试路1号\"" +
            "    ]}}";
    /**
     * Posts obj under the given code to the activity's handler. Before onCreate creates the
     * handler, the call is dropped without notice.
     */
    public void sethandleMessage(int what,Object obj) {
        if (handler != null) {
            Message localMessage = Message.obtain(handler,what,obj);
            handler.sendMessage(localMessage);
        }
    }

    /**名片扫描**/
    protected void addByScan() {
        // Opens the camera through MultiMediaActivity; the photo is expected back in
        // onPhotoListener.onCamera, which starts recognition.
        cameraPhoto(false);
    }

    /**手动添加**/
    protected void addByNormal() {
        // Receives the same three extras as the card-based add screen: getFrom, the customer id
        // and the entity.
        Intent i = new Intent(this, BizCustContactAddActivity.class);
        i.putExtra("from", getFrom());
        i.putExtra("id", id);
        i.putExtra("entity", entity);
        startActivity(i);
    }

    /**手机通讯录**/
    protected void addByLocalContact() {
        // Passes the same from, id and entity extras as the manual and card add screens.
        Intent intent = new Intent(this, ContactSelectFromPhoneActivity.class);
        intent.putExtra("from", getFrom());
        intent.putExtra("id", id);
        intent.putExtra("entity", entity);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**列表点击事件**/
    AdapterView.OnItemClickListener itemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            // Subtracts the two header rows from the row position. Positions 0 and 1 are the
            // headers and open no contact.
            if (position < 2) {
                return;
            }
            BizCustContactDALEx contact = listdata.get(position - 2);
            Bundle bundle = new Bundle();
            bundle.putSerializable("contact",contact);
            // The contact is handed over through the handler instead of being opened here; the
            // OnClick case in handleMessage calls showInfo.
            Message msg = new Message();
            msg.what= OnClick;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    };

    IntentFilter filter = new IntentFilter();
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Clears the search text, ends any pull-to-refresh spinner and sets hasInit, so
                // refreshListView starts toggling the empty state. Any exception here, including
                // one from a null action, is printed and shown as a query-error toast.
                if (intent.getAction().equals("broadcast_refresh_bizcustcontact")) {
                    searchView.getEditText().setText("");
                    listView.onRefreshComplete();
                    hasInit = true;
                    refreshListView();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onToast("查询异常");
            }
        }
    };

    SearchView.OnSearchListener onSearchListener = new SearchView.OnSearchListener() {
        @Override
        public void onSearchEmpty() {
            // An emptied search box only re-evaluates the empty layout here; any filtering or
            // restoring is left to the subclass through refreshBySearch.
            refreshListView();
        }

        @Override
        public void onSearchChange(String content) {
            refreshBySearch(content);
        }
    };

    //下拉刷新事件监听器;
    CustomListView.OnRefreshListener refreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh clears the search text and reloads through startTask;
            // onRefreshComplete is called from the refresh broadcast receiver.
            searchView.getEditText().setText("");
            startTask();
        }
    };

    /**
     * Acts only once hasInit is true, showing the empty layout when listdata has no rows and
     * hiding it otherwise. Before that the layout keeps whatever visibility it has.
     */
    protected void refreshListView() {
        if (hasInit) {
            if (listdata.size() == 0) {
                layout_empty.setVisibility(View.VISIBLE);
            } else {
                layout_empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called on every search text change. It does nothing here, so filtering exists only where a
     * subclass overrides it.
     */
    protected void refreshBySearch(String content) {

    }

    /**
     * Called from init and on pull-to-refresh. It does nothing here, so loading exists only where
     * a subclass overrides it.
     */
    protected void startTask() {

    }

    /**
     * Sent as the from extra to every add screen opened from here; subclasses may override it.
     */
    protected String getFrom() {
        return "From_Business";
    }

    /**显示每条联系人详情**/
    protected void showInfo(BizCustContactDALEx dalex) {
        // A null contact is ignored. The detail screen gets the contact, plus its xwopporid as
        // businessid.
        if (dalex != null) {
            Intent i = new Intent();
            i.setClass(this, BizCustContactInfoActivity.class);
            i.putExtra("contact", dalex);
            i.putExtra("businessid", dalex.getXwopporid());
            startActivity(i);
        }
    }

    /**
     * Hides the letter overlay. The alphabet listener posts it to the handler with a 700 ms delay,
     * so it runs there and not on a new thread.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    MultiMediaActivity.OnPhotoListener onPhotoListener = new MultiMediaActivity.OnPhotoListener() {
        @Override
        public void onSelectedAlbum(String[] fileids, String[] filepaths) {
        }

        @Override
        public void onCamera(String pic_name, String uri) {
            // The URI is kept so the retry dialog can rerun recognition on the same photo.
            cameraUri = uri;
            UICore.eventTask(BCContactListActivity.this, BCContactListActivity.this, UI_Event_Scan, "名片正在识别中……", uri);
        }

        @Override
        public void onCropCamera(Bitmap bitmap, FileDALEx fileDALEx) {

        }

        @Override
        public void onCropAlbum(Bitmap bitmap, FileDALEx fileDALEx) {

        }
    };
    protected String cameraUri;

    /**弹框显示重新上传**/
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
                UICore.eventTask(BCContactListActivity.this, BCContactListActivity.this, UI_Event_Scan, "名片正在识别中……", cameraUri);
            }
        });
        dialog.show();
    }

    @Override
    public void onSelectedContactSuccess(Uri uri) {

    }

    @Override
    public void onSelectedContactFailed() {
        
    }
}
