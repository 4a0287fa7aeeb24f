/*
 * Shows the approval progress of a workflow case as a list of rows. Each row has the handler's
 * avatar, name, status text, time and remark. The case items come from the launching intent and
 * are sorted by their own natural ordering before the adapter binds them. The adapter leaves out
 * the last item when its step name is a final result. The message, event and click callbacks do
 * nothing here.
 */
package net.quarora.crm.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.Arrays;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.model.WorkflowDetailDataCaseItem;
import net.quarora.crm.util.BasicUIEvent;

public class WorkflowDetailProgressActivity extends BasicSherlockActivity implements View.OnClickListener,BasicUIEvent,Handler.Callback{
	ListView listView;
	ProgressAdapter adapter;
	WorkflowDetailDataCaseItem[] items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Items must be loaded before the adapter is set, because getCount dereferences the items
		// array.
		loadItems();
		getDefaultNavigation().setTitle("审批状态");
		setContentView(R.layout.activity_workflow_detailprogress);
		listView = (ListView) findViewById(R.id.workflow_progress);
		adapter = new ProgressAdapter();
		listView.setAdapter(adapter);
	}

	private void loadItems(){
		// The intent must carry this extra, since a null array would throw at rawDatas.length.
		Parcelable[] rawDatas = getIntent().getParcelableArrayExtra("workflow_case_finishstate");	
		
		items = new WorkflowDetailDataCaseItem[rawDatas.length];
		// Each Parcelable is cast into the typed array; the loop direction does not matter because
		// the array is sorted right after.
		for (int i = rawDatas.length-1;i > -1 ; i--) {
			items[i] = (WorkflowDetailDataCaseItem) rawDatas[i];
		}
		// The display order comes from WorkflowDetailDataCaseItem's compareTo, not from the order
		// the intent delivered.
		Arrays.sort(items);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void execute(int eventid, Object eventobj) {
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	class ProgressAdapter extends BaseAdapter{
		/**图片加载*/
		ImageLoader imageLoader = ImageLoader.getInstance();
		/**图片加载的配置文件*/
		DisplayImageOptions options;
		
		
		{
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(5))
			.build();
		}
		@Override
		public int getCount() {
			// For example, with 4 items whose last stepname is "通过" or "不通过", the count is 3 and
			// that final result row is hidden; otherwise all 4 rows show. An empty array would
			// throw on index -1.
			return items[items.length-1].stepname.equals("通过") || items[items.length-1].stepname.equals("不通过") ? items.length -1 : items.length;
		}

		@Override
		public WorkflowDetailDataCaseItem getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are recycled, so the child views are looked up once and kept in a Holder stored
			// as the view's tag.
			if(convertView == null){
				convertView = LayoutInflater.from(WorkflowDetailProgressActivity.this).inflate(R.layout.item_workflow_progress, null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.mark = (TextView) convertView.findViewById(R.id.remark);
				holder.stepStatus = (TextView) convertView.findViewById(R.id.status);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.setValues(getItem(position));
			return convertView;
		}

		class Holder{
			TextView name,time,stepStatus,mark;
			ImageView photo;
			
			void setValues(WorkflowDetailDataCaseItem item){
				String imageUrl = "";
				// The avatar comes from the local contact found by handleuserid, and an image is
				// requested only when that contact has a non-empty logo URL.
				ContactDALEx object = ContactDALEx.get().queryByUsernumber(item.handleuserid);
				if(object != null){
					imageUrl = object.getLogourl();
				}
				if(!TextUtils.isEmpty(imageUrl)){
					// URLs starting with "headimg" go to the loader as they are, while others are
					// wrapped with the loader's THUM scheme first.
					if(imageUrl.startsWith("headimg")){
						imageLoader.displayImage(imageUrl, photo);
					}else{
						imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(imageUrl), photo);						
					}
				}
				
				name.setText(item.handleusername);
				// Time and remark are cleared first because the view may be recycled, and the
				// unread and read states never set them.
				time.setText("");
				mark.setText("");
				// An itemid of 0 marks the entry that started the approval.
				if (item.itemid == 0) {
					stepStatus.setText("发起审批");
					stepStatus.setTextColor(getResources().getColor(R.color.green));
					// The last three characters of handletime are dropped, so "10:20:30" becomes
					// "10:20"; a value shorter than three characters would throw.
					time.setText(item.handletime.substring(0,item.handletime.length()-3));
					mark.setText(item.mark);
				}else {
					// Status 0 shows unread and 1 shows read. Status 2 shows the handler's choice
					// with its remark and time. Any other value changes neither the status text
					// nor its color.
					switch (item.stepstatus) {
					case 0:
						stepStatus.setText("未读");
						stepStatus.setTextColor(getResources().getColor(R.color.green));
						break;
					case 1:
						stepStatus.setText("已读");
						stepStatus.setTextColor(getResources().getColor(R.color.gray_font_3));
						break;
					case 2:
						stepStatus.setText(item.choice);
						if ("同意".equals(item.choice)) {
							stepStatus.setTextColor(getResources().getColor(R.color.green));
						}else {
							stepStatus.setTextColor(getResources().getColor(R.color.green));
						}
						mark.setText(item.mark);
						// only a handled step has a handle time
						time.setText(item.handletime.substring(0,item.handletime.length()-3));
						break;
					}
				}				
			}
		}
	}
}
