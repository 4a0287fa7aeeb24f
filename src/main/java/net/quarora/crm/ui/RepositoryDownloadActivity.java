/*
 * Runs the download management screen. onCreate loads the layout, wires the selection panel and
 * the action-bar toggle, then initList builds one DownloadStateAdapter, registers it and attaches
 * it to the top list. The toggle switches the lists between plain taps, which the adapter handles
 * through operate, and multi-choice mode with the panel shown. In that mode the panel can check or
 * uncheck all rows. After a confirmation dialog, it hands the checked positions to the adapter for
 * deletion and then restores plain mode. onDestroy unregisters the adapter that initList
 * registered, so it relies on onCreate having finished.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.model.repository.RepositoryDoc;
import net.quarora.crm.util.FileUtils;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;
import net.quarora.crm.widget.repository.DownloadStateAdapter;

/**
 * Screen listing files still downloading and files already on the phone (one list, one part each),
 * with a panel for selecting and deleting entries.
 */
public class RepositoryDownloadActivity extends BasicSherlockActivity {
	ListView ingListView;
	ListView doneListView;
	ScrollView container;

	LinearLayout opratePanel;
	LinearLayout selectAll;
	LinearLayout deleteSelected;

	List<RepositoryDoc> downloadingList = new ArrayList<RepositoryDoc>();
	List<RepositoryDoc> downloadedList = new ArrayList<RepositoryDoc>();

	DownloadManager mDownloadManager;

	DownloadStateAdapter downloadingAdapter;

	DownloadStateAdapter doneAdapter;

	/**
	 * The adapter registers its receiver in initList and must unregister it in onDestroy, or the
	 * receiver keeps a reference to this finished activity.
	 */
	public RepositoryDownloadActivity() {
		mDownloadManager = DownloadManager.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repository_download);
		// Runs before initList, but the panel listeners read ingListView and doneListView only
		// when clicked, by which time initList has assigned them.
		addPanel();

		actionBar_title.setText("下载管理");
		actionBar_btn_right.setVisibility(View.VISIBLE);
		actionBar_img_right.setVisibility(View.VISIBLE);
		actionBar_img_right.setImageResource(R.drawable.repository_download_delete);

