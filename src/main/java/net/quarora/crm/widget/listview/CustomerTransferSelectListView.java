/*
 * Lets the user pick customers to transfer from a refreshable list with a search header. A full
 * load and a name search each clear the list, bump listGeneration, and start a CustomerTask whose
 * reply supplies some customer details plus a backlog of further customer ids. Scrolling to the
 * foot then fetches those ids twenty at a time and appends them. listGeneration ties each page
 * request to the list it was made for, so pages arriving after a reload or new search are dropped.
 * The hosting context must be a BasicSherlockActivity, and searching requires a
 * CustomerTransferSelectActivity.
 */
package net.quarora.crm.widget.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.customer.CanTransferCustomerEntity;
import net.quarora.crm.data.entity.customer.GetTransferCustByIdsEntity;
import net.quarora.crm.data.entity.customer.GetTransferCustByNameEntity;
import net.quarora.crm.data.model.CanTransferCustDetail;
import net.quarora.crm.task.CustomerTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.CustomerTransferSelectActivity;
import net.quarora.crm.ui.adapter.CustomerTransferSelectAdapter;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.SearchView;

public class CustomerTransferSelectListView extends ScrollRefreshListView{

	BasicSherlockActivity activity;
	
	public CustomerTransferSelectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This cast throws ClassCastException unless the view is inflated inside a
		// BasicSherlockActivity.
		activity = (BasicSherlockActivity)context;
		initView(context);
	}
	
	private boolean isSubCustomerInit = false;
	private void initView(Context context){
		// The backing list comes from its field initialiser, which runs before this constructor
		// body, so it already exists when this first load clears it.
		loadAllCanTransferCustomer();
		adapter_transferCustomer = new CustomerTransferSelectAdapter(getContext(), listdata_canTransferCustomer);
		searchView_canTransferCustomer = new SearchView(context);
		searchView_canTransferCustomer.setHint("搜索");
		addHeaderView(searchView_canTransferCustomer);
		
		setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				searchView_canTransferCustomer.getEditText().setText("");
				// task_canTransferCusts is never null here because initView starts a load before
				// installing this listener. A refresh during a running full load only clears the
				// search text; otherwise the search term is reset and a fresh full load starts.
				if (task_canTransferCusts.getStatus() != AsyncTask.Status.RUNNING){
					transfer_searchContent = "";
					loadAllCanTransferCustomer();
					adapter_transferCustomer.notifyDataSetChanged();
				}
			}
		});
		searchView_canTransferCustomer.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchView_canTransferCustomer.setTextButton("搜索", new View.OnClickListener() {
			public void onClick(View arg0) {
				searchCanTransferCustomer();
			}
		});
		setOnScrollFootListener(onScrollFootListener);
		setAdapter(adapter_transferCustomer);
	}
	
	/**
	 * Clears the list and bumps listGeneration before the request, so rows and pending pages from
	 * the previous list cannot appear. On success, the reply's details become the rows and its
	 * custids become the backlog for scroll paging.
	 */
	private void loadAllCanTransferCustomer(){
		listdata_canTransferCustomer.clear();
		listGeneration++;
		activity.loading("请稍候");
		setFootLoadingAble(true);
		task_canTransferCusts = new CustomerTask(getContext(), 111){

			@Override
			protected void onPostExecute(String result) {
				onRefreshComplete();
				activity.dismissLoading();
				CanTransferCustomerEntity entity = new CanTransferCustomerEntity();
				entity.handleResponse(result, new ResponseEntity.OnResponseListener() {
					@Override
					public void onTimeout() {}
					
					@Override
					public void onSuccess(String json, ResponseEntity entity) {
						listdata_canTransferCustomer.clear();
						listdata_ccustids.clear();
						listGeneration++;
						CanTransferCustomerEntity e = (CanTransferCustomerEntity)entity;
						if (e.response_params!=null){
							Collections.addAll(listdata_canTransferCustomer, e.response_params.getDetail());
							Collections.addAll(listdata_ccustids, e.response_params.getCustids());
							// Counts the customers known when the reply arrives; for example, 12
							// detail rows plus 45 pending ids gives 55. It does not change as
							// pages arrive.
							totalCount = listdata_canTransferCustomer.size() + listdata_ccustids.size();
							adapter_transferCustomer.notifyDataSetChanged();
						}
					}
					
					@Override
					public void onError(String errorCode, String errorMsg) {}
				});
			}
			
		};
		task_canTransferCusts.startTask(getContext(), null);
	}
	CanTransferCustomerEntity transferCustEntity;
	private String transfer_searchContent;
	/**
	 * Incremented whenever the list is cleared or replaced; page requests capture it and discard
	 * their reply if it has changed since.
	 */
	private int listGeneration = 0;
	private void searchCanTransferCustomer(){
		listdata_canTransferCustomer.clear();
		listGeneration++;
		adapter_transferCustomer.notifyDataSetChanged();
		final CustomerTransferSelectActivity activity = (CustomerTransferSelectActivity)getContext();
		activity.keyboardControl(false, searchView_canTransferCustomer.getEditText());
		transfer_searchContent = searchView_canTransferCustomer.getEditText().getText().toString();
		// Only one name query runs at a time: a running one is cancelled before the new one
		// replaces it in this field, which initData also uses.
		if (task_queryCanTransferCust!=null && task_queryCanTransferCust.getStatus()== AsyncTask.Status.RUNNING){
			task_queryCanTransferCust.cancel(true);
		}
		
		task_queryCanTransferCust = new CustomerTask(activity, 114) {
			protected void onPostExecute(String result) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						searchView_canTransferCustomer.setLoading(false);
					}
				});
				GetTransferCustByNameEntity entity = new GetTransferCustByNameEntity();
				entity.handleResponse(result, new ResponseEntity.OnResponseListener() {
					@Override
					public void onTimeout() {}
					
					@Override
					public void onSuccess(String json, ResponseEntity entity) {
						listdata_canTransferCustomer.clear();
						listdata_ccustids.clear();
						listGeneration++;
						GetTransferCustByNameEntity e = (GetTransferCustByNameEntity)entity;
						if (e.response_params!=null){
							Collections.addAll(listdata_canTransferCustomer, e.response_params.getDetail());
							Collections.addAll(listdata_ccustids, e.response_params.getCustids());
							totalCount = listdata_canTransferCustomer.size() + listdata_ccustids.size();
							adapter_transferCustomer.notifyDataSetChanged();
						}
					}
					
					@Override
					public void onError(String errorCode, String errorMsg) {}
				});
			}
		};
		task_queryCanTransferCust.startTask(activity, new Object[]{transfer_searchContent});
		searchView_canTransferCustomer.setLoading(true);
		setFootLoadingAble(true);
	}
	private OnDataEmptyListener emptyListener;
	public void setOnDataEmptyListener(OnDataEmptyListener emptyListener){
		this.emptyListener = emptyListener;
	}

	/**
	 * The first call starts a one-off query with arguments 1 and an empty string; later calls do
	 * nothing. It uses a plain CustomerTask with no callbacks overridden here and stores it in the
	 * field that searchCanTransferCustomer cancels if it is still running.
	 */
	public void initData(){
		if (!isSubCustomerInit){
			task_queryCanTransferCust = new CustomerTask(getContext(), 104);
			task_queryCanTransferCust.startTask(getContext(), new Object[]{1, ""});
			isSubCustomerInit = true;
		}
	}
	
	
	/** -------------------------------可转移客户列表逻辑----------------------------------*/
	CustomerTransferSelectAdapter adapter_transferCustomer;
	SearchView searchView_canTransferCustomer;
	CustomerTask task_canTransferCusts, task_queryCanTransferCust;
	List<CanTransferCustDetail> listdata_canTransferCustomer = new ArrayList<CanTransferCustDetail>();
	List<String> listdata_ccustids = new ArrayList<String>();
	int totalCount = 0;
	public List<CanTransferCustDetail> getSelected(){
		return (adapter_transferCustomer).getSelected();
	}
	ScrollRefreshListView.OnScrollFootListener onScrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {
		@Override
		public boolean loadFromLocal() {
			return false;
		}
		
		@Override
		public boolean loadFromService() {
			int pageSize = 20;
			boolean hasMore = listdata_ccustids.size()>0;
			if (hasMore){	
				int subCount = listdata_ccustids.size()<=pageSize ? listdata_ccustids.size() : pageSize;
				List<String> sub = listdata_ccustids.subList(0, subCount);
				// Copied before sub.clear() because sub is a view of the backlog; clearing it
				// removes those ids from listdata_ccustids as well.
				List<String> targets = new ArrayList<String>(sub);
				sub.clear();
				String custIds = TextUtils.join(",", targets);
				// Captured so that a reply arriving after a reload or new search, both of which
				// bump listGeneration, is ignored instead of appended to the new list.
				final int generation = listGeneration;
				// Runs with execute rather than startTask, passing the comma-joined ids as its
				// only parameter.
				new CustomerTask(getContext(), 113) {
					@Override
					protected void onPostExecute(String result) {
						GetTransferCustByIdsEntity entity = new GetTransferCustByIdsEntity();
						entity.handleResponse(result, new ResponseEntity.OnResponseListener() {
							@Override
							public void onTimeout() {}
							
							@Override
							public void onSuccess(String json, ResponseEntity entity) {
								if (generation != listGeneration) return;
								GetTransferCustByIdsEntity e = (GetTransferCustByIdsEntity)entity;
								Collections.addAll(listdata_canTransferCustomer, e.response_params);
								adapter_transferCustomer.notifyDataSetChanged();
							}
							
							@Override
							public void onError(String errorCode, String errorMsg) {}
						});
					}
					
				}.execute(custIds);
			}
			return hasMore;
		}
	};
	@Override
	public int getCount() {
		return listdata_canTransferCustomer.size();
	}
}
