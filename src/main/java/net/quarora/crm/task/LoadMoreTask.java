/*
 * Appends one more page of items to a list view's data source in the background. It tries the
 * database first and asks the service only when the database returns nothing. Both loaders return
 * null unless overridden. Once both come back empty, needRequest turns false, so later runs skip
 * loading and turn off footer loading. onPostExecute adds any gathered items and notifies the
 * adapter.
 */
package net.quarora.crm.task;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.widget.ScrollRefreshListView;

public class LoadMoreTask extends AsyncTask<Object, Integer, String> {
	
	List queries = new ArrayList();
	private BaseAdapter adapter;
	private List dataSource;
	private ScrollRefreshListView listview;
	boolean needRequest = true;
	
	public LoadMoreTask(ScrollRefreshListView listview, BaseAdapter adapter, List dataSource){
		this.listview = listview;
		this.adapter = adapter;
		this.dataSource = dataSource;
	}
	
	@Override
	protected void onPreExecute() {
		 if (!needRequest) {
			 listview.setFootLoadingAble(false);
		 }
		queries.clear();
	}
	@Override
	protected String doInBackground(Object... arg0) {
		if(!needRequest) return null;
		List cqs = loadFromDatabase(arg0);
		if (cqs != null && cqs.size() != 0) {
			queries.addAll(cqs);
		}else{
			List cs = loadFromService(arg0);
			if (cs != null && cs.size() != 0) {
				queries.addAll(cs);
			}else{
				needRequest = false;
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(String result) {
		// The footer is told that loading is complete even when nothing was added.
		if(queries.size() != 0){
			dataSource.addAll(queries);
			adapter.notifyDataSetChanged();
		}
		listview.onScrollFootLoadComplete();
	}
			

	/*data load*/
	public List loadFromDatabase(Object... params){
		return null;
	}
	public List loadFromService(Object... params){
		return null;
	}
	
	
}