		actionBar_btn_right.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// getChildCount counts row views currently laid out, not adapter items, so the
				// toggle does nothing while no rows are on screen; doneListView gets no adapter
				// here, so in effect the top list decides.
				if (ingListView.getChildCount() != 0 || doneListView.getChildCount() != 0) {
					if (opratePanel == null) {
						addPanel();
					}
					if (opratePanel.getVisibility() == View.GONE) {
						opratePanel.setVisibility(View.VISIBLE);
						ingListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						doneListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						// downloadingAdapter and doneAdapter are the same object, so the second
						// setCheckMode call repeats the first.
						downloadingAdapter.setCheckMode(true);
						doneAdapter.setCheckMode(true);
					} else {
						opratePanel.setVisibility(View.GONE);
						// Checks are cleared before leaving multi-choice mode so none are still
						// set when the panel is next opened.
						ingListView.clearChoices();
						doneListView.clearChoices();
						ingListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						doneListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						downloadingAdapter.setCheckMode(false);
						doneAdapter.setCheckMode(false);
					}
					// Rebinding every row makes it reflect the new check mode at once.
					downloadingAdapter.notifyDataSetChanged();
					doneAdapter.notifyDataSetChanged();
				}
			}
		});
		initList();
	}

	@SuppressLint("NewApi")
	private void addPanel() {
		opratePanel = (LinearLayout) findViewById(R.id.oprate_panel);
		selectAll = (LinearLayout) findViewById(R.id.select_all);
		selectAll.setOnClickListener(new View.OnClickListener() {
			// The flag lives as long as the listener, so clicks alternate: the first checks every
			// row, the second unchecks all, whatever the rows' current state; closing the panel
			// does not reset it.
			boolean state = true;

			@Override
			public void onClick(View v) {
				// getCount is the adapter's item count, so rows off screen are checked too; with
				// no adapter on doneListView its loop runs zero times.
				for (int i = 0; i < ingListView.getCount(); i++) {
					ingListView.setItemChecked(i, state);
				}
				for (int i = 0; i < doneListView.getCount(); i++) {
					doneListView.setItemChecked(i, state);
				}
				state = !state;
			}
		});
		deleteSelected = (LinearLayout) findViewById(R.id.delete_select);
		deleteSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These arrays can hold false entries for rows that were checked and then
				// unchecked, so a non-zero size alone does not mean anything is selected.
				final SparseBooleanArray ingArray = ingListView.getCheckedItemPositions();
				final SparseBooleanArray doneArray = doneListView.getCheckedItemPositions();
				boolean isempty = true;
				// Example: ingArray {3: false} with an empty doneArray leaves isempty true and no
				// dialog opens; ingArray {1: false, 4: true} stops at its second entry.
				for (int i = 0; i < ingArray.size(); i++) {
					if (ingArray.valueAt(i)) {
						isempty = false;
						break;
					}
				}
				// The bottom list is scanned only when the top one has no true entry.
				if (isempty) {
					for (int i = 0; i < doneArray.size(); i++) {
						if (doneArray.valueAt(i)) {
							isempty = false;
							break;
						}
					}
				}
				if (!isempty) {
					AlertDialog ad = new AlertDialog.Builder(RepositoryDownloadActivity.this)
							.setTitle("提示").setMessage("确定要在手机删除此文件?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The indicator is shown and dismissed within this one click
									// callback, around the deletes and the reset.
									loading("请稍候");
									// The whole array, false entries included, is passed on; the
									// adapter picks the positions to remove.
									downloadingAdapter.deleteItemsAtPosition(ingArray);
									downloadingAdapter.notifyDataSetChanged();
									// doneAdapter is the same adapter, so this is a second delete
									// call on it with the bottom list's positions.
									doneAdapter.deleteItemsAtPosition(doneArray);
									doneAdapter.notifyDataSetChanged();
									// Choice mode is set back to none after a delete, together with
									// the panel, the checked rows and the adapters' check mode.
									opratePanel.setVisibility(View.GONE);
									ingListView.clearChoices();
									doneListView.clearChoices();
									ingListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
									doneListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
									downloadingAdapter.setCheckMode(false);
									doneAdapter.setCheckMode(false);
									dismissLoading();
								}
							}).setNegativeButton("取消", null).create();
					ad.show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// downloadingAdapter is assigned in initList, called from onCreate, so this pairs with the
		// register call there.
		downloadingAdapter.unRegister();
	}

	@SuppressLint("NewApi")
	private void initList() {
		ingListView = (ListView) findViewById(R.id.repository_filelist_downloading);
		doneListView = (ListView) findViewById(R.id.repository_filelist_downloaded);
		// The adapter shows both parts, "正在下载" (states 1, 2, 4) and "已下载" (3), in the top list
		// and follows the download manager's broadcasts; the bottom list is not used.
		downloadingAdapter = new DownloadStateAdapter(RepositoryDownloadActivity.this);
		// After this, every call through doneAdapter acts on the top list's adapter.
		doneAdapter = downloadingAdapter;
		downloadingAdapter.register();
		ingListView.setAdapter(downloadingAdapter);
		doneListView.setVisibility(View.GONE);

		ingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In selection mode a tap only toggles the row's check; otherwise, or before the
				// panel exists, the adapter handles the tap for that position.
				if (null == opratePanel || opratePanel.getVisibility() == View.GONE) {
					downloadingAdapter.operate(position);
				}
			}
		});
		doneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (opratePanel.getVisibility() == View.GONE) {
					RepositoryDoc doc = (RepositoryDoc) doneListView.getItemAtPosition(position);
					// opratePanel is already read on the line above, so only the file-id test
					// decides here; a doc with no id is skipped.
					if (null == opratePanel || doc.getFileId() != null) {
						FileDALEx dalex = FileDALEx.get().queryById(doc.getFileId());
						// The file opens only when its stored record has state 3; the path is the
						// record's folder, a slash, then its file name.
						if (dalex.getDownloadstate() == 3) {
							Intent i = FileUtils.openFile(dalex.getPath()
									+ "/" + dalex.getFilename());
							RepositoryDownloadActivity.this.startActivity(i);
						}
					}
				}
			}
		});
	}

}
