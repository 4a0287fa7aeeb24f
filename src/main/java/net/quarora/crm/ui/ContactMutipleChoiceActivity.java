/*
 * Lets the user tick several contacts and returns their user numbers to the caller as the
 * "members" result. Contacts come from contactSearch. With a non-empty limit list, only those
 * numbers are queried. Otherwise the preselected members, joined into sMembers by refreshListView,
 * are passed as the id argument. Each check adds the contact's number to checkBoxSelected and puts
 * a 42dp avatar at the front of the icon strip; scrollIconMap keys that avatar by list position so
 * an uncheck can remove it. An alphabet bar jumps the list and flashes the letter in a window
 * overlay, and a "broadcast_contact" broadcast redraws the list.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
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
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.ui.adapter.ContactListAdapter;
import net.quarora.crm.ui.interfaces.IContactSearch;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.AlphaView;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.SearchView;

@SuppressLint({ "NewApi", "UseSparseArrays" })
public class ContactMutipleChoiceActivity extends BasicSherlockActivity implements
		Handler.Callback, BasicUIEvent, IContactSearch {
	// Intent extra keys, both read as string array lists; either may be absent, which leaves limit
	// or selected null.
	public static final String Tag_limitSelected = "limitSelected";
	public static final String Tag_selectedMembers = "selectedMembers";

	// ------------------数据-------------------
	List<ContactDALEx> listData_contacts = new ArrayList<ContactDALEx>();
	
	// ------------------控件--------------------
	CustomListView contactListView = null;
	ContactListAdapter contactAdapter = null;
	
	protected Button btn_submit = null;
	LinearLayout scrollIconView = null;
	BroadcastReceiver receiver = null;
	
	// ------------------临时变量-------------------
	protected List<String> checkBoxSelected;

    private Handler handler;
    private TextView overlay = null;
    private AlphaView alphaView;
    private OverlayThread overlayThread;
	ImageLoader imageLoader;
	// Created lazily on the first check; maps an adapter position to the avatar shown in
	// scrollIconView for that row.
	Map<Integer, ImageView> scrollIconMap;

	// Comma-joined preselected members, rebuilt by refreshListView and reused by every later
	// search change, so refreshListView must run before the first search.
	private String sMembers = "";
	private List<String> limit;
	private List<String> selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);

		setContentView(R.layout.activity_contact_mutiplechoice);
		getDefaultNavigation().setTitle("选择人员");
		
		// Both extras may be null: contactSearch treats a null or empty limit as no restriction,
		// and refreshListView skips a null selected.
		limit = (List<String>) getIntent().getStringArrayListExtra(Tag_limitSelected);
		selected = (List<String>) getIntent().getStringArrayListExtra(Tag_selectedMembers);
		checkBoxSelected = new ArrayList<String>();

		btn_submit = (Button) findViewById(R.id.contact_mutiplechoice_submit);
		contactListView = (CustomListView) findViewById(R.id.contact_mutiple_listview);
		scrollIconView = (LinearLayout) findViewById(R.id.contact_mutiple_scrollicon);
		alphaView = (AlphaView) findViewById(R.id.circle_alphaView);
		
		imageLoader = ImageLoader.getInstance();
		
		SearchView searchView_contact = new SearchView(this);
		searchView_contact.setOnSearchListener(searchListener);
		searchView_contact.setMaxLength(20);
		contactListView.addHeaderView(searchView_contact);

		// 确定
		btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, a toast asks for a choice and the screen stays open;
                // otherwise the checked user numbers go back with RESULT_OK and the screen closes.
                if(contactAdapter != null){
                    if (checkBoxSelected.size() == 0) {
                        onToast("请选择人员");
                    }else{
                        Intent i = new Intent();
                        i.putStringArrayListExtra("members", (ArrayList<String>)checkBoxSelected);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }
            }
        });
        
		contactAdapter = new ContactListAdapter(this, listData_contacts, true, false, true);
		// 设置单项被选择时候的回调
		contactAdapter.setOnCheckBoxSelectedListener(new ContactListAdapter.OnCheckBoxSelectedListener() {
            @Override
            public void onSelected(int position, boolean isCheck) {
                // The label uses the adapter's own choice count, so three checked rows give
                // "确定(3)" and zero restores the plain "确定".
                int tempInt = contactAdapter.getChoiceCount();
                btn_submit.setText( tempInt == 0 ? "确定":"确定(" + tempInt + ")");

                if(isCheck){
                    final ImageView tempView = new ImageView(ContactMutipleChoiceActivity.this);
                    tempView.setImageResource(R.drawable.img_contact_default);
                    tempView.setPadding(5, 5, 5, 5);

                    ContactDALEx contact = contactAdapter.getItem(position);
                    String url = contact.getLogourl();
                    // Logo URLs starting with "headimg" go to the loader as they are; anything
                    // else, including an empty URL, is wrapped with the loader's THUM scheme.
                    if(!TextUtils.isEmpty(url)&& url.startsWith("headimg")){
                    	imageLoader.displayImage(url, tempView);
                    }else{
                    	imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(url), tempView);
                    }
                    
                    checkBoxSelected.add(contact.getUsernumber());
                    
                    if(scrollIconMap == null){
                        scrollIconMap = new HashMap<Integer, ImageView>();
                    }
                    scrollIconMap.put(position, tempView);
                    
                    int width = CommonUtil.dip2px(ContactMutipleChoiceActivity.this, 42);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                    // Inserting at index 0 puts the newest pick at the start of the strip, so the
                    // icons appear in reverse check order.
                    scrollIconView.addView(tempView, 0, params);

                    tempView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }else{
                    // Unchecking removes the icon stored for this position and then the contact's
                    // number; List.remove drops only the first equal string.
                    if (scrollIconMap != null){
                        ImageView tempView = scrollIconMap.get(position);
                        scrollIconView.removeView(tempView);
                        scrollIconMap.remove(position);
                    }
                    ContactDALEx contact = contactAdapter.getItem(position);
                    checkBoxSelected.remove(contact.getUsernumber());
                }
            }
        });

		contactListView.setAdapter(contactAdapter);
		refreshListView();
		
		
		if (overlayThread == null) {
			overlayThread = new OverlayThread();
		}

		// The letter overlay is its own non-touchable, non-focusable window, which is why
		// onDestroy has to remove it from the WindowManager.
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_alpha_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
		alphaView.setOnAlphaChangedListener(new AlphaView.OnAlphaChangedListener() {
			public void OnAlphaChanged(String s, int index) {
				if (s != null && s.trim().length() > 0) {
					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
					// The hide runnable is shared, so cancelling it before reposting restarts the
					// 700 ms delay. The overlay therefore disappears 700 ms after the last letter
					// change.
					handler.removeCallbacks(overlayThread);
					// 延迟后执行，让overlay为不可见
					handler.postDelayed(overlayThread, 700);
					// A letter with no indexed contact still flashes but does not scroll. The
					// offset of two skips header rows, one of them the search view added above.
					if (contactAdapter.getAlphaIndexer().get(s) != null) {
						int position = contactAdapter.getAlphaIndexer().get(s);
						contactListView.setSelection(position + 1 + 1);
					}
				}
			}
		});


		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// A true result only redraws the current rows through the adapter and does not
				// query the data again. A false or missing result shows a failure toast.
				if (intent.getAction().equals("broadcast_contact")) {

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
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Undoes the registration made in onCreate; failures while removing the overlay are only
		// printed.
		if (receiver != null)
			unregisterReceiver(receiver);
		
		if (overlay != null) {
			try {
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				windowManager.removeView(overlay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Both callbacks are empty; returning false from handleMessage leaves messages to the
	// Handler's own handling.
	@Override
	public void execute(int mes, Object obj) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

		@Override
		public void onSearchEmpty() {
			refreshListView();
		}

		@Override
		public void onSearchChange(String content) {
			// Replaces the list contents with the search result, using the same limit and the
			// sMembers built by the last refreshListView.
			listData_contacts.clear();
			listData_contacts.addAll(contactSearch(content, sMembers, limit));
			contactAdapter.replaceData(listData_contacts);
			contactAdapter.notifyDataSetChanged();
		}
	};


	// Rebuilds sMembers from selected and reloads the list with an empty search string; runs on
	// start and whenever the search box is cleared.
	private void refreshListView() {
		sMembers = "";
		if(selected != null){
			sMembers = TextUtils.join(",", selected);
		}

		listData_contacts.clear();
		List<ContactDALEx> dbCache = contactSearch("", sMembers, limit);
		listData_contacts.addAll(dbCache);
		contactAdapter.replaceData(dbCache);
		contactAdapter.notifyDataSetChanged();
	}

	private class OverlayThread implements Runnable {

		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}
	
	@Override
	public List<ContactDALEx> contactSearch(String searchContent, String ids, List<String> limit) {

		List<ContactDALEx> list = null;
		// A null or empty limit searches with the joined ids. Otherwise ids is ignored and only
		// the limit list narrows the query.
		if(limit == null || limit.size() == 0){
			list = ContactDALEx.get().queryOtherBySearch(searchContent, ids);
		}else{
			// 为SQL的IN条件加引号，不修改传入的列表
			List<String> quotedLimit = new ArrayList<String>(limit.size());
			for(int i = 0; i < limit.size(); i++){
				quotedLimit.add("'" + String.valueOf(limit.get(i)).replace("'", "''") + "'");
			}
			
			list = ContactDALEx.get().queryByLimitSearch(searchContent, TextUtils.join(",", quotedLimit));
		}
		return list;
	}

}
