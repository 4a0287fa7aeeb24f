/*
 * Shows the profile of the user whose number arrives in the "id" extra and lets that user open the
 * password screen or pick and crop a new avatar. After a crop, UICore.eventTask is given this
 * activity and UI_EVENT_Submit, and the code lands in execute, which runs checkUpload to make sure
 * the image has a server URL and then submits that URL through ContactService. The result goes
 * back through the Handler to handleMessage, which shows a toast and, on "200", broadcasts refresh
 * actions and reloads the view. hasImage and the fileDALEx field, which this class reads and
 * replaces but does not declare, carry the image between the crop callbacks and the upload.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.data.service.ContactService;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.FileUtils;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.imageview.CircleImageView;

public class UserDetailActivity extends MultiMediaActivity implements
		BasicUIEvent, Handler.Callback, View.OnClickListener {

	private CircleImageView iv_icon;
	private TextView tv_name;
	private LabelEditText let_accountno;
	private LabelEditText let_department;
	private LabelEditText let_enterprise;
	private LabelEditText let_telephony;
	private LabelEditText let_email;
	private LabelEditText let_phone;
	private TextView tv_position;
	private ImageView iv_sex;
	private Button btn_changepsw;
	private RelativeLayout layout_icon;

	/**
	 * One code serves as the eventTask operation and the Handler message what; at 101010101 it
	 * lies far above every code in UILogicHelper.
	 */
	private static final int UI_EVENT_Submit = 101010101;
	private boolean isMale;
	private UserDALEx user;
	private String contactId;
	private Handler handler;// 事件分发处理
	private boolean hasImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_user_detail);
		init();
		// Created after init; sethandleMessage silently drops results while handler is null.
		handler = new Handler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		getDefaultNavigation().setTitle("我的资料");
		
		iv_icon = (CircleImageView) findViewById(R.id.user_detail_icon);
		tv_name = (TextView) findViewById(R.id.user_detail_name);
		let_accountno = (LabelEditText) findViewById(R.id.user_detail_accountno);
		let_department = (LabelEditText) findViewById(R.id.user_detail_department);
		let_enterprise = (LabelEditText) findViewById(R.id.user_detail_enterprise);
		let_telephony = (LabelEditText) findViewById(R.id.user_detail_telephony);
		let_email = (LabelEditText) findViewById(R.id.user_detail_email);
		let_phone = (LabelEditText) findViewById(R.id.user_detail_phone);
		tv_position = (TextView) findViewById(R.id.user_detail_position);
		iv_sex = (ImageView) findViewById(R.id.user_detail_sex);
		btn_changepsw = (Button) findViewById(R.id.user_detail_btn_changepsw);
		layout_icon = (RelativeLayout) findViewById(R.id.user_detail_layout_icon);
		contactId = getIntent().getStringExtra("id");
		refreshView();
	}

	/**
	 * The lookup result is assigned to user even when null, so a missing match clears user and
	 * onClick then ignores taps; the click listeners are attached only on a match.
	 */
	protected void refreshView() {
		if (contactId != null
				&& (user = UserDALEx.get().getUserByUsernumber(contactId)) != null) {
			// Fields are filled only when the lookup finds a matching user.
			
			tv_name.setText(user.getUsername());
			tv_position.setText(user.getPosition());
			let_accountno.setValue(user.getAccountno());
			let_department.setValue(user.getDepartmentid());
			let_enterprise.setValue(user.getEnterprisename());
			let_telephony.setValue(user.getMobilephone());
			let_email.setValue(user.getEmail());
			let_phone.setValue(user.getTel());
			// 性别
			iv_sex.setImageDrawable(CommonUtil.isMale(user.getSex()) ? getResources()
					.getDrawable(R.drawable.img_user_male) : getResources()
					.getDrawable(R.drawable.img_user_female));
			
			iv_icon.setIcon(user.getLogourl());
			btn_changepsw.setOnClickListener(this);
			layout_icon.setOnClickListener(this);
		}

		setOnPhotoListener(new OnPhotoListener() {

			@Override
			public void onSelectedAlbum(String[] photoids, String[] uris) {

			}

			@Override
			public void onCropAlbum(Bitmap photo, FileDALEx fileDALEx) {
				// Set before the upload starts; checkUpload refuses to upload unless this flag is
				// true.
				hasImage = true;
				UICore.eventTask(UserDetailActivity.this,
						UserDetailActivity.this, UI_EVENT_Submit,
						"正在提交头像...", null);
			}

			@Override
			public void onCropCamera(Bitmap photo, FileDALEx fileDALEx) {
				hasImage = true;
				UICore.eventTask(UserDetailActivity.this,
						UserDetailActivity.this, UI_EVENT_Submit,
						"正在提交头像...", null);
			}

			@Override
			public void onCamera(String photoid, String uri) {

			}
		});
	}

	// 上传头像
	private boolean checkUpload() {
		// Returns true only when the file ends up with a server URL: found already uploaded after
		// the query, or uploaded now with a "200" reply.
		if (!hasImage) {
			return false;
		}
		if (fileDALEx == null) {
			return false;
		}
		// 1.查询图片在服务器的状态
		FileService entity = new FileService();

		// Any reply other than "200", including null, ends in false without an upload attempt.
		String result = entity.fileQuery(fileDALEx);
		if ("200".equals(result)) {
			// 2.已查询到状态，重新读取本地文件信息
			fileDALEx = FileDALEx.get().queryById(fileDALEx.getFileid());
			if (fileDALEx.getUrl() != null
					&& !TextUtils.isEmpty(fileDALEx.getUrl())) {
				System.out.println("文件已上传，有返回文件url");
				return true;
			} else {
				System.out.println("文件准备上传");
				result = entity.fileUpload(fileDALEx);
				if (result != null && result.equals("200")) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			System.out.println("查询文件信息失败,文件无法上传");
			return false;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UI_EVENT_Submit:
			// Example: null shows the upload-failure toast; "200" shows success, sends three
			// refresh broadcasts and reloads the fields; any other string shows the change-failure
			// toast.
			String result = (String) msg.obj;
			if (result == null) {
				onToastErrorMsg("上传头像失败");
			} else if (result.equals("200")) { // 修改成功
				onToastSuccess("修改头像成功");
				// 发广播刷新界面
				sendBroadcast(new Intent("broadcast_refresh_chatgroup"));
				sendBroadcast(new Intent("broadcast_refresh_recently"));
				sendBroadcast(new Intent("broadcast_refresh_myicon"));
				// 刷新界面
				refreshView();
			} else {
				onToastErrorMsg("修改头像失败");
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case UI_EVENT_Submit:
			// A failed check shows a toast here and sends no message, so handleMessage is not
			// reached.
			if (checkUpload()) {
				if (fileDALEx != null) {
					ContactService entity = new ContactService();
					// Submits the URL set on fileDALEx by checkUpload; the reply string, possibly
					// null, is passed on unchanged.
					String result = entity.submitHeading(fileDALEx.getUrl());
					sethandleMessage(UI_EVENT_Submit, result);
				}

			} else {
				onToastErrorMsg("上传文件失败");
			}

			break;
		}
	}

	private void sethandleMessage(int what, Object obj) {
		if (handler != null) {
			// Message.obtain reuses pooled Message objects and binds the message to handler, which
			// delivers it to handleMessage.
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}

	@Override
	public void onClick(View v) {

		// No clicks act until a matching user has been loaded.
		if (user == null) {
			return;
		}
		switch (v.getId()) {

		case R.id.user_detail_btn_changepsw:
			Intent i = new Intent();
			i.setClass(UserDetailActivity.this,
					ChangePasswordActivity.class);
			startActivity(i);
			break;
		case R.id.user_detail_layout_icon:
			// Opens the photo picker only when FileUtils reports both an SD card and enough
			// memory; otherwise it shows FileUtils' low-memory tip.
			if (FileUtils.checkSDcard() && FileUtils.hasEnoughMemory()) {
				doPickPhotoAction(true, true, 1);
			} else {
				FileUtils.tipUnEnoughMemory(this);
			}
			break;
		default:
			break;
		}

	}
}
