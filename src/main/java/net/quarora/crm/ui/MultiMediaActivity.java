/*
 * Collects media for the screens built on it: camera and album photos with an optional square
 * crop, a place picked on the map, a single device location, voice recording and a contact from
 * the phone. Each start method stores what its request needs in fields, launches another activity
 * with its REQUEST_ code, and onActivityResult routes the answer by that code to a helper and then
 * to the listener set for that kind; results for which no listener is set are dropped. The photo
 * fields are written in onSaveInstanceState and read back in onCreate, so a result still finds its
 * paths when the screen was recreated while the camera or cropper was open. Each new photo file is
 * named by a fresh UUID under PhotoUtils.getPhotoPath, and that UUID is its id.
 */
package net.quarora.crm.ui;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.location.LocationUtils;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.util.voice.VoiceRecorder;
import net.quarora.crm.widget.MenuDialog;

/**
 * Base of the screens that take photos, pick them from the album (optionally cropped), pick a
 * place on the map, locate the device, record voice or take a contact from the phone. Results
 * come back through the listener the screen set for each kind.
 */
public class MultiMediaActivity extends BasicSherlockActivity {

	/**
	 * Only one photo listener is held; setting another replaces it, so whichever was set last gets
	 * every photo result.
	 */
	public interface OnPhotoListener {
		/** A photo taken without crop: its id and local path. */
		void onCamera(String photoid, String uri);

		/**
		 * Called after a camera photo is cropped, or with the whole photo when no cropper is
		 * found; the bitmap is scaled down by decodeBitmap and is null if the file cannot be
		 * decoded.
		 */
		void onCropCamera(Bitmap bitmap, FileDALEx fileDALEx);

		/**
		 * As onCropCamera, for a photo picked from the album with isCrop.
		 */
		void onCropAlbum(Bitmap bitmap, FileDALEx fileDALEx);

		/** The whole album selection: ids and local paths, in the same order. */
		void onSelectedAlbum(String[] photoids, String[] uris);
	}

	public interface OnMapResultListener {
		/**
		 * @param messageFormat the place as "latitude;longitude;address", the form the app stores
		 */
		void onMapViewResult(double latitude, double longitude, String address, String messageFormat);
	}

	public interface OnLocationResultListener {
		/**
		 * Called at the start of doLocation, before onLocationScan(true) and before the client
		 * starts.
		 */
		void onLocationStart();

		/** true while a location is being looked up, false once it has ended. */
		void onLocationScan(boolean isScaning);

		void onLocationResult(BDLocation location);

		/**
		 * Called when there is no location or its type is not GPS, network or cache;
		 * onLocationScan(false) follows it.
		 */
		void onLocationFailed();

		/**
		 * Called after onLocationResult when the fix carries a non-empty address; otherwise
		 * onAddressFailed is called.
		 */
		void onAddressResult(String address);

		void onAddressFailed();
	}

	public interface OnContactSelectFromPhoneListener {
		void onSelectedContactSuccess(Uri uri);

		void onSelectedContactFailed();
	}

	/**
	 * onActivityResult's switch matches only these codes; any other result goes to super alone.
	 */
	public static final int REQUEST_CAMERA = 4401;
	public static final int REQUEST_ALBUM = 4402;
	public static final int REQUEST_CROP = 4403;
	public static final int REQUEST_MAP = 4404;
	/** A contact picked from the phone (ACTION_PICK on the contacts) comes back under this code. */
	public static final int REQUEST_CONTACT_FROM_PHONE = 4405;

	private static final String MAP_PICK_ACTIVITY = "net.quarora.crm.ui.map.MapPickActivity";
	/**
	 * The crop screen is asked for a square of CROP_SIZE by CROP_SIZE pixels.
	 */
	private static final int CROP_SIZE = 300;
	/**
	 * Bound on the longer side for decodeBitmap; sampling goes by powers of two, so the bitmap can
	 * come out well under it.
	 */
	private static final int BITMAP_MAX_SIDE = 1024;

	/** The file of the last cropped photo. */
	protected FileDALEx fileDALEx;

	private OnPhotoListener onPhotoListener;
	private OnMapResultListener onMapResultListener;
	private OnLocationResultListener onLocationResultListener;
	private OnContactSelectFromPhoneListener onContactSelectFromPhoneListener;

