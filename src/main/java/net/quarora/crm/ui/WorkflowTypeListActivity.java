/*
 * Lists the workflow types a user can start and sends a tapped type to its entry screen.
 * TypeAdapter loads the enabled workflow items once, when it is constructed, and keeps only those
 * that pass a status and type filter. Tapping an item with entity type 2 opens its plugin's
 * "add.html" page, installing the plugin first if it is missing. Any other item opens either a
 * leave pre-add screen or a general pre-add screen, chosen by the item's name suffix.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.cordova.event.impl.EventVersionControllerImpl;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;

public class WorkflowTypeListActivity extends BasicSherlockActivity {
	
	private ListView typeListView;
	private TypeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_typelist);
    	
		initView();
	}
	
	private void initView(){
		getDefaultNavigation().setTitle("选择流程");
		typeListView = (ListView)findViewById(R.id.list_workflow_type);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the non-plugin branches use the flowid and appid extras; the plugin path
				// builds its own Intent in gotoPluginPage.
				WorkflowItemDALEx data = adapter.getItem(position);
				
				Intent i = new Intent();
				i.putExtra("flowid", data.getFlowid());
				i.putExtra("appid", data.getAppid());
				
				if (data.getEntitytype()==2) {//外挂
					if (!TextUtils.isEmpty(data.getAppid())) {
						// Plugin items need a non-empty appid. If the appid is empty or no plugin
						// record resolves from it, the tap does nothing.
						final PluginDALEx dallex = PluginDALEx.getTheNewPlugin(PluginDALEx.get().queryByOrignPluginid(data.getAppid()));
						if (dallex!=null) {
							final BasicSherlockActivity activity = WorkflowTypeListActivity.this;
							final EventVersionControllerImpl event = new EventVersionControllerImpl(WorkflowTypeListActivity.this, dallex);
							// Installation is asynchronous. The loading dialog shows from
							// onInstallStart until the complete or failed callback, and the page
							// check runs only after the install completes.
							if (!event.checkPluginExsit()) {//插件未安装时先安装
								event.installPlugin(new IEventVersionController.OnInstallListener() {

									@Override
									public void onInstallStart() {
										activity.loading("正在加载，请稍候...");
									}

									@Override
									public void onInstallFailed(String reasons) {
										activity.dismissLoading();
										activity.onToastErrorMsg("加载失败");
									}

									@Override
									public void onInstallComplete() {
										activity.dismissLoading();
										// A plugin that is installed may still lack add.html, in
										// which case an error toast is shown instead of
										// navigating.
										if(!event.checkPageExsit("add.html")){
											onToastErrorMsg("亲，该页面还未生成，请联系管理员");
										}else{
											gotoPluginPage(dallex);
										}
									}

									@Override
									public void onDownloadComplete() {
									}
								});

							}else{
								if(!event.checkPageExsit("add.html")){
									onToastErrorMsg("亲，该页面还未生成，请联系管理员");
								}else{
									gotoPluginPage(dallex);
								}
							}
						}
					}
				} else {
					// Names with the leave-form suffix go to WorkflowLeavePreAddActivity, and
					// every other non-plugin item goes to WorkflowPreAddActivity.
					if (data.getName().endsWith("请假单")) {
						i.setClass(WorkflowTypeListActivity.this, WorkflowLeavePreAddActivity.class);
						startActivity(i);
					} else {
						i.setClass(WorkflowTypeListActivity.this, WorkflowPreAddActivity.class);
						startActivity(i);
					}
				}
			}
		});
		adapter = new TypeAdapter();
		typeListView.setAdapter(adapter);
	}

	/**
	 * Opens PluginInfoActivity on add.html with an empty controller, empty params and empty shared
	 * variables. It then stores the plugin as the running one in the shared Cordova cache, with an
	 * empty business id and the value 3.
	 */
	private void gotoPluginPage(PluginDALEx dallex){
		String controller = "";
		String pageId = "add.html";
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> sharedVars = new HashMap<String, Object>();
		Intent i = CordovaIntentUtil.makeNavigationIntent(controller, pageId, params, sharedVars);
		i.setClass(this, PluginInfoActivity.class);
		startActivity(i);
		CrmObjectCache.getInstance().getCordovaCache().setRunningPlugin(dallex);
		CrmObjectCache.getInstance().getCordovaCache().setPluginBizID("",3);
	}

	class TypeAdapter extends BaseAdapter {
		
		List<WorkflowItemDALEx> items = new ArrayList<WorkflowItemDALEx>();
		
		public TypeAdapter(){
			// A null query result leaves the list empty. An item is kept only if its status is
			// non-zero, its plugin status is 1 and its flow type is 1 or 2.
			List<WorkflowItemDALEx> data = WorkflowItemDALEx.get().queryAllEnableWofkflow();
			if(data != null){
				for(WorkflowItemDALEx item : data){
					if(item.getStatus()!=0 && item.getPluginstatus()==1 && (item.getFlowtype()==2 || item.getFlowtype()==1)){
						items.add(item);
					}
				}
			}
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public WorkflowItemDALEx getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated only when convertView is null, and its TextView
			// is kept in a ViewHolder tag so later calls skip findViewById.
			if(convertView == null){
				convertView = LayoutInflater.from(WorkflowTypeListActivity.this).inflate(R.layout.item_workflow_type_list,parent,false);
				holder = new ViewHolder();
				holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.typeName.setText(getItem(position).getName());
			return convertView;
		}
		
		class ViewHolder{
			TextView typeName;
		}
		
	}
}
