/*
 * Hosts three switchable lists (recent conversations, chat groups and a company contact
 * directory), chosen through a CustomerSegment. Each list is filled from local DALEx queries the
 * first time its segment is selected, and pull-to-refresh tasks report back through broadcasts
 * that onBroadCast turns into reloads. The contact list also has a search header and an AlphaView
 * index that jumps to a letter and briefly shows that letter in a floating overlay. The overlay is
 * added to the WindowManager in onCreateView and removed in onDestroy. Item clicks open chat rooms
 * or contact screens, and a long press on a conversation offers to delete it.
 */
package net.quarora.crm.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.task.ChatGroupTask;
import net.quarora.crm.task.ChatMessageTask;
import net.quarora.crm.task.ContactTask;
import net.quarora.crm.ui.ChatRoomActivity;
import net.quarora.crm.ui.ContactDetailActivity;
import net.quarora.crm.ui.UserDetailActivity;
import net.quarora.crm.ui.adapter.ChatGroupListAdapter;
import net.quarora.crm.ui.adapter.ContactListAdapter;
import net.quarora.crm.ui.adapter.RecentlyListAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.AlphaView;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.CustomerSegment;
import net.quarora.crm.widget.MenuDialog;
import net.quarora.crm.widget.SearchView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.navigation.NavigationText;

public class CircleFragment extends CrmBaseFragment implements View.OnClickListener, Handler.Callback, BasicUIEvent {
	
	/** 切换控件 */
	private CustomerSegment segmentLayout;
	/**
	 * Replaced by a new list in onCreateView, which then passes it to addSegment.
	 */
	private List<CustomerSegment.Segment> segments = new ArrayList<CustomerSegment.Segment>();
	
	/** 控件 */
	private CustomListView contactListView;
	private CustomListView chatGroupListView;
	private CustomListView recentlyListView;
	
	/** 布局 */
	private View contactLayout;
	private View recentlyLayout;
	
	private AlphaView alphaView;
	private ListViewEmptyLayout recentlyEmpty;	

	private ContactListAdapter contactAdapter;
	private RecentlyListAdapter recentlyListAdapter;
	private ChatGroupListAdapter chatGroupListAdapter;
	
	NavigationText navigation;
	
	/**
	 * Each flag records that its list has been loaded since the last onCreateView. The segment
	 * listeners load a list only while its flag is false, and onCreateView clears all three so
	 * that a recreated view is filled again.
	 */
	boolean isContactInit=false;
	boolean isChatGroupInit=false;
	boolean isRecentlyInit=false;
	
	/**
	 * These lists are shared with the adapters and are always cleared and refilled in place, so an
	 * existing adapter shows the new rows after notifyDataSetChanged.
	 */
	private List<ContactDALEx> listData_contacts = new ArrayList<ContactDALEx>();
	private List<ChatGroupDALEx> listData_chatgroups = new ArrayList<ChatGroupDALEx>();
	private List<RecentlyMessageDALEx> listData_recently = new ArrayList<RecentlyMessageDALEx>();
	
	private static final int ID_SearchView_ChatGroup = 1000002;
	private static final int ID_SearchView_Contact = 1000003;
	
	/**
	 * The same Runnable is posted every time, which lets removeCallbacks cancel a pending hide
	 * before a new one is scheduled.
	 */
	private OverlayThread overlayThread ;
	/**
	 * Attached straight to the WindowManager rather than to the fragment layout, so it has to be
	 * removed explicitly.
	 */
	private TextView overlay = null;
	
