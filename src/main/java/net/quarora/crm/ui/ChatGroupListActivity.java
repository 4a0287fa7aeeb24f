/*
 * Shows the locally stored chat groups in a pull-to-refresh list with a search header, and keeps
 * that list in sync through two broadcast actions. The rows always live in listData_chatgroups.
 * refreshChatGroupList refills it from ChatGroupDALEx and binds a fresh adapter, while the search
 * listener and the refresh broadcast refill it in place and only notify the existing adapter.
 * Pulling to refresh starts a ChatGroupTask, and the receiver registered in onCreate and dropped
 * in onDestroy turns incoming broadcasts into list reloads. Tapping a row opens ChatRoomActivity
 * in group mode, and the action-bar button opens ChatGroupAddActivity.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.task.ChatGroupTask;
import net.quarora.crm.ui.adapter.ChatGroupListAdapter;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.SearchView;
import net.quarora.crm.widget.navigation.NavigationText;

/**
 * 群聊列表
 * 
 */
public class ChatGroupListActivity extends MultiMediaActivity{


	private static final int ID_SearchView_ChatGroup = 1000002;

	Handler handler;
	boolean isChatGroupInit = false;

	private CustomListView chatGroupListView;
	private ChatGroupListAdapter chatGroupListAdapter;

	/**
	 * Every adapter this activity creates reads this one list. All reload paths clear and refill
	 * this same instance rather than replacing it, so the current adapter sees the new rows.
	 */
	private List<ChatGroupDALEx> listData_chatgroups = new ArrayList<ChatGroupDALEx>();

	SearchView searchView_contact;

	/**
	 * Both actions are passed to registerBroadCast in onCreate, and onReceive branches on exactly
	 * these strings.
	 */
	String[] BroadCastFilter = new String[] { "broadcast_chatgroup", "broadcast_refresh_chatgroup" };

	BroadcastReceiver receiver = null;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);

		setContentView(R.layout.activity_chatgroup);
		// initview must run before the receiver is registered and before refreshChatGroupList,
		// because both use chatGroupListView, which is only looked up in initview.
		initview();

		setNavigation(new NavigationText(this)
				.setTitle("群组")
				.setRightButton(R.drawable.actionbar_add,
						new View.OnClickListener() {

							public void onClick(View v) {
								Intent i = new Intent();
								i.setClass(ChatGroupListActivity.this,
										ChatGroupAddActivity.class);
								startActivity(i);
								overridePendingTransition(
										R.anim.translate_right_in,
										R.anim.translate_right_in);
							}
						}));

		// The receiver is registered here and unregistered in onDestroy, so the list reacts to
		// broadcasts for the whole life of the activity, including while it is in the background.
		registerBroadCast(BroadCastFilter);
		
		refreshChatGroupList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			// Nulling the field lets registerBroadCast create and register a new receiver if it is
			// called again.
			receiver = null;
		}
	}

	private void registerBroadCast(String[] actions) {
		// The null guard means repeated calls register only one receiver; later calls with other
		// actions are ignored.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						String action = intent.getAction();
						if (action.equals("broadcast_chatgroup")) {
							// This runs before the result check, so the list leaves its refresh
							// state whether the result extra is true or false.
							if (chatGroupListView != null)
								chatGroupListView.onRefreshComplete();
							boolean result = intent
									.getBooleanExtra("result", false);
							int type = intent.getIntExtra("type", 0);
							// Only a true result reloads. Every listed type value takes the same
							// reload path, and any other value, including the default 0, does
							// nothing.
							if (result) {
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

								}
							}
						}else if (action.equals("broadcast_refresh_chatgroup")) {
							if (chatGroupListView != null)
								chatGroupListView.onRefreshComplete();
							//直接在内存中重新读取群组数据
							if(chatGroupListAdapter != null){
								listData_chatgroups.clear();
								listData_chatgroups.addAll(ChatGroupDALEx.get().queryAllGroup());
								chatGroupListAdapter.notifyDataSetChanged();
							}else{
								refreshChatGroupList();
							}
						}
					} catch (Exception e) {
						// Any exception during handling, for example a null action reaching
						// equals, is printed and swallowed here.
						e.printStackTrace();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			for (int i = 0; i < actions.length; i++) {
				filter.addAction(actions[i]);
			}
			registerReceiver(receiver, filter);
		}
	}

	
	/**
	 * Reads every group from ChatGroupDALEx into the shared list and binds a new adapter to it.
	 * Unlike the search paths this replaces the adapter, which is why the refresh broadcast
	 * prefers notifyDataSetChanged when an adapter exists.
	 */
	public void refreshChatGroupList() {
		// 获取数据库数据
		listData_chatgroups.clear();
		listData_chatgroups.addAll(ChatGroupDALEx.get().queryAllGroup());
		chatGroupListAdapter = new ChatGroupListAdapter(this, listData_chatgroups);
		chatGroupListView.setAdapter(chatGroupListAdapter);

		isChatGroupInit = true;
	}

	private AdapterView.OnItemClickListener chatgroupItemOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ChatGroupDALEx group = (ChatGroupDALEx) chatGroupListView.getItemAtPosition(position);
			Intent i = new Intent();
			i.setClass(ChatGroupListActivity.this, ChatRoomActivity.class);
			// The group id travels under the same "id" key that single chats use; only the
			// ChatType extra in this intent tells the two apart.
			i.putExtra("ChatType", ChatMessageDALEx.ChatType_Group);
			i.putExtra("id", group.getXwgroupid());
			startActivityForResult(i, 9503);
		}
	};
	
	private void initview() {

		this.isChatGroupInit = false;

		chatGroupListView = (CustomListView) this
				.findViewById(R.id.chatGroupListView);

		searchView_contact = new SearchView(this);
		searchView_contact.setOnSearchListener(searchListener);
		// The search box is added as a list header, so it scrolls together with the rows.
		chatGroupListView.addHeaderView(searchView_contact);

		chatGroupListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {

					public void onRefresh() {
						// The search text is cleared before the group task starts with its type
						// code.
						searchView_contact.clearText();
						ChatGroupTask task = new ChatGroupTask(
								ChatGroupListActivity.this, 1010101);
						task.startTask(ChatGroupListActivity.this, null);
					}
				});

		// An adapter over the still-empty list is bound here so the view has one before onCreate
		// calls refreshChatGroupList, which then replaces it.
		chatGroupListAdapter = new ChatGroupListAdapter(this, listData_chatgroups);
		chatGroupListView.setAdapter(chatGroupListAdapter);

		chatGroupListView.setOnItemClickListener(chatgroupItemOnClick);
	}

	// 搜索监听
	SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

		@Override
		public void onSearchEmpty() {
			listData_chatgroups.clear();
			listData_chatgroups.addAll(ChatGroupDALEx.get().queryAllGroup());
			chatGroupListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onSearchChange(String content) {
			listData_chatgroups.clear();
			listData_chatgroups.addAll(ChatGroupDALEx.get().queryAllGroup(content));
			chatGroupListAdapter.notifyDataSetChanged();
		}
	};



}
