package net.quarora.crm.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.ui.MessageActivity;
import net.quarora.crm.ui.NoticeInfoActivity;
import net.quarora.crm.ui.NoticeTopMostBridgeActivity;
import net.quarora.crm.util.DateUtils;

public class DialogViewPager extends ViewPager{
	/**
	 * When false, page dialogNum - 1 becomes a summary page for the remaining unread notices
	 * instead of showing one notice.
	 */
	private boolean isShowAll;
	private int dialogNum;
	private int unreadcount;
	private List<NoticeDALEx> showList;
	private DialogPagerAdapter adapter;
	private ImageLoader imageLoader;
	
	public DialogViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public DialogViewPager(Context context) {
		super(context);
		initData(context);
	}
	
	/**
	 * 初始化view数据以及adapter
	 */
	private void initData(Context context){
		isShowAll = false;
		showList = new ArrayList<NoticeDALEx>();
		adapter = new DialogPagerAdapter(context);
		this.setAdapter(adapter);
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * 将数据传入view，并刷新显示
	 * @param infoList  所有新公告
	 * @param isShowAll 是否展示所有公告
	 * @param dialogNum 需要显示公告的数量
	 * @param unreadcount 未读消息的数量
	 */
	public void setData(List<NoticeDALEx> infoList, boolean isShowAll, int dialogNum, int unreadcount){
		// This clears the old list, then replaces the field with the caller's list. Later changes
		// to infoList show through, and a null list breaks getCount.
		showList.clear();
		this.isShowAll = isShowAll;
		this.dialogNum = dialogNum;
		this.unreadcount = unreadcount;
		showList = infoList;
		adapter.notifyDataSetChanged();
	}
	
	/***
	 * 刷新未阅读公告的数量
	 * @param unreadcount
	 */
	public void undataUnreadCount(int unreadcount){
		this.unreadcount =unreadcount;
		adapter.notifyDataSetChanged();
	}
	
	class DialogPagerAdapter extends PagerAdapter{
		private Context context;
		
		DialogPagerAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View)object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			// Summary page for the rest. For example, unreadcount 8 and dialogNum 3 give two
			// notice pages and the text "8 - 2 = 6 more".
			if (position == dialogNum - 1 && isShowAll == false) {// 最后一页，提示剩余的新公告数量
				view = LayoutInflater.from(context).inflate(R.layout.item_dialogimagepager_lastitem, null);
				TextView noticeTitle = (TextView)view.findViewById(R.id.tv_noticedialog_title);
				TextView noticeTime = (TextView)view.findViewById(R.id.tv_noticedialog_time);
				TextView noticeType = (TextView)view.findViewById(R.id.tv_noticedialog_type);
				TextView noticeRemind = (TextView)view.findViewById(R.id.tv_noticedialog_remind);
				ImageView noticeClose = (ImageView)view.findViewById(R.id.img_noticedialog_close);
				Button noticeSee = (Button)view.findViewById(R.id.btn_noticedialog_gotosee);
				noticeTitle.setText("更多公告");
				noticeType.setText("公告通知");   
				noticeTime.setText("截止目前");
				noticeRemind.setText("亲，您还有" + (unreadcount - (dialogNum - 1)) + "条新公告！");
				noticeClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity)context).finish();
					}
				});
				noticeSee.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MessageActivity.class);
						// 16 is the message type handed to MessageActivity for the notice list.
						int [] infotype = new int []{16};
						intent.putExtra("msg_type", infotype);
						intent.putExtra("msg_title", "公告通知");
						context.startActivity(intent);
						((Activity)context).finish();
					}
				});
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.item_dialogimagepager_item, null);
				TextView noticeTitle = (TextView)view.findViewById(R.id.tv_noticedialog_title);
				TextView noticeTime = (TextView)view.findViewById(R.id.tv_noticedialog_time);
				TextView noticeType = (TextView)view.findViewById(R.id.tv_noticedialog_type);
				TextView noticeBrief = (TextView)view.findViewById(R.id.tv_noticedialog_brief);
				ImageView noticeImage = (ImageView)view.findViewById(R.id.imgView_noticedialog);
				ImageView noticeClose = (ImageView)view.findViewById(R.id.img_noticedialog_close);
				Button noticeSee = (Button)view.findViewById(R.id.btn_noticedialog_gotosee);
				noticeTitle.setText(showList.get(position).getXwtitle());
				// Two full-width spaces indent the first line of the brief.
				noticeBrief.setText("\u3000\u3000" + showList.get(position).getXwdescript());
				noticeType.setText("公告通知");
				noticeTime.setText(DateUtils.getDateFormate(showList.get(position).getXwsendtime(), "yyyy-MM-dd HH:mm"));
				if (!TextUtils.isEmpty(showList.get(position).getXwheadimg())) {
					// Notices without an image hide the image view, so the text takes the space.
					imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(showList.get(position).getXwheadimg()), noticeImage);
				}else {
					noticeImage.setVisibility(View.GONE);
				}
				noticeClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity)context).finish();
					}
				});
				noticeSee.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, NoticeTopMostBridgeActivity.class);
						intent.putExtra(NoticeInfoActivity.Tag_NOTICEINFOID,showList.get(position).getXwnoticeid());
						context.startActivity(intent);
						((Activity)context).finish();
					}
				});
			}
			// The page must be added to the container here, and destroyItem removes it.
			// isViewFromObject relies on the returned object being that view.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}
}
