/*
 * Builds a feedback entry from a category picked from a fixed option list, free text, and up to
 * three photos from the camera or the album, then uploads the photos and sends the entry. The
 * photos live in photoUris, a list shared with PhotoGridViewAdapter. Each entry is tagged as album
 * or camera, so a new album selection replaces only album items. submit passes EVENT_SUBMIT to
 * UICore.eventTask, and execute handles that code by compressing and uploading each photo, filling
 * the image slots of the FeedbackDALEx and sending it. The server reply goes through the Handler
 * to handleMessage, which shows success and finishes the screen, or shows a failure toast.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.pedant.SweetAlert.SweetAlertDialog;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.FeedbackDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.entity.user.FeedbackEntity;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.ui.adapter.PhotoGridViewAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.ImageUri;
import net.quarora.crm.widget.NoScrollGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class FeedbackActivity extends MultiMediaActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener{
	
	/**
	 * One code links submit, execute and handleMessage for the send flow.
	 */
	private final static int EVENT_SUBMIT = 0x1041;
	
	private EditText edt_content;
	
	private NoScrollGridView gridview_photo;
	private PhotoGridViewAdapter adapter;
	/**
	 * The tags tell album photos from camera photos in photoUris, which decides what album
	 * re-selection replaces and how many album slots remain.
	 */
	private static final String Uri_Camera = "Uri_Camera";
	private static final String Uri_Album = "Uri_Album";
	
	private Handler handler;
	/**
	 * The adapter receives this same list in init, so any change to it shows once
	 * notifyDataSetChanged runs.
	 */
	private List<ImageUri> photoUris = new ArrayList<ImageUri>();
	
	private LabelEditText let_type;
	
	private FeedbackDALEx feedback;
	
	/**
	 * Caches the compressed file for each source uri, so a repeated submit reuses it instead of
	 * compressing again.
	 */
	private Map<String, FileDALEx> fileDalexMap = new HashMap<String, FileDALEx>();
	
	OnPhotoListener onPhotoListener = new OnPhotoListener() {
		
		@Override
		public void onSelectedAlbum(String[] ids, String[] uris) {
			// Syncs the album entries with the new selection: album items that are no longer
			// selected are removed, newly selected uris are appended, and camera items are
			// untouched. Example: album entries A, B plus new selection B, C leaves B and appends
			// C.
			List<String> selectedUri = Arrays.asList(uris);
			Iterator<ImageUri> iterator = photoUris.iterator();
			while(iterator.hasNext()){
				ImageUri iu = iterator.next();
				if (iu.type.equals(Uri_Album)) {
					if (!selectedUri.contains(iu.uri)) {
						iterator.remove();
					}
				}
			}
			List<String> albumUri = new ArrayList<String>();
			for (ImageUri iu : photoUris) {
				if (iu.type.equals(Uri_Album)) {
					albumUri.add(iu.uri);
				}
			}
			for (String u : uris) {
				if (!albumUri.contains(u)) {
					photoUris.add(new ImageUri(Uri_Album, u));
				}
			}
			
			setPhoto(photoUris);
		}
		
		@Override
		public void onCamera(String photoid, String uri) {
			// A camera photo is added only while fewer than three photos are held; with three
			// already present the shot is dropped.
			if (photoUris.size() + 1 <= 3) {
				photoUris.add(new ImageUri(Uri_Camera, uri));
				setPhoto(photoUris);
			}
		}

		@Override
		public void onCropCamera(Bitmap bitmap, FileDALEx fileDALEx) {
		}

		@Override
		public void onCropAlbum(Bitmap bitmap, FileDALEx fileDALEx) {
		}
	};
	
    PhotoGridViewAdapter.OnGridItemClickListener onGridItemClickListener = new PhotoGridViewAdapter.OnGridItemClickListener() {
		
		@Override
		public void onReduceClick(int position, ImageUri dalex) {
			// After removal the add and remove controls follow the count: 0 shows add only, 1–2
			// show both, 3 shows remove only, and more than 3 shows neither.
			photoUris.remove(position);
			switch (photoUris.size()) {
			case 0:
				adapter.setOperatorReduce(false);
				adapter.setOperatorAdd(true);
				break;
			case 1:
				adapter.setOperatorReduce(true);
				adapter.setOperatorAdd(true);
				break;
			case 2:
				adapter.setOperatorReduce(true);
				adapter.setOperatorAdd(true);
				break;
			case 3:
				adapter.setOperatorReduce(true);
				adapter.setOperatorAdd(false);
				break;

			default:
				adapter.setOperatorReduce(false);
				adapter.setOperatorAdd(false);
				break;
			}
			adapter.notifyDataSetChanged();
		}
		
		@Override
		public void onItemClick(View view, int position) {
			// The preview receives every uri in list order plus the tapped index as its start
			// position.
			String[] uris = new String[photoUris.size()];
			for (int i = 0; i < photoUris.size(); i++) {
				uris[i] = photoUris.get(i).uri;
			}
			Intent intent = new Intent();
			intent.setClass(FeedbackActivity.this, ImagePreviewActivity.class);
			intent.putExtra("defaultPosition", position);
			intent.putExtra("uris", uris);
			intent.putExtra("isLocal", true);
			startActivity(intent);
		}
		
		@Override
		public void onAddClick() {
			// The album limit starts at 3 and drops by one for each camera photo. The current
			// album uris are passed as preselected. Example: one camera photo and two album photos
			// give a limit of 2 with both album uris preselected.
			List<String> albumUris = new ArrayList<String>();
			int limit = 3;
			int selected = 0;
			for(ImageUri iUri : photoUris){
				if (iUri.type.equals(Uri_Album)) {
					albumUris.add(iUri.uri);
					selected++;
				}else{
					limit--;
				}
			}
			doPickPhotoAction(false, true, albumUris.toArray(new String[albumUris.size()]), limit);
		}
	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_feedback);
		init();
		// The handler is created after init; sethandleMessage silently drops results while it is
		// still null.
		handler = new Handler(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init(){
		edt_content = (EditText)findViewById(R.id.feedback_edt_content);
		gridview_photo = (NoScrollGridView)findViewById(R.id.feedback_gridview_photo);
		adapter = new PhotoGridViewAdapter(FeedbackActivity.this, photoUris, true, false);
		adapter.setAllCanReduce(true);
		adapter.setOnGridItemClickListener(onGridItemClickListener);
		gridview_photo.setAdapter(adapter);
		
		let_type = (LabelEditText)findViewById(R.id.feedback_let_type);
		
		feedback = FeedbackDALEx.get();
		
		getDefaultNavigation().setTitle("我要吐槽");
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				submit();
			}
		});
		
		// LinkedHashMap keeps the options in insertion order. Each key equals its label, and the
		// first option is the default.
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("现有功能改进", "现有功能改进");
		options.put("新功能建议", "新功能建议");
		options.put("程序报错", "程序报错");
		options.put("其他", "其他");
		let_type.setOptions(options);
		let_type.setValue("现有功能改进");
		
		setOnPhotoListener(onPhotoListener);
	}
	
	private void setPhoto(List<ImageUri> uris) {
		switch (uris.size()) {
		case 0:
			adapter.setOperatorReduce(false);
			adapter.setOperatorAdd(true);
			break;
		case 1:
			adapter.setOperatorReduce(true);
			adapter.setOperatorAdd(true);
			break;
		case 2:
			adapter.setOperatorReduce(true);
			adapter.setOperatorAdd(true);
			break;
		case 3:
			adapter.setOperatorReduce(true);
			adapter.setOperatorAdd(false);
			break;

		default:
			adapter.setOperatorReduce(false);
			adapter.setOperatorAdd(false);
			break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case EVENT_SUBMIT: 
			String result = (String)message.obj;
			if (result == null) {
				onToast("发送失败");
			}else if (result.equals("200")) {				
				onToast(new OnDismissCallbackListener("提交成功", SweetAlertDialog.SUCCESS_TYPE) {
					@Override
					public void onCallback() {
						FeedbackActivity.this.finish();
					}
				});
			}else {				
				onToast("发送失败");
			}	
			break;
		}
		return false;
	}
	
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case EVENT_SUBMIT:
			boolean hasImage;
			// Uploading is attempted only when at least one photo is held.
			if (photoUris.size() == 0) {
				hasImage = false;
			}else {
				hasImage = true;
			}
			// 上传图片
			if (hasImage) {
				List<String> uploadResultMessage = new ArrayList<String>();
				for (ImageUri imguri : photoUris) {
					FileDALEx dalex = null;
					String uri = imguri.uri;
					// The cached file is reused when present; otherwise the photo is compressed
					// under a random UUID name. A compression error shows a message and returns
					// before anything is uploaded or sent.
					dalex = fileDalexMap.get(uri);
					if (dalex == null){
						String compress_name = UUID.randomUUID().toString();	
						try {
							dalex = PhotoUtils.makeCompressFile(uri, compress_name);
						} catch (Exception e) {
							e.printStackTrace();
							onToastErrorMsg("压缩图片失败");
							return;
						}
						if (dalex != null){
							fileDalexMap.put(uri, dalex);
						}
					}
					FileService entity = new FileService();
					// Each upload reply is collected for the check below. The file record is then
					// re-read by id to take its url after the upload.
					uploadResultMessage.add(entity.uploadFile(dalex.getFileid()));
					dalex = FileDALEx.get().queryById(dalex.getFileid());
					
					// Each url fills the first empty slot of image1 to image3, so photos land in
					// list order.
					if (feedback.getImage1() == null) {
						feedback.setImage1(dalex.getUrl());
					}else if (feedback.getImage2() == null) {
						feedback.setImage2(dalex.getUrl());
					}else if (feedback.getImage3() == null) {
						feedback.setImage3(dalex.getUrl());
					}
				}
				// A single null or non-"200" upload reply counts as failure; break then leaves the
				// switch without sending the feedback.
				boolean isUploadSuccess = true;
				for (int i = 0; i < uploadResultMessage.size(); i++) {
					if (uploadResultMessage.get(i) == null || !uploadResultMessage.get(i).equals("200")) {
						isUploadSuccess = false;
					}
				}
				if (!isUploadSuccess) {
					onToastErrorMsg("上传图片失败");
					break;
				}
			}
			// 发送反馈消息
			feedback.setFeedbackid(UUID.randomUUID().toString());
			feedback.setFeedbacktype(let_type.getValue());
			feedback.setContent(edt_content.getText().toString());
			FeedbackEntity entity = new FeedbackEntity();
			// The request's reply is posted to the handler under EVENT_SUBMIT, where handleMessage
			// treats "200" as success.
			sethandleMessage(EVENT_SUBMIT, entity.request(feedback));
			break;
		}
	}
	
    private void sethandleMessage(int what, Object obj){
        if (handler != null) {
            // Message.obtain takes a pooled message already targeted at this handler.
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }

	@Override
	public void onClick(View v) {
		try{
			v.getId();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected List<String> validate(){
		List<String> result = new ArrayList<String>();
		// Validation passes if there is text or at least one photo; only when both are empty is
		// the single message added.
		boolean isPhotoEmpty = photoUris.size() == 0;
		if (TextUtils.isEmpty(edt_content.getText().toString()) && isPhotoEmpty) {
			result.add("提交内容不能为空");
		}
		return result;
	}
	
	@Override
	protected boolean submit() {
		if (super.submit()) {
			UICore.eventTask(this, this, EVENT_SUBMIT, "正在提交数据，请稍候...", null);
		}
		// Returns true whether or not the task was started.
		return true;
	}
}
