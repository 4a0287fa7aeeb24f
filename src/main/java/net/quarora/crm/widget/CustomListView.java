package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.quarora.crm.R;

/**
 * A list that refreshes when pulled down from its top: its first row is the refresh header
 * ("下拉刷新", "松开刷新", "正在刷新..."). The listener runs the refresh and ends it with
 * onRefreshComplete.
 */
public class CustomListView extends DynamicScrollListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * The header moves a third of the finger's way.
	 */
	private static final int RATIO = 3;

	protected Context context;

	private LinearLayout headView;
	private TextView tv_tips, tv_lastUpdate;
	private ImageView iv_arrow;
	private ProgressBar pb_refresh;
	private int headHeight;

	private int state = DONE;
	private boolean isRecording = false;
	private int startY;
	private int firstVisibleItem = 0;

	private OnRefreshListener refreshListener;
	private boolean refreshForbidden = false;
	private String refreshingTips = "正在刷新...";

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_customlistview_head, null);
		tv_tips = (TextView) headView.findViewById(R.id.customlistview_head_tips);
		tv_lastUpdate = (TextView) headView.findViewById(R.id.customlistview_head_lastupdate);
		iv_arrow = (ImageView) headView.findViewById(R.id.customlistview_head_arrow);
		pb_refresh = (ProgressBar) headView.findViewById(R.id.customlistview_head_progress);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Turns pulling to refresh off for good, whatever listener is set.
	 */
	public void forbidRefresh() {
		refreshForbidden = true;
	}

	/**
	 * Ends a refresh: hides the header and notes the time.
	 */
	public void onRefreshComplete() {
		state = DONE;
		setLastUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		changeHeaderView();
	}

	/**
	 * The time of the last refresh the header shows; none for an empty time.
	 */
	public void setLastUpdateTime(String time) {
		tv_lastUpdate.setText(time == null || time.length() == 0 ? "" : "最近更新:" + time);
	}

	/**
	 * The text the header shows while the refresh runs.
	 */
	protected void setRefreshingTips(String tips) {
		this.refreshingTips = tips;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null && !refreshForbidden) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (firstVisibleItem == 0 && !isRecording) {
						isRecording = true;
						startY = (int) event.getY();
					}
					break;
				case MotionEvent.ACTION_MOVE: {
					int y = (int) event.getY();
					if (!isRecording && firstVisibleItem == 0) {
						isRecording = true;
						startY = y;
					}
					if (state != REFRESHING && isRecording) {
						int distance = (y - startY) / RATIO;
						if (distance > 0) {
							int newState = distance >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
							if (newState != state) {
								state = newState;
								changeHeaderView();
							}
							headView.setPadding(0, distance - headHeight, 0, 0);
							setSelection(0);
							return true;
						} else if (state != DONE) {
							state = DONE;
							changeHeaderView();
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// the list saw none of the pull's moves: a pull ends as a cancel there, not as a tap on the row it began on
					if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						changeHeaderView();
						refreshListener.onRefresh();
						event.setAction(MotionEvent.ACTION_CANCEL);
					} else if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeaderView();
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
					isRecording = false;
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		switch (state) {
			case PULL_TO_REFRESH:
				pb_refresh.setVisibility(View.GONE);
				iv_arrow.setVisibility(View.VISIBLE);
				iv_arrow.setRotation(0);
				tv_tips.setText("下拉刷新");
				break;
			case RELEASE_TO_REFRESH:
				pb_refresh.setVisibility(View.GONE);
				iv_arrow.setVisibility(View.VISIBLE);
				iv_arrow.setRotation(180);
				tv_tips.setText("松开刷新");
				break;
			case REFRESHING:
				headView.setPadding(0, 0, 0, 0);
				pb_refresh.setVisibility(View.VISIBLE);
				iv_arrow.setVisibility(View.GONE);
				tv_tips.setText(refreshingTips);
				break;
			default:
				headView.setPadding(0, -headHeight, 0, 0);
				pb_refresh.setVisibility(View.GONE);
				iv_arrow.setVisibility(View.VISIBLE);
				iv_arrow.setRotation(0);
				tv_tips.setText("下拉刷新");
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