	public CircleFragment(){
		// onBroadCast compares the incoming action against exactly these four strings.
		this.registerBroadCast(new String[]{
				 "broadcast_chatgroup"
				,"broadcast_contact"
				,"broadcast_refresh_chatgroup"
				,"broadcast_refresh_recently"
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleMessage returns false, so this handler is used only to post and cancel the overlay
		// hide.
		handler = new Handler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanState) {
		System.out.println("------------------ CircleFragment onCreataView -------------------");
		// Cleared so that the segment selected on the new view loads its list again instead of
		// keeping data bound to the old view.
		isContactInit=false;
		isChatGroupInit=false;
		isRecentlyInit=false;
		
		View view = inflater.inflate(R.layout.fragment_circle, null);

		contactListView = (CustomListView) view.findViewById(R.id.contactListView);
		chatGroupListView = (CustomListView) view.findViewById(R.id.chatGroupListView);
		recentlyListView = (CustomListView) view.findViewById(R.id.conversationListView);
		recentlyEmpty = (ListViewEmptyLayout) view.findViewById(R.id.conversationEmpty);
		
		contactLayout = view.findViewById(R.id.contactLayout);
		recentlyLayout = view.findViewById(R.id.conversationLayout);
		
		alphaView = (AlphaView) view.findViewById(R.id.circle_alphaView);
        
        final SearchView searchView_contact = new SearchView(activity);
        searchView_contact.setOnSearchListener(searchListener);
        contactListView.addHeaderView(searchView_contact);
        
        contactListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {	
			@Override
			public void onRefresh() {
				// An empty updateTime is sent when no contacts are stored or no update_contact
				// record exists; otherwise the stored update time of that record is sent.
				String updateTime = "";
				if (ContactDALEx.get().queryAllContact().size() != 0) {
					IncUpdateDALEx increment = IncUpdateDALEx.get().queryByName("update_contact");
					updateTime = (increment == null ? "" : increment.getUpdatetime());
				}
				//取消本地搜索
				searchView_contact.getEditText().setText("");
				ContactTask task = new ContactTask(activity);
				task.startTask(activity, new String[]{updateTime});
			}
		});
        
        chatGroupListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// 1010101 is also one of the type values that onBroadCast accepts for
				// broadcast_chatgroup.
				ChatGroupTask task = new ChatGroupTask(activity,1010101);
				task.startTask(activity, null);
			}
		});
        
        recentlyListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				ChatMessageTask task = new ChatMessageTask(activity,"TASK_LeaveMessage");
				task.startTask(activity);
			}
		});
		
		/** [Contact] ListView */
		contactAdapter = new ContactListAdapter(activity, listData_contacts, false,false, true);
		// The adapter wraps listData_contacts itself, so the search listener can refill that list
		// and just call notifyDataSetChanged.
		contactListView.setAdapter(contactAdapter);
		contactListView.setOnItemClickListener(contactItemOnClick);
		
		/** [Recently] ListView */
		recentlyListAdapter = new RecentlyListAdapter(activity, listData_recently);
		recentlyListView.setAdapter(recentlyListAdapter);
		recentlyListView.setOnItemClickListener(recentlyItemOnClick);
		recentlyListView.setOnItemLongClickListener(recentlyItemLongClick);
		
		/** [ChatGroup] ListView */
		chatGroupListAdapter = new ChatGroupListAdapter(activity, listData_chatgroups);
		chatGroupListView.setAdapter(chatGroupListAdapter);
		chatGroupListView.setOnItemClickListener(chatgroupItemOnClick);
		
        /** 切换控件 */
        segmentLayout = (CustomerSegment) view.findViewById(R.id.circle_segment);
        segments = new ArrayList<CustomerSegment.Segment>();
        segments.add(segmentLayout.initSegment("最近会话", onRecentlySegmentSelectedListener));
        segments.add(segmentLayout.initSegment("我的群组", onChatGroupSegmentSelectedListener));
        segments.add(segmentLayout.initSegment("企业通讯录", onContactSegmentSelectedListener));
        // Index 0 is passed, and the recent-conversations segment was added first.
        segmentLayout.addSegment(activity, segments, 0);
		
        /** [Contact] 索引视图 */
        if (overlayThread == null) {
        	// Created once per fragment instance and reused when the view is recreated.
        	overlayThread = new OverlayThread() ;
		}
        // Any overlay from an earlier onCreateView is detached before a new one is inflated;
        // otherwise each recreation would leave another window view behind.
        if (overlay != null) {
        	try {
        		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        overlay = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_alpha_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // Because the overlay is neither touchable nor focusable, it never takes touches or focus
        // from the list beneath it. The translucent pixel format allows a see-through background.
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
        
        alphaView.setOnAlphaChangedListener(new AlphaView.OnAlphaChangedListener() {
            @Override
            public void OnAlphaChanged(String s, int currentIndex) {
                // Null or blank letters are ignored.
                if (s != null && s.trim().length() > 0) {
                	overlay.setText(s);
                	overlay.setVisibility(View.VISIBLE);
                	// Cancelling the pending hide first restarts the 700 ms delay, so the letter
                	// stays visible until 700 ms after the last index change.
                	handler.removeCallbacks(overlayThread);
                	handler.postDelayed(overlayThread, 700);
                    // The indexer maps a letter to its first data position. Letters missing from
                    // the map leave the list where it is, and found ones are offset by the same
                    // two header rows that contact clicks subtract.
                    if (contactAdapter.getAlphaIndexer().get(s) != null) {
                        int position = contactAdapter.getAlphaIndexer().get(s);
                        contactListView.setSelection(position + 1 + 1); //跳过列表头部视图
                    }
                }
            }
        });
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void execute(int mes, Object obj) {
	}
	
  	/** [Contact] 联系人ListView item click */
  	private AdapterView.OnItemClickListener contactItemOnClick = new AdapterView.OnItemClickListener() {
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  			Intent i = new Intent();
  			// Row positions include two header rows, so position - 2 gives the data index.
  			// Positions 0 and 1 are the header rows and open nothing.
  			if (position < 2) return;
  			ContactDALEx contact = listData_contacts.get(position - 2);
  			String lastAccount = CrmAppContext.getInstance().getLastAccount();
  			// The contact whose user number equals getLastAccount opens UserDetailActivity, and
  			// every other contact opens ContactDetailActivity. Both receive the user number as id.
  			if (!contact.getUsernumber().equals(lastAccount)) {
  				i.setClass(activity,ContactDetailActivity.class);
  			}else {
  				i.setClass(activity,UserDetailActivity.class);
  			}
  			i.putExtra("id", contact.getUsernumber());
  			activity.startActivity(i);
  		}
  	};
  	
  	/** [Recently] 最近对话ListView item click */
  	private AdapterView.OnItemClickListener recentlyItemOnClick = new AdapterView.OnItemClickListener() {
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  			Intent i = new Intent();
  			i.setClass(activity, ChatRoomActivity.class);
  			// getItemAtPosition reads through the list's own adapter, so unlike the other
  			// listeners no manual header offset is applied here.
  			RecentlyMessageDALEx dalex = (RecentlyMessageDALEx) recentlyListView.getItemAtPosition(position);
  			// A null or empty group id means a one-to-one chat keyed by user number. Otherwise the
  			// group id chooses a business chat, which also carries the business record, when
  			// BusinessDALEx has it, or a plain group chat when it does not.
  			if (dalex.getGroupid() == null || dalex.getGroupid().equals("")) {	//个人对话
  				i.putExtra("ChatType", ChatMessageDALEx.ChatType_SingleChat);
  				i.putExtra("id", dalex.getUsernumber());
			}else{
				if (BusinessDALEx.get().isExist(dalex.getGroupid())) {
					i.putExtra("ChatType", ChatMessageDALEx.ChatType_BusinessChat);
					i.putExtra("business", BusinessDALEx.get().queryById(dalex.getGroupid()));
				}else {
					i.putExtra("ChatType", ChatMessageDALEx.ChatType_Group);
				}
				i.putExtra("id", dalex.getGroupid());
			}
  			//start chatactivity 
  			startActivityForResult(i, 9503);
  		}
  	};
  	
  	/** [chatgroup] ListView item click */
  	private AdapterView.OnItemClickListener chatgroupItemOnClick = new AdapterView.OnItemClickListener() {
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
  			// Positions 0 and 1 both read group 0; from 1 on the index is position minus one, so
  			// position 3 reads group 2.
  			ChatGroupDALEx group = listData_chatgroups.get((position >= 1 ? position - 1 : position));
  			
  			Intent i = new Intent();
  			i.setClass(CircleFragment.this.activity, ChatRoomActivity.class);
			i.putExtra("ChatType", ChatMessageDALEx.ChatType_Group);
			i.putExtra("id", group.getXwgroupid());
			startActivityForResult(i, 9503);
  		}
  	};
  	
  	/** [Recently] 最近对话 item 长按事件 */
  	private AdapterView.OnItemLongClickListener recentlyItemLongClick = new AdapterView.OnItemLongClickListener() {
  		
  		@Override
  		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
  			MenuDialog dialog = new MenuDialog.Builder(activity)
  				.setMessage("要删除该聊天消息吗？").setTitle("提示").setNegativeButton("取消",null)
  				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
  					
  					@Override
  					public void onClick(DialogInterface dialog, int which) {
  						Intent i = new Intent();
  						i.setClass(activity, ChatRoomActivity.class);
  						// Uses the same position mapping as group clicks. An empty group id
  						// deletes all recent entries for that user number, and any other deletes
  						// those for the group.
  						RecentlyMessageDALEx dalex = listData_recently.get((position >= 1 ? position - 1 : position));
  						if (dalex.getGroupid() == null || dalex.getGroupid().equals("")) {//个人
  							RecentlyMessageDALEx.get().deleteByContactAccount(dalex.getUsernumber());
  						}else{//群组
  							RecentlyMessageDALEx.get().deleteByGroupid(dalex.getGroupid());
  						}
  						// Called after every deletion, whether the entry was a person or a group.
  						ChatObserver.notifyUnread(activity);
  					}
  				}).create();
  			dialog.show();
  			// Returning true consumes the long press, so no item click follows it.
  			return true;
  		}
  	};
  	
  	/** [Contact] 联系人选中segment */
    CustomerSegment.OnSegmentSelectedListener onContactSegmentSelectedListener = new CustomerSegment.OnSegmentSelectedListener() {
		@Override
		public void onSelected(int position) {
			// Only the contact segment shows the alphabet index; the other two segments hide it.
			if (alphaView != null) {
				alphaView.setVisibility(View.VISIBLE);
			}
			// Each segment listener loads its list only while that list's flag is false, then
			// shows its own layout and hides the other two.
			if(!isContactInit)refreshContactList();
			contactLayout.setVisibility(View.VISIBLE);
			recentlyLayout.setVisibility(View.GONE);
			chatGroupListView.setVisibility(View.GONE);
		}
	};
	
  	/** [Recently] 最近对话选中segment */
	CustomerSegment.OnSegmentSelectedListener onRecentlySegmentSelectedListener = new CustomerSegment.OnSegmentSelectedListener() {		
		@Override
		public void onSelected(int position) {
			if (alphaView != null) {
				alphaView.setVisibility(View.GONE);
			}
			if(!isRecentlyInit)refreshRecentlyList();
			contactLayout.setVisibility(View.GONE);
			recentlyLayout.setVisibility(View.VISIBLE);
			chatGroupListView.setVisibility(View.GONE);
		}
	};
	
  	/** [ChatGroup] 我的群组选中segment */
	CustomerSegment.OnSegmentSelectedListener onChatGroupSegmentSelectedListener = new CustomerSegment.OnSegmentSelectedListener() {				
		@Override
		public void onSelected(int position) {
			if (alphaView != null) {
				alphaView.setVisibility(View.GONE);
			}
			if(!isChatGroupInit)refreshChatGroupList();
			contactLayout.setVisibility(View.GONE);
			recentlyLayout.setVisibility(View.GONE);
			chatGroupListView.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	

	@Override
	public void initFragmentActionBar() {
		if(navigation == null){
			navigation = new NavigationText(activity).setTitle("圈子");
			navigation.getLeftButton().hide();
		}
		activity.setNavigation(navigation);
	}
	

	@Override
	public void onBroadCast(Intent intent) {
		String action = intent.getAction();

		if (action.equals("broadcast_contact")) {
			// A broadcast can arrive before onCreateView has run, and this check drops it in that
			// case.
			if (contactListView == null) return;
			// A missing result extra counts as failure and shows the toast. Either way the refresh
			// spinner is stopped first.
			boolean result = intent.getBooleanExtra("result", false);
			contactListView.onRefreshComplete();
			if(!result){
				activity.onToast("获取通讯录失败");
			}else {
				isContactInit=true;
				refreshContactList();
			}
		}else if (action.equals("broadcast_refresh_recently")) {
			if(recentlyListView!=null){
				recentlyListView.onRefreshComplete();
				refreshRecentlyList();
			}
		}else if(action.equals("broadcast_refresh_chatgroup")){
			if(chatGroupListView!=null){
				chatGroupListView.onRefreshComplete();
			}
			// When an adapter exists, the shared list is refilled in place; otherwise
			// refreshChatGroupList creates one, and that method returns early if the list view is
			// missing too.
			if(chatGroupListAdapter!=null){
				listData_chatgroups.clear();
				listData_chatgroups.addAll(ChatGroupDALEx.get().queryAllGroup());
				chatGroupListAdapter.notifyDataSetChanged();
			}else{
				refreshChatGroupList();
			}
		}
		else if (action.equals("broadcast_chatgroup")) {
			if(chatGroupListView!=null){
				chatGroupListView.onRefreshComplete();
			}
			boolean result = intent.getBooleanExtra("result", false);
			int type = intent.getIntExtra("type", 0);
			// Each of the types 1010101 to 1010107 reloads the group list. Any other type, or a
			// failed result, leaves the list unchanged.
			if(result){
				switch (type) {
				case 1010101:
					refreshChatGroupList();
					break;
				case 1010102:
					refreshChatGroupList();
					break;
				case 1010103:
					refreshChatGroupList();
					break;
				case 1010104:
					refreshChatGroupList();
					break;
				case 1010105:
					refreshChatGroupList();
					break;
				case 1010106:
					refreshChatGroupList();
					break;
				case 1010107:
					refreshChatGroupList();
					break;
				
				default:
					break;
				}
			}
		}
	}
	
	/** [Contact] 刷新数据，通讯录 */
	public void refreshContactList() {
		// A new adapter is installed on each call. The search and index listeners read the
		// contactAdapter field, so from then on they use this new adapter.
		listData_contacts.clear();
		listData_contacts.addAll(ContactDALEx.get().queryAllContact());
		contactAdapter = new ContactListAdapter(activity, listData_contacts, false,false, true);
		contactListView.setAdapter(contactAdapter);
		isContactInit=true;
	}
	
	/** [Recently] 刷新数据，最近会话 */
	public void refreshRecentlyList() {
		System.out.println("CircleFragment 刷新RecentlyList");
		// An adapter is created only when none exists; otherwise the shared list is refilled in
		// place and the adapter is notified.
		if(recentlyListAdapter==null){
			recentlyListAdapter = new RecentlyListAdapter(activity, listData_recently);
			recentlyListView.setAdapter(recentlyListAdapter);
		}
		listData_recently.clear();
		listData_recently.addAll(RecentlyMessageDALEx.get().queryRecentlyMessage());
		recentlyListAdapter.notifyDataSetChanged();
		// The flag is set right after this check, so broadcast_refresh_tab_circle goes out only on
		// the first load after each onCreateView.
		if(!isRecentlyInit){		//第一次刷新会话
			try {
				activity.sendBroadcast(new Intent("broadcast_refresh_tab_circle"));
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		isRecentlyInit=true;
		// With zero conversations the empty layout is shown with its message; otherwise it is
		// hidden.
		if (listData_recently.size() == 0) {
			recentlyEmpty.setVisibility(View.VISIBLE);
			recentlyEmpty.setNormalEmpty("暂无最近会话");
		}else {
			recentlyEmpty.setVisibility(View.GONE);
		}
	}
	
	/** [ChatGroup] 刷新数据，我的群组 */
	public void refreshChatGroupList(){
		// Returns early when onCreateView has not yet found the list view, for example when a
		// broadcast arrives first.
		if (chatGroupListView == null) return;
		listData_chatgroups.clear();
		listData_chatgroups.addAll(ChatGroupDALEx.get().queryAllGroup());
		chatGroupListAdapter=new ChatGroupListAdapter(activity, listData_chatgroups);
		chatGroupListView.setAdapter(chatGroupListAdapter);
		isChatGroupInit=true;
	} 
	
	/**
	 * Posted to the handler, which runs it on its looper, where it hides the floating letter.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (overlay != null) {
			// removeView throws when the view is not attached to the window, so the exception is
			// caught and printed.
			try {
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				windowManager.removeView(overlay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Filters the contacts in place. Empty search text reloads every contact, and any other text
	 * loads the queryBySearch results. Either way the current adapter is notified.
	 */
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
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
