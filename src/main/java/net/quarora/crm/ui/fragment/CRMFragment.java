/*
 * Shows a CRM summary screen with the current year and month plus counts of new customers, new
 * opportunities and recent follow-ups fetched in the background. onCreateView binds the text views
 * and sets init. After that, refreshView, which onResume also calls, cancels any fetch still
 * running and starts a new SimpleTask. Its result fills the three counts, or shows zeros on
 * timeout or error.
 */
package net.quarora.crm.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.office.PersionStatisticsEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.navigation.NavigationText;

public class CRMFragment extends CrmBaseFragment {
	
	/**
	 * Stays null until onCreateView runs, which is why smoothScrollToTop checks it.
	 */
	ScrollView mScrollView;
	
	/**
	 * 时间
	 */
	TextView tv_time;
	/**
	 * 新增客户
	 */
	TextView tv_newcustomer;
	/**
	 * 新增商机
	 */
	TextView tv_newopportunity;
	/**
	 * 最近跟进
	 */
	TextView tv_visitcustomer;
	
	
	/**
	 * Holds the latest fetch so that refreshView can cancel it if it is still running before
	 * starting another.
	 */
	SimpleTask simpletask;	
	/**
	 * Becomes true only after onCreateView has bound the text views. refreshView starts no fetch
	 * while it is false, so the response callbacks never touch unbound views.
	 */
	boolean init=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanState) {
		Log.v("性能调试", getClass().getSimpleName()+" onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_crm, null);
			mScrollView = (ScrollView) view.findViewById(R.id.crm_scrollview);
			
			tv_time= (TextView) view.findViewById(R.id.crm_tv_time);
			// The pattern yyyy-MM gives a label with the year and month only.
			tv_time.setText(CommonUtil.getTime("yyyy-MM"));
			tv_newcustomer = (TextView) view.findViewById(R.id.crm_tv_newcustomer);
			tv_newopportunity= (TextView) view.findViewById(R.id.crm_tv_newopportunity);
			tv_visitcustomer= (TextView) view.findViewById(R.id.crm_tv_visitcustomer);
			
			// init is still false here, so this call only cancels a running task. The first fetch
			// actually starts from onResume.
			refreshView();
			init=true;
		return view;
	}

	  public void onResume() {
		super.onResume();
		refreshView();
	}
	  
	/**
	 * 滚动到顶部
	 */
	@Override    
	public void smoothScrollToTop() {
		if(mScrollView != null)
			mScrollView.smoothScrollTo(0, 10);
		}
	
	NavigationText navigation;
	public void initFragmentActionBar(){
		// The navigation bar is built once with its left button hidden, then reused on every later
		// call.
		if(navigation == null){
			navigation = new NavigationText(activity).setTitle("CRM");
			navigation.getLeftButton().hide();
		}
		activity.setNavigation(navigation);
	}

	/**
	 * 刷新界面
	 */
	public void refreshView(){
		if (simpletask != null) {
			// A task that is still running is cancelled, so results from an older request cannot
			// arrive after a newer one has started.
			if (simpletask.getStatus() == AsyncTask.Status.RUNNING) {
				simpletask.cancel(true);
				}
			}
		if(init)
		{
			simpletask = new SimpleTask() {
				PersionStatisticsEntity entity = new PersionStatisticsEntity();

				@Override
				protected Object doInBackground(String... params) {
					// Runs off the UI thread; the response string returned here arrives as obj in
					// onPostExecute.
					return entity.request("3");
				}

				@Override
				public void onPostExecute(Object obj) {
					//给属性赋值
					entity.handleResponse((String) obj, new ResponseEntity.OnResponseListener() {
						
						@Override
						public void onTimeout() {
							// Timeout and error both write 0 into all three counts, so no earlier
							// numbers stay on screen.
							tv_newcustomer.setText("0");
							tv_visitcustomer.setText("0");
							tv_newopportunity.setText("0");
						}
						
						@Override
						public void onSuccess(String json, ResponseEntity response) {
							// The parsed response replaces the entity, and only the first element
							// of its response_params is read.
							entity = (PersionStatisticsEntity) response;
							tv_newcustomer.setText(Integer.valueOf(entity.response_params[0].customernum)+"");
							tv_visitcustomer.setText(Integer.valueOf(entity.response_params[0].visitcustomernum)+"");
							tv_newopportunity.setText(Integer.valueOf(entity.response_params[0].opportunitynum)+"");
						}
						
						@Override
						public void onError(String errorCode, String errorMsg) {
							tv_newcustomer.setText("0");
							tv_visitcustomer.setText("0");
							tv_newopportunity.setText("0");
						}
					});

				}
			};
			simpletask.startTask();
		}
	}

}
