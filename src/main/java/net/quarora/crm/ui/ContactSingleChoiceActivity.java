/*
 * Shows a searchable contact list from which one contact is picked and returned to the caller
 * under the "contact" extra with RESULT_OK. The selectedMembers ids from the intent are joined
 * into sMembers. That value and the limitSelected list feed contactSearch, which both
 * refreshListView and the search header's listener use to refill listData_contacts and the
 * adapter. An alphabet bar jumps the list to a letter's first row and flashes that letter in an
 * overlay added directly to the window manager; a delayed Runnable hides it again. A
 * "broadcast_contact" broadcast either redraws the list or shows a failure toast, and onDestroy
 * unregisters the receiver and removes the overlay.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.ui.adapter.ContactListAdapter;
import net.quarora.crm.ui.interfaces.IContactSearch;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.AlphaView;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.SearchView;

/**
 * 联系人单选
  */
@SuppressLint({ "NewApi", "UseSparseArrays" }) public class ContactSingleChoiceActivity extends
    BasicSherlockActivity implements Handler.Callback, BasicUIEvent, IContactSearch {


    // Intent extra keys. The first two are read in onCreate as string array lists, and
    // Single_Choiced_Contact is the key of the result extra.
    public static final String Tag_selectedMembers = "selectedMembers";
    public static final String Tag_limitSelected = "limitSelected";
    public static final String Single_Choiced_Contact = "contact";

    protected List<ContactDALEx> listData_contacts = new ArrayList<ContactDALEx>();
    protected CustomListView contactListView = null;// 通讯录
    protected ContactListAdapter contactAdapter = null;
    protected BroadcastReceiver receiver = null;
    protected AlphaView alphaView;
    protected TextView overlay = null;
    protected Handler handler;
    protected OverlayThread overlayThread; // 显示隐藏overlay
    protected Map<Integer, ImageView> scrollIconMap;
    protected List<String> selected;
    protected List<String> limit;
    // Holds the comma-joined ids of the selected members, or empty when there are none. It is
    // rebuilt by refreshListView and reused by every later search.
    protected String sMembers = "";

    // An emptied search box reloads the full list through refreshListView; any other text runs
    // contactSearch with the same sMembers and limit.
    SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onSearchEmpty() {
            refreshListView();
        }

        @Override
        public void onSearchChange(String content) {
            // The list is refilled in place rather than replaced, because contactAdapter was
            // constructed over this same list object.
            listData_contacts
                    .clear();
            listData_contacts
                    .addAll(contactSearch(
                            content, sMembers, limit));
            contactAdapter.replaceData(listData_contacts);
            contactAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        handler = new Handler(this);
        setContentView(R.layout.activity_contact_singlechoice);
        // The submit button sets the result and finishes, so the chosen contact reaches the caller
        // right away.
        getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(Single_Choiced_Contact, contactAdapter.getSingleChoiceSelected());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Either extra may be absent, which leaves selected or limit null; refreshListView and
        // contactSearch both check for null.
        selected = getIntent().getStringArrayListExtra(Tag_selectedMembers);
        limit = getIntent().getStringArrayListExtra(Tag_limitSelected);
        contactListView = (CustomListView) findViewById(R.id.contact_mutiple_listview);
        alphaView = (AlphaView) findViewById(R.id.circle_alphaView);
        SearchView searchView_contact = new SearchView(this);
        searchView_contact.setOnSearchListener(searchListener);
        // ListView requires header views to be added before setAdapter on older platform levels,
        // so this order must stay.
        contactListView.addHeaderView(searchView_contact);
        contactAdapter = new ContactListAdapter(this, listData_contacts, false, true, true);
        contactListView.setAdapter(contactAdapter);
        // refreshListView uses contactAdapter, so it can only run after the adapter is created
        // above.
        refreshListView();
        
        if (overlayThread == null) {
            overlayThread = new OverlayThread();
        }
        // Inflated without a parent because the view is attached to the window rather than to the
        // activity layout.
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.layout_alpha_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // The overlay wraps its content and is neither touchable nor focusable, so touches pass
        // through to the list beneath it; translucent allows a see-through background.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // A view added here outlives the layout, which is why onDestroy removes it explicitly.
        windowManager.addView(overlay, lp);

        /**
         * 拖动到达的index
         */
        alphaView.setOnAlphaChangedListener(new AlphaView.OnAlphaChangedListener() {

            public void OnAlphaChanged(String s, int draggingIndex) {
                // Blank or whitespace-only letters are ignored entirely.
                if (s != null && s.trim().length() > 0) {
                    overlay.setText(s);
                    overlay.setVisibility(View.VISIBLE);
                    // Removing the pending hide before posting a new one restarts the 700 ms
                    // timer. While the user drags across letters, the overlay stays visible until
                    // 700 ms after the last change.
                    handler.removeCallbacks(overlayThread);
                    // 延迟700毫秒后执行，让overlay为不可见
                    handler.postDelayed(overlayThread, 700);

                    // A letter with no contacts has no indexer entry, so the overlay still shows
                    // but the list does not move.
                    if (contactAdapter.getAlphaIndexer().get(s) != null) {
                        // The indexer position is shifted by two rows; for example, an indexer
                        // value of 5 selects list row 7.
                        int position = contactAdapter.getAlphaIndexer().get(s);
                        // 多了一个搜索框
                        contactListView.setSelection(position + 1 + 1);
                    }
                }
            }
        });

        // 广播刷新
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("broadcast_contact")) {
                    // A missing extra counts as false and shows the failure toast. True only
                    // redraws the adapter and does not re-query contacts.
                    boolean result = intent.getBooleanExtra("result", false);

                    if (result) {
                        if (contactAdapter != null) {
                            contactAdapter.notifyDataSetChanged();
                        }
                    } else {
                        onToast("获取联系人失败");
                    }
                }
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_contact");
        // The receiver is registered for the activity's lifetime and unregistered in onDestroy.
        this.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (overlay != null) {
            // Any exception from removeView is only printed, so destruction always completes.
            try {
                WindowManager windowManager = (WindowManager) this
                        .getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Posted through handler, so it runs on the main thread; GONE hides the overlay until the next
    // letter sets it visible.
    private class OverlayThread implements Runnable {
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void execute(int mes, Object obj) {

    }

    // Returning false means this callback does not consume the message.
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    // Rebuilds sMembers on every call. For example, selected ["a","b"] gives "a,b", while null
    // gives "". It then runs an empty search to list everything allowed.
    protected void refreshListView() {

        sMembers = "";
        if (selected != null) {
            sMembers = TextUtils.join(",", selected);
        }
        listData_contacts.clear();
        List<ContactDALEx> dbCache = contactSearch(
                "", sMembers, limit);
        listData_contacts.addAll(dbCache);
        contactAdapter.replaceData(dbCache);
        contactAdapter.notifyDataSetChanged();
    }

    // A non-empty limit1 restricts results to those joined ids and ignores ids. For example,
    // ["x","y"] becomes "x,y". A null or empty limit1 falls back to queryOtherBySearch with ids.
    @Override
    public List<ContactDALEx> contactSearch(String searchContent, String ids,
            List<String> limit1) {
        List<ContactDALEx> list;
        if (limit1 != null && limit1.size() != 0) {

            for (int i = 0; i < limit1.size(); i++) {
                limit1.set(i, limit1.get(i));
            }
            list = ContactDALEx
                    .get().queryByLimitSearch(
                            searchContent, TextUtils.join(
                                    ",", limit1));
        } else
            list = ContactDALEx
                    .get().queryOtherBySearch(
                            searchContent, ids);
        return list;
    }

}
