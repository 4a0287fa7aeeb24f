/*
 * Attendance check-in screen: it gets a Baidu location through listener callbacks, takes a camera
 * photo, shows the server time and submits an on-duty or off-duty record. The location callbacks
 * keep the address and GPS fields and the shared AttendanceDALEx in step, and the photo URI and
 * location are kept across activity recreation through the saved instance state. Submitting checks
 * location, photo and server time. A dialog task then compresses the photo, fills in the record,
 * saves it, stores it in the send queue and adds it to SendQueueHandler, then opens the success
 * screen. A server-time broadcast redraws the time and date labels, and onResume starts the task
 * that refreshes the time.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * @Description: (打卡界面)
 */
public class MySelfCheckInActivity extends MultiMediaActivity implements
		View.OnClickListener {

	public static final int CHECKIN_ONDUTY = 0; // 上班打卡
	public static final int CHECKIN_OFFDUTY = 1; // 下班打卡
	/**
	 * Stays -1 until a duty button is pressed, and is passed as the "type" extra to the success
	 * screen.
	 */
	private int checkInType = -1;

	/** 本页面还没finish 被销毁 */
	private boolean isActivityFinish = false;
	/** 重试 */
	private RelativeLayout layout_retry;
	/**
	 * Shown while scanning and hidden otherwise, the opposite of the retry container.
	 */
	private TextView tv_retry;
	/** 定位加载 */
	private ProgressBar pb_location;
	/** 定位successicon */
	private ImageView iv_location_nav;

	/** 地址 */
	private TextView tv_address;
	/** 拍照容器 */
	private RelativeLayout layout_takephoto;
	/** 拍照显示 */
	private ImageView iv_photo;
	/** 时间 */
	private TextView tv_time;
	/** 日期 */
	private TextView tv_date;

	/** 上班 */
	private TextView iv_onduty;
	/** 下班 */
	private TextView iv_offduty;
	/** 备注 */
	private EditText et_remark;

	/** 地址 */
	private String locationAddress;
	/** GPS */
	private String locationGps;
	/** 拍照地址 */
	private String photoUri;
	/** 拍照 fileDALEx */
	private FileDALEx fileDALEx;

	/** 大容器 */
	private ScrollView scrollview;

	/**
	 * The record under construction: location callbacks write address and GPS into it, validate
	 * reads them, and submit completes and saves it.
	 */
	private AttendanceDALEx attendance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// restore
		if (savedInstanceState != null) {
			// Restored before init runs, so BaiduLocation can reuse a saved address and GPS
			// instead of locating again.
			locationGps = savedInstanceState.getString("locationGps");
			locationAddress = savedInstanceState.getString("locationAddress");
			photoUri = savedInstanceState.getString("photoUri");
			Log.d("MySelfCheckInActivity", "打卡页面重启了！！！！！ gps = "
					+ locationGps + " address = " + locationAddress
					+ " photoUri = " + photoUri);
		}

		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_myself_checkin);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in init; the flag set after it stops a late location
		// failure from opening a dialog.
		if (receiver != null)
			unregisterReceiver(receiver);
		isActivityFinish = true;
	}

	private void init() {
		tv_address = (TextView) findViewById(R.id.myself_checkin_address);
		iv_location_nav = (ImageView) findViewById(R.id.myself_checkin_locationimg);
		layout_retry = (RelativeLayout) findViewById(R.id.myself_checkin_retryContainer);
		tv_retry = (TextView) findViewById(R.id.tv_scan);
		pb_location = (ProgressBar) findViewById(R.id.myself_checkin_progressbar);
		iv_photo = (ImageView) findViewById(R.id.myself_checkin_photo);
		layout_takephoto = (RelativeLayout) findViewById(R.id.myself_checkin_takephoto);
		tv_time = (TextView) findViewById(R.id.myself_checkin_time);
		tv_date = (TextView) findViewById(R.id.myself_checkin_date);
		iv_onduty = (TextView) findViewById(R.id.myself_checkin_onduty);
		iv_offduty = (TextView) findViewById(R.id.myself_checkin_offduty);
		et_remark = (EditText) findViewById(R.id.myself_checkin_remark);
		scrollview = (ScrollView) findViewById(R.id.myself_checkin_scrollview);
		// Posted so the scroll runs after layout, when the content height is known; it scrolls to
		// the bottom.
		scrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(View.FOCUS_DOWN);
			}
		});
		layout_retry.setOnClickListener(this);
		layout_takephoto.setOnClickListener(this);
		iv_onduty.setOnClickListener(this);
		iv_offduty.setOnClickListener(this);

		// navigation
		getDefaultNavigation().setTitle("打卡");
		getDefaultNavigation().setRightButton("记录",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到记录列表中
						Intent i = new Intent();
                        i.setClass(MySelfCheckInActivity.this, MySelfCheckInRecordActivity.class);
                        startActivity(i);
					}
				});
		getDefaultNavigation().setRightButton2("声纹", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySelfCheckInActivity.this, MySelfVoiceRegisterActivity.class));
			}
		});

		// Obtained before BaiduLocation, because that method and the location callbacks write into
		// it.
		attendance = AttendanceDALEx.get();
		setOnPhotoListener(onPhotoListener);
		setOnLocationResultListener(onLocationResultListener);
		// Also redraws a photo restored from the saved state.
		refreshPage();
		BaiduLocation();

		// 注册打卡时间广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_refresh_servicetime");
		// Registered here and unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新时间
		TaskManager.getInstance().startServiceTimeTask(this);
	}

	private void refreshPage() {
		// 时间 日期
		String serviceTime = CrmAppContext.getInstance().getServiceTime();
		if (!TextUtils.isEmpty(serviceTime)) {
			try {
				// The server time is a millisecond string parsed with Long.valueOf; a non-numeric
				// value throws, the exception is printed, and the labels keep their old text.
				String time = CommonUtil.transformLongToDate(
						"HH:mm", Long.valueOf(serviceTime));
				String date = CommonUtil.transformLongToDate(
						"yyyy-MM-dd", Long.valueOf(serviceTime));
				String week = CommonUtil.dateToEEEE(date);
				// The date and the weekday from dateToEEEE are joined by two spaces.
				tv_date.setText(date + "  " + week);
				tv_time.setText(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			tv_date.setText("");
			tv_time.setText("");
		}
		setImageByUri(photoUri);
	}

	private void BaiduLocation() {
		// A restored location is reused only when both address and GPS are non-empty; otherwise a
		// fresh location is requested.
		if (!TextUtils.isEmpty(locationAddress)
				&& !TextUtils.isEmpty(locationGps)) {
			attendance.setXwaddress(locationAddress);
			attendance.setXwgps(locationGps);
			// Passing false makes retry clickable and shows the location icon, because the address
			// is non-empty.
			setLocation(locationAddress, false);
		} else {
			doLocation();
		}
	}

	@Override
	public void onClick(View v) {
		// Any exception from a click handler is printed and swallowed.
		try {
			switch (v.getId()) {
			case R.id.myself_checkin_takephoto:
				cameraPhoto(false);
				break;
			case R.id.myself_checkin_retryContainer: // 重试
				doLocation();
				break;
			/** 上班 */
			case R.id.myself_checkin_onduty:
				// Stored before submit, because onResult reads this field when it opens the
				// success screen.
				checkInType = CHECKIN_ONDUTY;
				submit(CHECKIN_ONDUTY);
				break;
			/** 下班 */
			case R.id.myself_checkin_offduty:
				checkInType = CHECKIN_OFFDUTY;
				submit(CHECKIN_OFFDUTY);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void submit(final int dutyType) {
		List<String> validate = validate();
		// Only the first validation message is shown, so missing location is reported before a
		// missing photo.
		if (validate.size() != 0) {
			onToast(validate.get(0));
		} else {
			et_remark.getText().toString();
			new SimpleDialogTask(this) {
				@Override
				public Object onAsync() {
					// 处理图片封装实体
					if (fileDALEx == null) {
						String compress_name = UUID.randomUUID().toString();
						try {
							fileDALEx = PhotoUtils.makeCompressFile(photoUri,
									compress_name, 50);
							if (fileDALEx == null) {
								// A null result is turned into an exception, so it returns the
								// same failure message as a thrown error.
								throw new NullPointerException();
							}
						} catch (Exception e) {
							e.printStackTrace();
							return "压缩图片失败";
						}
						attendance.setFileid(fileDALEx.getFileid());
					}

					attendance.setXwattendtype(dutyType);
					// Each submission gets a new random attendance id.
					attendance.setXwattendanceid(UUID.randomUUID().toString());
					attendance.setXwremark(et_remark.getText().toString());

					try {
						// 服务器时间转成需要的格式
						String serviceTime = CrmAppContext.getInstance()
								.getServiceTime();
						// If the server time cannot be parsed, the exception is printed and the
						// attend time is left as it was.
						attendance
								.setXwattendtime(CommonUtil
										.transformLongToDate("yyyy-MM-dd HH:mm:ss",
												Long.valueOf(serviceTime)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 保存打卡数据
					attendance.save(attendance);
					// 保存发送表
					attendance.saveSendQueue();
					// 加入队列
					SendQueueHandler.get().add(attendance);
					// "200" is the success marker that onResult compares against; any other string
					// is a failure message.
					return "200";
				}

				@Override
				public void onResult(Object obj) {
					String result = (String) obj;
					if ("200".equals(result)) {
						MySelfCheckInActivity.this.dismissLoading();
						Intent intent = new Intent(MySelfCheckInActivity.this,
								MySelfCheckInSucceedActivity.class);
						intent.putExtra("type", checkInType);
						startActivity(intent);
						finish();
					} else {
						// The failure message is handed to the dismiss callback, and the screen
						// stays open.
						setDismissCallback(new OnDismissCallbackListener(result, 1));
					}
				}
			}.startTask("正在提交数据，请稍候...");
		}
	}

	/**
	 * @Description: (使控件可点可不点等)
	 */
	private void setLocation(String addressText, boolean isLoading) {
		// Three states: loading disables retry and shows the spinner; finished with text shows the
		// location icon; finished with empty text hides the icon but keeps its space.
		tv_address.setText(addressText);
		if (isLoading) {
			layout_retry.setClickable(false);
			pb_location.setVisibility(View.VISIBLE);
			iv_location_nav.setVisibility(View.GONE);
		} else {
			layout_retry.setClickable(true);
			if (TextUtils.isEmpty(addressText)) {
				pb_location.setVisibility(View.GONE);
				iv_location_nav.setVisibility(View.INVISIBLE);
			} else {
				pb_location.setVisibility(View.GONE);
				iv_location_nav.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 回调监听 */
	OnPhotoListener onPhotoListener = new OnPhotoListener() {
		// The album and crop callbacks do nothing; only camera results are used.
		@Override
		public void onSelectedAlbum(String[] photoids, String[] uris) {
		}

		@Override
		public void onCropCamera(Bitmap bitmap, FileDALEx file) {
		}

		@Override
		public void onCropAlbum(Bitmap bitmap, FileDALEx file) {
		}

		@Override
		public void onCamera(String photoid, String uri) {
			// A new photo makes any compressed file invalid.
			fileDALEx = null;
			photoUri = uri;
			setImageByUri(uri);
		}
	};

	@Override
	protected List<String> validate() {
		List<String> result = new ArrayList<String>();
		boolean hasImage = false;
		// Only null counts as no photo; the URI is not checked further.
		hasImage = photoUri != null;
		/** 没有定位信息 */
		boolean isLocationEmpty = TextUtils.isEmpty(attendance.getXwgps())
				|| "0.0;0.0".equals(attendance.getXwgps())
				|| TextUtils.isEmpty(attendance.getXwaddress()) ? true : false;
		if (isLocationEmpty) {
			result.add("请定位");
		}
		if (!hasImage) {
			result.add("请拍照");
		}
		// 服务器时间
		String serviceTime = CrmAppContext.getInstance().getServiceTime();
		if (TextUtils.isEmpty(serviceTime)) {
			result.add("获取服务器时间异常");
		}
		// Messages keep the order location, photo, server time.
		return result;
	}

	/*** [ 百度地址回调 ] ***/
	OnLocationResultListener onLocationResultListener = new OnLocationResultListener() {
		// Kept between onLocationResult and the later address callbacks, which rebuild the GPS
		// string from them.
		private double latitude;
		private double longitude;
		@Override
		public void onLocationScan(boolean isScaning) {
			// When not scanning, the retry container is shown and its text hidden; while scanning
			// it is the other way round.
			if (!isScaning) {
				layout_retry.setVisibility(View.VISIBLE);
				tv_retry.setVisibility(View.GONE);
			} else {
				layout_retry.setVisibility(View.GONE);
				tv_retry.setVisibility(View.VISIBLE);
			}
		};
		@Override
		public void onLocationResult(BDLocation location) {
			// 正在获取地址
			setLocation("正在获取地址...", true);
			latitude = location.getLatitude(); // 纬度
			longitude = location.getLongitude(); // 经度
			// 设置地址和gps
			locationAddress = "";
			// For example, latitude 31.2 and longitude 121.5 give "31.2;121.5". The address stays
			// empty until onAddressResult, so validate fails in the meantime.
			locationGps = latitude + ";" + longitude;
			attendance.setXwaddress(locationAddress);
			attendance.setXwgps(locationGps);
		}
		@Override
		public void onLocationFailed() {
			setLocation("定位失败", false);
			locationAddress = "";
			locationGps = "";
			attendance.setXwgps(locationGps);
			attendance.setXwaddress(locationAddress);
			// The dialog is skipped once onDestroy has set the flag.
			if(!isActivityFinish)
				showLocationFailedDialog();
		}
		@Override
		public void onAddressResult(String address) {
			// 设置地址
			setLocation(address, false);
			locationAddress = address;
			locationGps = latitude + ";" + longitude;
			attendance.setXwaddress(locationAddress);
			attendance.setXwgps(locationGps);
		}
		@Override
		public void onAddressFailed() {
			setLocation("获取地址失败", false);
			locationAddress = "";
			locationGps = latitude + ";" + longitude;
			attendance.setXwgps(locationGps);
			attendance.setXwaddress(locationAddress);
			showLocationFailedDialog();
		}

		@Override
		public void onLocationStart() {
			setLocation("正在定位...", true);
			// Zeros give the GPS string "0.0;0.0", which validate treats as no location.
			latitude = 0.0; // 纬度
			longitude= 0.0; // 经度
			locationAddress = "";
			locationGps =latitude+";"+longitude;
			attendance.setXwgps(locationGps);
			attendance.setXwaddress(locationAddress);
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate and onRestoreInstanceState after recreation.
		outState.putString("photoUri", photoUri);
		outState.putString("locationAddress", locationAddress);
		outState.putString("locationGps", locationGps);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so the fields are restored again and the photo is redrawn.
		photoUri = savedInstanceState.getString("photoUri");
		locationAddress = savedInstanceState.getString("locationAddress");
		locationGps = savedInstanceState.getString("locationGps");
		setImageByUri(photoUri);
	}

	/** 设置图片 */
	private void setImageByUri(String uri) {
		// A null or empty URI leaves the current image as it is.
		if (!TextUtils.isEmpty(uri)) {
			Bitmap bitmap = PhotoUtils.decodeUriAsBitmapListThum(uri, 500, false);
			iv_photo.setImageBitmap(bitmap);
		}
	}

	/** 服务器时间会刷新 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the server-time action redraws the page.
			if (intent.getAction().equals("broadcast_refresh_servicetime")) {
				refreshPage();
			}
		}
	};
}
