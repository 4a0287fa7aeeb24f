/*
 * A customer-scoped contact list. It reads contacts for id from local storage, filters them by a
 * search key and opens a contact's detail screen; startTask syncs the contacts through
 * BizCustContactTask.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.task.BizCustContactTask;

public class CustContactListActivity extends BCContactListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDefaultNavigation().getRightButton2().hide();
		// Set only after super.onCreate returns.
		from = getFrom();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void refreshListView() {
		listdata.clear();
		listdata.addAll(BizCustContactDALEx.get().queryCustContact(id, ""));
		adapter.notifyDataSetChanged();
		// Local rows are reloaded with an empty key before the base refresh runs.
		super.refreshListView();
	}
	
	@Override
	protected void refreshBySearch(String key) {
		listdata.clear();
		listdata.addAll(BizCustContactDALEx.get().queryCustContact(id, key));
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void startTask() {
		super.startTask();
		// A sync that is still running is cancelled before a new one starts for the same id.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		task = new BizCustContactTask(this, 101);
		task.startTask(this, new String[]{id});
	}
	
	@Override
	protected String getFrom() {
		return "From_Customer";
	}

	@Override
	protected void showInfo(BizCustContactDALEx dalex) {
		if (dalex != null) {
			Intent i = new Intent();
			i.setClass(this, CustContactInfoActivity.class);
			i.putExtra("contact", dalex);
			i.putExtra("businessid", dalex.getXwopporid());
			startActivity(i);
		}
	}

}