	// The photo request under way; kept across a restart of this screen.
	private boolean isCrop;
	/**
	 * Set before the camera opens; the camera writes to cameraPhotoPath, and the result is used
	 * only if that file is not empty.
	 */
	private String cameraPhotoId;
	private String cameraPhotoPath;
	/**
	 * The file the crop screen writes to; onActivityResult hands it on only if it is not empty.
	 */
	private String cropPhotoId;
	private String cropPhotoPath;
	/**
	 * Chooses between onCropCamera and onCropAlbum once the crop ends.
	 */
	private boolean cropFromCamera;
	/**
	 * Never null: both onCreate and selectedPhotoFromAlbum turn null into an empty array; after
	 * each album result it holds the merged selection.
	 */
	private String[] albumSelected = new String[0];
	/**
	 * Most photos in the album selection, earlier ones included.
	 */
	private int albumLimit = 1;

	/**
	 * Created by the first doLocation, registered with the listener once, and released in
	 * onDestroy.
	 */
	private LocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated screen has saved state; the keys match onSaveInstanceState, and
		// albumLimit falls back to 1.
		if (savedInstanceState != null) {
			isCrop = savedInstanceState.getBoolean("mm_isCrop");
			cameraPhotoId = savedInstanceState.getString("mm_cameraPhotoId");
			cameraPhotoPath = savedInstanceState.getString("mm_cameraPhotoPath");
			cropPhotoId = savedInstanceState.getString("mm_cropPhotoId");
			cropPhotoPath = savedInstanceState.getString("mm_cropPhotoPath");
			cropFromCamera = savedInstanceState.getBoolean("mm_cropFromCamera");
			String[] selected = savedInstanceState.getStringArray("mm_albumSelected");
			albumSelected = selected == null ? new String[0] : selected;
			albumLimit = savedInstanceState.getInt("mm_albumLimit", 1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mm_isCrop", isCrop);
		outState.putString("mm_cameraPhotoId", cameraPhotoId);
		outState.putString("mm_cameraPhotoPath", cameraPhotoPath);
		outState.putString("mm_cropPhotoId", cropPhotoId);
		outState.putString("mm_cropPhotoPath", cropPhotoPath);
		outState.putBoolean("mm_cropFromCamera", cropFromCamera);
		outState.putStringArray("mm_albumSelected", albumSelected);
		outState.putInt("mm_albumLimit", albumLimit);
	}

	@Override
	protected void onDestroy() {
		// Unregisters and stops so no fix reaches a destroyed screen; null lets a later doLocation
		// build a new client.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			locationClient = null;
		}
		super.onDestroy();
	}

	public void setOnPhotoListener(OnPhotoListener listener) {
		this.onPhotoListener = listener;
	}

	public void setOnMapViewResult(OnMapResultListener listener) {
		this.onMapResultListener = listener;
	}

	public void setOnLocationResultListener(OnLocationResultListener listener) {
		this.onLocationResultListener = listener;
	}

	public void setOnContactSelectFromPhoneListener(OnContactSelectFromPhoneListener listener) {
		this.onContactSelectFromPhoneListener = listener;
	}

	// ---- photos ------------------------------------------------------------------------------

