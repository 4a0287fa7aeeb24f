/*
 * Shows the download list backed by DownloadStateAdapter and lets the user switch it into a
 * multi-select mode for deleting entries. onCreate builds the selection panel, the navigation
 * buttons and the list, then registers the adapter; onDestroy unregisters it. Both right-hand
 * navigation buttons share one listener that flips between browse mode and selection mode. Each
 * flip swaps which button is visible, shows or hides the panel, and changes the list choice mode
 * and the adapter's check mode. While the panel is visible, row taps only change checks. Otherwise
 * a tap on a DownloadBeanDALEx row is passed to the adapter's operate.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.widget.repository.DownloadStateAdapter;

public class DownloadActivity extends BasicSherlockActivity {
	
	LinearLayout opratePanel;
	LinearLayout selectAll;
	LinearLayout deleteSelected;
	ListView ingListView;
	DownloadStateAdapter downloadAdapter;
	
	private static final String TAG = "DownloadActivity";
	
	@Override
    protected void onCreate(Bundle paramBundle) {
		Log.d(TAG, "onCreate");
		
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_repository_download);
        
        initPanel();
        initActionBar();
        initList();
        // register() needs the adapter that initList creates, so it must come after initList;
        // onDestroy balances it with unRegister.
        downloadAdapter.register();
    }
	
	private void initPanel(){
		opratePanel = (LinearLayout)findViewById(R.id.oprate_panel2);
		selectAll = (LinearLayout)findViewById(R.id.select_all2);
        selectAll.setOnClickListener(new View.OnClickListener() {
        	// The flag lives inside this listener, so the first tap checks every row, the next
        	// unchecks every row, and so on alternately.
        	boolean state = true;
			@Override
			public void onClick(View v) {
				for (int i = 0; i < ingListView.getCount(); i++)
		        	ingListView.setItemChecked(i, state);
				state = !state;
			}
		});
        
        deleteSelected = (LinearLayout) findViewById(R.id.delete_select2);
        deleteSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The array can keep positions mapped to false after rows are unchecked. The loop
				// therefore looks for at least one true value, and the confirmation dialog appears
				// only if it finds one.
				final SparseBooleanArray ingArray = ingListView.getCheckedItemPositions();
				boolean isEmpty = true;
	            for (int i = 0; i < ingArray.size(); i++) {
	    			if (ingArray.valueAt(i)){
	    				isEmpty = false;
	    				break;
	    			}
	            }
	            if (!isEmpty){
					SweetAlertDialog dialog = new SweetAlertDialog(DownloadActivity.this, SweetAlertDialog.WARNING_TYPE);
					dialog.setTitleText("确定要在手机删除此文件?");
					dialog.setConfirmText("确定");
					dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.cancel();
							DownloadActivity.this.loading("请稍候");
							// The same sparse array read before the dialog opened is handed to the
							// adapter, so the positions deleted are the ones checked when the
							// delete button was tapped. The steps after it return the screen to
							// browse mode: the icon button comes back and the panel hides.
							downloadAdapter.deleteItemsAtPosition(ingArray);
							getDefaultNavigation().getRightButton().setVisibility(View.VISIBLE);
							getDefaultNavigation().getRightButton2().setVisibility(View.GONE);
							opratePanel.setVisibility(View.GONE);
							ingListView.clearChoices();
							downloadAdapter.setCheckMode(false);
							DownloadActivity.this.dismissLoading();
						}
					});
					dialog.setCancelText("取消");
					dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.cancel();
						}
					});
					dialog.show();
	            }
			}
		});
        // The panel starts hidden; the shared button listener reads this visibility to decide
        // which mode to switch to.
        opratePanel.setVisibility(View.GONE);
	};
    
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "start show panel");
				// The toggle only acts when the list has at least one visible row; with an empty
				// list the mode stays as it is.
				if (ingListView.getChildCount() != 0) {
					if (opratePanel == null) {
						initPanel();
					}
					if (opratePanel.getVisibility() == View.GONE) {
						opratePanel.setVisibility(View.VISIBLE);
						getDefaultNavigation().getRightButton2().setVisibility(View.VISIBLE);
						getDefaultNavigation().getRightButton().setVisibility(View.GONE);
						ingListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						downloadAdapter.setCheckMode(true);
					} else {
						opratePanel.setVisibility(View.GONE);
						getDefaultNavigation().getRightButton().setVisibility(View.VISIBLE);
						getDefaultNavigation().getRightButton2().setVisibility(View.GONE);
						ingListView.clearChoices();
						ingListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						downloadAdapter.setCheckMode(false);
					}
					// Rows are redrawn so that they reflect the adapter's new check mode.
					downloadAdapter.notifyDataSetChanged();
			}
		}
    };
    private void initActionBar() {
        getDefaultNavigation().setTitle("下载管理");
        // The icon button enters selection mode and the cancel-labelled button leaves it. Only one
        // of the two is visible at a time, and the second starts hidden.
        getDefaultNavigation().setRightButton(R.drawable.repository_download_delete, buttonOnClickListener);
        getDefaultNavigation().setRightButton2("取消", buttonOnClickListener);
        getDefaultNavigation().getRightButton2().setVisibility(View.GONE);
    }
    
    @SuppressLint("NewApi")
	private void initList(){
    	ingListView = (ListView)findViewById(R.id.repository_filelist_download);
    	downloadAdapter = new DownloadStateAdapter(this);
		ingListView.setDivider(null);
		ingListView.setAdapter(downloadAdapter);
		ingListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// In selection mode the tap is left to the list's multiple-choice handling, so
				// operate is not called.
				if (opratePanel != null && opratePanel.getVisibility() != View.GONE)
					return;
				Object downloadBean = parent.getItemAtPosition(position);
				if (downloadBean instanceof DownloadBeanDALEx) {
					downloadAdapter.operate(position);
				}
			}
		});
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Balances the register() call made at the end of onCreate.
    	downloadAdapter.unRegister();
    }
}
