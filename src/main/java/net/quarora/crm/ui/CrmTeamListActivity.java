/*
 * Shows a pull-to-refresh list of team entries fetched from the CRM team service. onCreate binds
 * the data list to the adapter, wires the head and foot scroll listeners and calls loadData, which
 * clears the list and requests with an empty id and time. Later pulls take the id and send time of
 * the entry at index 0 and request again. Every response goes through refreshListView, which puts
 * the returned batch at the front of data and toggles the empty layout.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamListInfoEntity;
import net.quarora.crm.data.service.CRMTeamService;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.task.CRMTeamTask;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.CRMTeamListAdapter;
import net.quarora.crm.widget.ScrollRefreshListView;

public class CrmTeamListActivity extends BasicSherlockActivity {

	/**
	 * Passed to checkTask in onDestroy.
	 */
	protected CRMTeamTask task;

	protected LinearLayout emptyLayout;

	protected ScrollRefreshListView listview;

	/**
	 * Each batch is inserted at index 0, so the head of this list anchors the next request. The
	 * adapter reads this same instance, so it is changed in place rather than replaced.
	 */
	protected List<CRMTeamDALEx> data = new ArrayList<CRMTeamDALEx>();

	protected CRMTeamListAdapter adapter;
	
	private int page = 0;
	
	/**
	 * Pulling at the list head fetches entries relative to the current first item through
	 * getMoreData.
	 */
	ScrollRefreshListView.OnScrollHeadListener onScrollHeadListener = new ScrollRefreshListView.OnScrollHeadListener() {

		@Override
		public void onScrollHead() {
			getMoreData();
		}
	};
	
	ScrollRefreshListView.OnScrollFootListener onScrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {

		@Override
		public boolean loadFromLocal() {
			return false;
		}

		@Override
		public boolean loadFromService() {
			boolean res = false;
			if (data.size() != 0) {
				final CRMTeamDALEx lastCRMTeam = data.get(0);
				final String lastSendtime = lastCRMTeam.getXwsendertime();
				final String lastCRMTeamid = lastCRMTeam.getXwcrmteamid();
				SimpleTask downRefreshTask = new SimpleTask() {

					@Override
					protected Object doInBackground(String... arg0) {
							String response = new CRMTeamService().crmteamListInfo(lastCRMTeamid, lastSendtime);
							return response;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						String response = (String) result;
						refreshListView(response);
					}
				};
				downRefreshTask.startTask();
				res = true;
			}
			return res;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crmteam);
		getDefaultNavigation().setTitle("U客团队");
		
		emptyLayout = (LinearLayout) findViewById(R.id.crmteam_empty);
		listview = (ScrollRefreshListView) findViewById(R.id.crmteam_list);

		// The adapter gets the data list itself, so inserts made in place show up after
		// notifyDataSetChanged.
		adapter = new CRMTeamListAdapter(this, data);
		listview.setAdapter(adapter);
		
		listview.setOnScrollFootListener(onScrollFootListener);
		listview.setOnScrollHeadListener(onScrollHeadListener);
		loadData();
	}
	
	/**
	 * Requests entries anchored on the id and send time of data.get(0), and merges the result
	 * through refreshListView. It does nothing when the list is empty, because there is then no
	 * anchor.
	 */
	private void getMoreData() {
		if (data.size() != 0) {
			final CRMTeamDALEx lastCRMTeam = data.get(0);
			final String lastSendtime = lastCRMTeam.getXwsendertime();
			final String lastCRMTeamid = lastCRMTeam.getXwcrmteamid();
			SimpleTask downRefreshTask = new SimpleTask() {

				@Override
				protected Object doInBackground(String... arg0) {
						String response = new CRMTeamService().crmteamListInfo(lastCRMTeamid, lastSendtime);
						return response;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					String response = (String) result;
					refreshListView(response);
				}
			};
			downRefreshTask.startTask();
		}
	}

	/**
	 * Builds 25 sample entries, each sent one hour before the previous one: entry 0 is one hour
	 * back and entry 24 twenty-five hours back. It saves them all in one call and returns them.
	 */
	private List<CRMTeamDALEx> makeTestData() {
		List<CRMTeamDALEx> data = new ArrayList<CRMTeamDALEx>();
		for (int i = 0; i < 25; i++) {
			CRMTeamDALEx cd = new CRMTeamDALEx();
			cd.setXwcrmteamid("crmteam-id-" + i);
			cd.setXwcreatorname("crmteam-name-" + i);
			cd.setXwsendertime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(System.currentTimeMillis() - (1000 * 60 * 60 * (i + 1)))));
			cd.setXwcontent("crmteam-content" + i);
			cd.setXwsummary("crmteam-descript" + i);
			cd.setXwtitle("crmteam-contitle" + i);
			cd.setXwhead("0ebd2a7c-c7c8-4201-9059-e97286d8ac03.png");
			cd.setXwcrmteamtype(1);
			data.add(cd);
		}
		CRMTeamDALEx[] results = data.toArray(new CRMTeamDALEx[data.size()]);
		CRMTeamDALEx.get().save(results);
		return data;
	}

	private void loadData() {
		// Footer loading is switched off for the initial load.
		listview.setFootLoadingAble(false);
		
		// Cleared first because refreshListView only inserts at the front and never removes, so a
		// reload without this would duplicate entries.
		data.clear();
		new SimpleDialogTask(this) {
			@Override
			public Object onAsync() {
				// An empty id and an empty time request the list with no anchor entry.
				String response = ServiceFactory.CRMTeamService.crmteamListInfo("", "");
				return response;
			}

			public void onResult(Object obj) {
				listview.onRefreshComplete();
				String response = (String) obj;
				refreshListView(response);

			}

		}.startTask("加载列表中...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		checkTask(task, true);
	}

	/**
	 * Parses the response, and on success inserts the new batch at index 0 and refreshes the view.
	 * Failure is decided from the code that handleResponse returns: anything but "200", including
	 * null, shows the empty layout if data is empty, shows a sync error toast and ends the refresh
	 * state.
	 */
	private void refreshListView(String response) {
		String res = new CRMTeamListInfoEntity().handleResponse(response,
				new ResponseEntity.OnResponseListener() {
					@Override
					public void onTimeout() {
					}

					@Override
					public void onSuccess(String responseStr, ResponseEntity entity) {
						CRMTeamListInfoEntity result = (CRMTeamListInfoEntity) entity;
						CRMTeamDALEx[] camarr = result.response_params;
						List<CRMTeamDALEx> list = Arrays.asList(camarr);
						data.addAll(0, list);
						adapter.notifyDataSetChanged();
						// Selects the row just past the inserted batch: with 10 new rows the
						// selection is position 11.
						listview.setSelection(list.size()+1);
						
						if(data.size() == 0){
							emptyLayout.setVisibility(View.VISIBLE);
						}else{
							emptyLayout.setVisibility(View.GONE);
						}
						
						// An empty batch detaches the head listener, so later head pulls no longer
						// start a request.
						if (list.size() == 0) {
							listview.setOnScrollHeadListener(null);
						}
						listview.onRefreshComplete();
					}

					@Override
					public void onError(String errorCode, String message) {
					}
				});
		
		if (res == null || !res.equals("200")) {
			if(data.size() == 0){
				emptyLayout.setVisibility(View.VISIBLE);
			}else{
				emptyLayout.setVisibility(View.GONE);
			}
			onToastErrorMsg("同步数据出错");
			listview.onRefreshComplete();
		}
	}

}