	/**
	 * Takes a photo with the camera; with isCrop it goes to the crop screen next.
	 */
	public void cameraPhoto(boolean isCrop) {
		this.isCrop = isCrop;
		// A new UUID per shot serves as both the photo id and its file name; the camera writes the
		// full image to that path through EXTRA_OUTPUT.
		cameraPhotoId = UUID.randomUUID().toString();
		cameraPhotoPath = PhotoUtils.getPhotoPath(cameraPhotoId);
		try {
			File file = new File(cameraPhotoPath);
			makeParent(file);
			// fileUri goes through FileProvider, and the grant flags let the camera app write to
			// it; if no camera app answers or the uri cannot be made, the catch shows a toast.
			Uri output = fileUri(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
			onToast("无法打开相机");
		}
	}

	/**
	 * Asks whether to take a photo or pick from the album.
	 */
	public void doPickPhotoAction(boolean isCrop, boolean isMulti, int limit) {
		doPickPhotoAction(isCrop, isMulti, new String[0], limit, null);
	}

	public void doPickPhotoAction(boolean isCrop, boolean isMulti, String[] selected, int limit) {
		doPickPhotoAction(isCrop, isMulti, selected, limit, null);
	}

	/**
	 * @param selected the album photos already chosen (their paths); they stay in the selection
	 * @param limit    most album photos in the selection
	 * @param field    the form field the photo is for; the photo listener set last answers it
	 */
	public void doPickPhotoAction(final boolean isCrop, final boolean isMulti, final String[] selected,
			final int limit, final String field) {
		String[] items = new String[]{"拍照", "从相册选择"};
		MenuDialog dialog = new MenuDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the index of the tapped item: 0 for the camera, 1 for the
						// album.
						if (which == 0) {
							cameraPhoto(isCrop);
						} else if (which == 1) {
							selectedPhotoFromAlbum(isMulti, limit, selected, isCrop, field);
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void selectedPhotoFromAlbum(boolean isMulti, int limit, String[] selected, boolean isCrop) {
		selectedPhotoFromAlbum(isMulti, limit, selected, isCrop, null);
	}

	/**
	 * Picks photos from the album. The listener gets the whole selection: the photos already
	 * selected, then the new ones, at most limit in all; with isCrop one photo goes to cropping.
	 */
	public void selectedPhotoFromAlbum(boolean isMulti, int limit, String[] selected, boolean isCrop, String field) {
		this.isCrop = isCrop;
		this.albumSelected = selected == null ? new String[0] : selected;
		this.albumLimit = limit;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Multiple selection is offered only without crop and with more than one slot left: limit
		// 9 with 7 chosen leaves 2, so it is on; with 8 chosen it leaves 1, so it is off.
		if (isMulti && !isCrop && limit - albumSelected.length > 1) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		try {
			startActivityForResult(intent, REQUEST_ALBUM);
		} catch (Exception e) {
			e.printStackTrace();
			onToast("无法打开相册");
		}
	}

	// ---- map and location --------------------------------------------------------------------

	/**
	 * Opens the map to pick a place, centred on the given "latitude;longitude;address" if any.
	 * The map screen answers with the chosen place in the same form under "LocationInfo".
	 */
	public void pickFromMapView(String locationInfo) {
		Intent intent = new Intent();
		// By name: the map screens stand on the map library, which this base does not need.
		intent.setClassName(this, MAP_PICK_ACTIVITY);
		if (!TextUtils.isEmpty(locationInfo)) {
			intent.putExtra("LocationInfo", locationInfo);
		}
		try {
			startActivityForResult(intent, REQUEST_MAP);
		} catch (Exception e) {
			e.printStackTrace();
			onToast("无法打开地图");
		}
	}

	/**
	 * Locates the device once, in the mode chosen in the settings ("location"); the listener
	 * hears the start, the coordinates and then the address, or the failure.
	 */
	public void doLocation() {
		// A missing listener does not stop the request, but onLocationReceived then drops the
		// result.
		if (onLocationResultListener != null) {
			onLocationResultListener.onLocationStart();
			onLocationResultListener.onLocationScan(true);
		}
		if (locationClient == null) {
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(locationListener);
		}
		// The preference holds the enum name; a missing key gives Hight_Accuracy, and a name
		// valueOf does not know throws, is caught and keeps Hight_Accuracy.
		LocationMode mode = LocationMode.Hight_Accuracy;
		try {
			String saved = CrmAppContext.getInstance().getPreferences().getString("location", LocationMode.Hight_Accuracy.toString());
			mode = LocationMode.valueOf(saved);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(mode);
		// Coordinates come as BD09LL with an address; the scan span of 0 and the stop in
		// onLocationReceived keep it to a single fix per request.
		option.setCoorType(LocationUtils.CoorType_BD09LL);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setScanSpan(0);
		locationClient.setLocOption(option);
		// A client already running is asked for a new fix; otherwise start begins the first one.
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
		} else {
			locationClient.start();
		}
	}

	/**
	 * Offers to locate again after a failure; confirming calls doLocation.
	 */
	public void showLocationFailedDialog() {
		if (isFinishing()) {
			return;
		}
		SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		dialog.setTitleText("获取定位失败，需要重新进行定位吗？");
		dialog.setCancelText("取消");
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		});
		dialog.setConfirmText("确定");
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				doLocation();
			}
		});
		dialog.show();
	}

	private final BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// The listener calls are moved to the UI thread, so the screen's listeners may touch
			// views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onLocationReceived(location);
				}
			});
		}
	};

	private void onLocationReceived(BDLocation location) {
		// One fix per request: the client stops until doLocation is called again.
		if (locationClient != null) {
			locationClient.stop();
		}
		OnLocationResultListener listener = onLocationResultListener;
		if (listener == null) {
			return;
		}
		// A null location is given type 0, which is none of the three success types, so it counts
		// as a failure.
		int type = location == null ? 0 : location.getLocType();
		boolean located = type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
				|| type == BDLocation.TypeCacheLocation;
		if (!located) {
			listener.onLocationFailed();
			listener.onLocationScan(false);
			return;
		}
		// Order for a fix: onLocationResult, then onAddressResult or onAddressFailed, then
		// onLocationScan(false).
		listener.onLocationResult(location);
		String address = location.getAddrStr();
		if (TextUtils.isEmpty(address)) {
			listener.onAddressFailed();
		} else {
			listener.onAddressResult(address);
		}
		listener.onLocationScan(false);
	}

	// ---- voice -------------------------------------------------------------------------------

	public VoiceRecorder getVoiceRecorder() {
		// Every voice method here goes through the VoiceRecorder singleton, so recording state is
		// shared rather than kept per screen.
		return VoiceRecorder.getInstance();
	}

	public boolean startRecord() {
		return getVoiceRecorder().startRecord();
	}

	public boolean stopRecord() {
		return getVoiceRecorder().stopRecord();
	}

	public boolean cancelRecord() {
		return getVoiceRecorder().cancelRecord();
	}

	public boolean isRecordTimeLessthan2S() {
		return getVoiceRecorder().isRecordTimeLessthan2S();
	}

	// ---- permissions -------------------------------------------------------------------------

	/**
	 * The permissions of the list not granted yet.
	 */
	public List<String> getPersimmions(String[] permissions) {
		// Keeps the order of the given list; an empty result means every permission is already
		// granted.
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}

	// ---- results -----------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CAMERA:
				// The photo is used only when the camera reports success and wrote a non-empty
				// file; a cancel or empty file is ignored with no callback.
				if (resultCode == RESULT_OK && cameraPhotoPath != null && new File(cameraPhotoPath).length() > 0) {
					if (isCrop) {
						startCrop(new File(cameraPhotoPath), true);
					} else if (onPhotoListener != null) {
						onPhotoListener.onCamera(cameraPhotoId, cameraPhotoPath);
					}
				}
				break;
			case REQUEST_ALBUM:
				if (resultCode == RESULT_OK && data != null) {
					// Any picked content is copied into the app's own files by onAlbumResult.
					onAlbumResult(data);
				}
				break;
			case REQUEST_CROP:
				if (resultCode == RESULT_OK && cropPhotoPath != null && new File(cropPhotoPath).length() > 0) {
					onCropped(cropPhotoId, cropPhotoPath, cropFromCamera);
				}
				break;
			case REQUEST_MAP:
				if (resultCode == RESULT_OK && data != null && onMapResultListener != null) {
					onMapResult(data.getStringExtra("LocationInfo"));
				}
				break;
			case REQUEST_CONTACT_FROM_PHONE:
				// With a listener set, a cancel or a result with no data is reported as
				// onSelectedContactFailed.
				if (onContactSelectFromPhoneListener != null) {
					if (resultCode == RESULT_OK && data != null && data.getData() != null) {
						onContactSelectFromPhoneListener.onSelectedContactSuccess(data.getData());
					} else {
						onContactSelectFromPhoneListener.onSelectedContactFailed();
					}
				}
				break;
		}
	}

	private void onAlbumResult(Intent data) {
		List<Uri> picked = new ArrayList<Uri>();
		// Several picked photos arrive as ClipData, a single one as getData; items without a uri
		// are skipped.
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				if (clip.getItemAt(i).getUri() != null) {
					picked.add(clip.getItemAt(i).getUri());
				}
			}
		} else if (data.getData() != null) {
			picked.add(data.getData());
		}
		if (picked.isEmpty()) {
			return;
		}
		// Cropping uses only the first picked photo, copied into an app file first so the cropper
		// gets it through FileProvider.
		if (isCrop) {
			String id = UUID.randomUUID().toString();
			String path = PhotoUtils.getPhotoPath(id);
			if (copyToFile(picked.get(0), path)) {
				startCrop(new File(path), false);
			} else {
				onToast("读取图片失败");
			}
			return;
		}
		List<String> ids = new ArrayList<String>();
		List<String> paths = new ArrayList<String>();
		// Photos chosen earlier take their id from the file name without extension: "/p/ab12.jpg"
		// gives "ab12"; a name starting with its only dot, such as ".jpg", is kept whole.
		for (String selected : albumSelected) {
			String name = new File(selected).getName();
			int dot = name.lastIndexOf('.');
			ids.add(dot > 0 ? name.substring(0, dot) : name);
			paths.add(selected);
		}
		for (Uri uri : picked) {
			// The limit counts the earlier selection: limit 3, 2 already chosen and 4 picked keeps
			// one new photo; a photo that fails to copy is skipped and takes no slot.
			if (paths.size() >= albumLimit) {
				break;
			}
			String id = UUID.randomUUID().toString();
			String path = PhotoUtils.getPhotoPath(id);
			if (copyToFile(uri, path)) {
				ids.add(id);
				paths.add(path);
			}
		}
		// ids and albumSelected are built in step, so the listener gets two arrays of the same
		// length and order.
		albumSelected = paths.toArray(new String[paths.size()]);
		if (onPhotoListener != null) {
			onPhotoListener.onSelectedAlbum(ids.toArray(new String[ids.size()]), albumSelected);
		}
	}

	/**
	 * Crops the photo to a square; without a crop screen on the device the photo is used whole.
	 */
	private void startCrop(File source, boolean fromCamera) {
		// Stored before the cropper opens, so onActivityResult knows the output file and the
		// source kind even after a recreation.
		cropFromCamera = fromCamera;
		cropPhotoId = UUID.randomUUID().toString();
		cropPhotoPath = PhotoUtils.getPhotoPath(cropPhotoId);
		try {
			File output = new File(cropPhotoPath);
			makeParent(output);
			Uri outputUri = fileUri(output);
			// Asks a crop screen for a 1:1 crop written as JPEG to outputUri, with no bitmap
			// returned in the intent.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(fileUri(source), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", CROP_SIZE);
			intent.putExtra("outputY", CROP_SIZE);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// With no activity for the crop action, the photo is passed on uncropped with a null
			// id, which onCropped derives from the file name.
			List<ResolveInfo> croppers = getPackageManager().queryIntentActivities(intent, 0);
			if (croppers.isEmpty()) {
				onCropped(null, source.getPath(), fromCamera);
				return;
			}
			// Each app that might handle the crop gets read and write access to the output uri.
			for (ResolveInfo info : croppers) {
				grantUriPermission(info.activityInfo.packageName, outputUri,
						Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			startActivityForResult(intent, REQUEST_CROP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while setting up or starting the crop falls back to the uncropped photo.
			onCropped(null, source.getPath(), fromCamera);
		}
	}

	/**
	 * Registers the cropped photo as a file of the app and hands it to the listener.
	 */
	private void onCropped(String id, String path, boolean fromCamera) {
		// The uncropped fallback has no id, so it comes from the file name: "/p/3f2.jpg" gives
		// "3f2".
		if (id == null) {
			String name = new File(path).getName();
			int dot = name.lastIndexOf('.');
			id = dot > 0 ? name.substring(0, dot) : name;
		}
		Bitmap bitmap = decodeBitmap(path);
		// Replaced on every crop, so subclasses can read the latest file record after the
		// callback.
		fileDALEx = FileDALEx.get().createFileDALEx(id, path);
		if (onPhotoListener != null) {
			if (fromCamera) {
				onPhotoListener.onCropCamera(bitmap, fileDALEx);
			} else {
				onPhotoListener.onCropAlbum(bitmap, fileDALEx);
			}
		}
	}

	private void onMapResult(String info) {
		if (TextUtils.isEmpty(info)) {
			return;
		}
		double latitude = 0;
		double longitude = 0;
		String address = info;
		// The limit of 3 keeps any ';' inside the address: "30.5;114.3;A;B" gives address "A;B".
		// Fewer than three parts, or numbers that do not parse, give 0 and 0, and the address
		// stays the whole string.
		String[] parts = info.split(";", 3);
		if (parts.length == 3) {
			try {
				latitude = Double.parseDouble(parts[0]);
				longitude = Double.parseDouble(parts[1]);
				address = parts[2];
			} catch (NumberFormatException e) {
				latitude = 0;
				longitude = 0;
			}
		}
		onMapResultListener.onMapViewResult(latitude, longitude, address, info);
	}

	private Uri fileUri(File file) {
		// The authority is the package name plus ".fileprovider"; both callers run this inside a
		// try, so a uri that cannot be made ends in their catch.
		return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
	}

	private static void makeParent(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// Creates the missing directories of the photo path before anything writes there.
			parent.mkdirs();
		}
	}

	private boolean copyToFile(Uri uri, String path) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File file = new File(path);
			makeParent(file);
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			out = new FileOutputStream(file);
			// Copies in 8 KB blocks until read returns -1; both streams are closed in finally, on
			// success and on failure.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the file scaled down to at most BITMAP_MAX_SIDE on its longer side.
	 */
	private static Bitmap decodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the longer side fits: 4000x3000 tries 4000, 2000, then 1000, so
		// the sample is 4 and the bitmap about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > BITMAP_MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
