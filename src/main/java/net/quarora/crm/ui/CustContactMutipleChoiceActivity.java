/*
 * Shows a multiple-choice list of a customer's contacts, read from a temporary contact table, and
 * leaves out contacts already chosen on the previous page. onCreate reads the intent extras,
 * builds the adapter, fills the list once, and then starts BizCustContactTask with custid and
 * opporid. The list is rebuilt from the temporary table on each search change and whenever the
 * "broadcast_refresh_bizcustcontact" broadcast arrives. Checking a row adds its avatar to a strip
 * of icons, and submitting places the selection in CrmObjectCache and returns RESULT_OK. onDestroy
 * unregisters the receiver, removes the letter overlay window and empties the temporary table.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.TempBCContactDALEx;
import net.quarora.crm.task.BizCustContactTask;
import net.quarora.crm.ui.adapter.BCContactListAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.AlphaView;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.SearchView;

/**
 * 客户联系人列表
 */
@SuppressLint({ "NewApi", "UseSparseArrays" })
public class CustContactMutipleChoiceActivity extends BasicSherlockActivity implements Handler.Callback,
		BasicUIEvent {

	// Backing list shared with contactAdapter; refreshListView clears and refills this same
	// instance, so the adapter sees the new rows after notifyDataSetChanged.
	List<BizCustContactDALEx> listData_contacts = new ArrayList<BizCustContactDALEx>();
	CustomListView contactListView = null;
	BCContactListAdapter contactAdapter = null;
	Button btn_submit = null;
	LinearLayout scrollIconView = null;
	// Maps an adapter position to its icon in the selection strip, so unchecking a row can find
	// and remove the same view; it is created on the first check.
	Map<Integer, ImageView> scrollIconMap;
	private AlphaView alphaView;
	// A single instance is kept so removeCallbacks can cancel a hide that is still pending before
	// a new one is posted.
	private OverlayThread overlayThread;
	private TextView overlay = null;
	private Handler handler;

	private BizCustContactTask task;
	private SearchView searchView_contact;
    private String custid;
    private String opporid;
    // Contact ids passed in as "selectedMembers"; refreshListView calls contains on this list, so
    // the intent must carry the extra.
    private List<String> selectedLastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        // The handler only posts and cancels the overlay-hiding Runnable; handleMessage returns
        // false for any message.
        handler = new Handler(this);
        setContentView(R.layout.activity_contact_mutiplechoice);
        getDefaultNavigation().setTitle("选择客户联系人");
        btn_submit = (Button) findViewById(R.id.contact_mutiplechoice_submit);
        contactListView = (CustomListView) findViewById(R.id.contact_mutiple_listview);
        scrollIconView = (LinearLayout) findViewById(R.id.contact_mutiple_scrollicon);
        alphaView = (AlphaView) findViewById(R.id.circle_alphaView);
        searchView_contact = new SearchView(this);
        searchView_contact.setOnSearchListener(searchListener);
        // The search box becomes a list header, which shifts row positions relative to adapter
        // positions.
        contactListView.addHeaderView(searchView_contact);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, the user gets a toast and the screen stays open.
                if (contactAdapter != null) {
                    List<BizCustContactDALEx> selected = contactAdapter.getSelected();
                    if (selected.size() == 0) {
                        onToast("请选择人员");
                    } else {
                        // The selected contacts are placed in the shared cache, and the result
                        // carries only RESULT_OK.
                        CrmObjectCache.getInstance().addDataToContactListCache(selected);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
        selectedLastPage = this.getIntent().getStringArrayListExtra("selectedMembers");
        custid = this.getIntent().getStringExtra("custid");
        opporid = this.getIntent().getStringExtra("opporid");
        contactAdapter = new BCContactListAdapter(this, listData_contacts, true, true);
        contactAdapter.setOnCheckBoxSelectedListener(new BCContactListAdapter.OnCheckBoxSelectedListener() {
            @Override
            public void onSelected(final int position, boolean isCheck) {
                // The button label shows the count, e.g. three checked rows give "确定(3)" and none
                // gives "确定".
                Map<Integer, BizCustContactDALEx> choices = contactAdapter.getSelectedItem();
                if (choices.size() == 0) {
                    btn_submit.setText("确定");
                } else {
                    btn_submit.setText("确定(" + choices.size() + ")");
                }
                if (isCheck) {
                    ImageView icon = new ImageView(CustContactMutipleChoiceActivity.this);
                    icon.setImageResource(R.drawable.img_contact_default);
                    icon.setPadding(5, 5, 5, 5);
                    BizCustContactDALEx contact = contactAdapter.getItem(position);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    String url = contact.getXwimagepath();
                    // Paths starting with "headimg" are passed to ImageLoader unchanged; any other
                    // value, empty or null included, is wrapped with the THUM scheme.
                    if (!TextUtils.isEmpty(url) && url.startsWith("headimg")) {// 判断是否是客户图像
                        imageLoader.displayImage(url, icon);
                    } else {
                        imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(url), icon);
                    }

                    if (scrollIconMap == null) {
                        scrollIconMap = new HashMap<Integer, ImageView>();
                    }
                    scrollIconMap.put(position, icon);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(70, 70);
                    // Inserting at index 0 puts the most recently checked contact first in the
                    // strip; each icon is 70 by 70 pixels.
                    scrollIconView.addView(icon, 0, params);
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    // Guards against an uncheck arriving before any check has created the map.
                    if (scrollIconMap != null) {
                        ImageView icon = scrollIconMap.get(position);
                        scrollIconView.removeView(icon);
                        scrollIconMap.remove(position);
                    }

                }
            }
        });
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnRefreshListener(refreshListener);
        // Fills the list from whatever the temporary table already holds before the task is
        // started below.
        refreshListView("");

        // 添加弹出显示字母的dialog
        if (overlayThread == null) {
            overlayThread = new OverlayThread();
        }
        // The overlay is added straight to the window manager as a translucent window that is
        // neither focusable nor touchable, so it floats over the list without taking input.
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_alpha_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);

		alphaView.setOnAlphaChangedListener(new AlphaView.OnAlphaChangedListener() {

            @Override
            public void OnAlphaChanged(String s, int index) {
				// Blank letters are ignored, so they neither show the overlay nor scroll the list.
				if (s != null && s.trim().length() > 0) {

					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
					// Cancelling and then reposting restarts the 700 ms timer on each letter
					// change, e.g. letters at 0 ms and 500 ms hide the overlay at 1200 ms.
					handler.removeCallbacks(overlayThread);
					// 延迟后执行，让overlay为不可见
					handler.postDelayed(overlayThread, 700);

                    // Letters with no entry in the adapter's index leave the list position
                    // unchanged.
                    if (contactAdapter.getAlphaIndexer().get(s) != null) {
                        int position = contactAdapter.getAlphaIndexer().get(s);
                        // Moves two rows past the adapter position, one of which is the search
                        // header added above, e.g. index 4 selects row 6.
                        contactListView.setSelection(position + 1 + 1);
					}
				}
			}
		});
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_bizcustcontact");
        // Registered here and unregistered in onDestroy, so refresh broadcasts are handled only
        // while the activity exists.
        registerReceiver(receiver, filter);
        startTask();
    }

    // A Runnable posted on the UI handler, not a separate thread; it hides the letter overlay.
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver field is set when the object is constructed, so this check is always true.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // 移除字母提示悬浮窗口
        if (overlay != null) {
            // A failure to remove the overlay window is only printed, so the rest of the teardown
            // still runs.
            try {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 联系人的中间表
        TempBCContactDALEx.get().cleanTable();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_refresh_bizcustcontact")) {
				// Ends the pull-to-refresh state before the list is reloaded from the temporary
				// table.
				contactListView.onRefreshComplete();
				refreshListView("");
			}
		}
	};
	SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
		@Override
		public void onSearchEmpty() {
			refreshListView("");
		}

		@Override
		public void onSearchChange(String content) {
			refreshListView(content);
		}
	};

	CustomListView.OnRefreshListener refreshListener = new CustomListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			searchView_contact.getEditText().setText("");
			// Pull-to-refresh clears the search text and refetches through the task.
			startTask();
		}
	};

	// 处理消息
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	// Queries the temporary table with the search text and drops any contact whose id is in
	// selectedLastPage, e.g. rows A, B and C with B chosen earlier show A and C.
	private void refreshListView(String content) {
		listData_contacts.clear();
        List<BizCustContactDALEx> dbData = TempBCContactDALEx.get().queryBySearch(content);
        List<BizCustContactDALEx> bcdList = new ArrayList<BizCustContactDALEx>();
        for (BizCustContactDALEx bcDalex : dbData) {
            if (!selectedLastPage.contains(bcDalex.getXwcontactid())) {
                bcdList.add(bcDalex);
            }
        }
        listData_contacts.addAll(bcdList);
        contactAdapter.notifyDataSetChanged();
    }

	@Override
	public void execute(int mes, Object obj) {

	}

    private void startTask() {
        // A running fetch is cancelled so that only the newest task is active.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new BizCustContactTask(this, 107);
        task.startTask(this, new String[] { custid, opporid });
    }
}
