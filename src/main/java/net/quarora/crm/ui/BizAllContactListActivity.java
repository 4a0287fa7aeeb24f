/*
 * Shows every business contact stored locally, with search text passed to the same local query
 * that an empty string uses for the full list. startTask replaces any running sync with a
 * BizCustContactTask (code 103), which shows a loading dialog only when the list is still empty.
 * Tapping a row opens the contact's detail screen.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.task.BizCustContactTask;

public class BizAllContactListActivity extends BCContactListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second right-hand navigation button is hidden, so this all-contacts screen offers no
        // way to link contacts, unlike the per-business list.
        navigation.getRightButton2().hide();
    }

    @Override
    protected void refreshListView() {
        listdata.clear();
        listdata.addAll(BizCustContactDALEx.get().queryAll(""));
        adapter.notifyDataSetChanged();
        super.refreshListView();
    }

    @Override
    protected void refreshBySearch(String content) {
        listdata.clear();
        listdata.addAll(BizCustContactDALEx.get().queryAll(content));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void startTask() {
        super.startTask();
        // A sync still running is cancelled before the task field is overwritten, so only the
        // newest task keeps working.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new BizCustContactTask(this, 103) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog appears only on a first load with no rows; a resync over rows already
                // shown stays silent.
                if (!isFinishing() && listdata.size() == 0) {
                	mDialog.show();
                }
            }
            
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (!isFinishing() && mDialog.isShowing()) {
                	mDialog.dismiss();
                }
            }
		};
		task.startTask(this, new String[0]);
    }
    
    @Override
    protected void showInfo(BizCustContactDALEx dalex) {
    	if (dalex != null) {
            Intent i = new Intent();
            i.setClass(this, BizAllContactInfoActivity.class);
            i.putExtra("contact", dalex);
            startActivity(i);
        }
	}
    
    @Override
	protected String getFrom() {
		return "From_Contact";
	}

}
