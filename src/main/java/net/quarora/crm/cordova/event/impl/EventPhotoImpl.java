/*
 * Bridges photo actions from the hybrid page to the host activity: taking or picking photos,
 * uploading and downloading them, and opening a full-screen preview. `takePhotos` and
 * `downloadPhotos` store the caller's callback in a shared field. The photo listener registered in
 * the constructor reads that field, so album, camera and crop results always go to the callback
 * stored most recently. Upload and download each run in their own `AsyncTask`, work through the
 * photos one at a time in the background, and hand the whole result array to the caller in
 * `onPostExecute`.
 */
package net.quarora.crm.cordova.event.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.UUID;

import net.quarora.crm.cordova.event.IEventPhoto;
import net.quarora.crm.cordova.model.PhotoModel;
import net.quarora.crm.cordova.model.PhotoUploadResultModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.data.service.PluginService;
import net.quarora.crm.ui.ImagePreviewActivity;
import net.quarora.crm.ui.MultiMediaActivity;
import net.quarora.crm.util.PhotoUtils;

public class EventPhotoImpl implements IEventPhoto {

	CrmCordovaInterface cordova;
	/**
	 * Shared by the listener and by `takePhotos`/`downloadPhotos`; while it is null, every
	 * listener result is dropped.
	 */
	PhotoSelectCallback callback;

	public EventPhotoImpl(CrmCordovaInterface cordova) {
		this.cordova = cordova;
		// Registered once per instance, so results from the activity's photo screens are routed
		// here rather than to the method that started them.
		cordova.getActivity().setOnPhotoListener(new MultiMediaActivity.OnPhotoListener() {

			@Override
			public void onSelectedAlbum(String[] photoids, String[] uris) {
				if (callback != null) {
					// One slot per selected photo; a slot stays null if compressing fails or an
					// exception stops the loop early. The loop expects `uris` to have at least as
					// many entries as `photoids`.
					PhotoModel[] photos = new PhotoModel[photoids.length];

					cordova.getActivity().loading("请稍候...");
					try {
						for (int i = 0; i < photoids.length; i++) {
							// A fresh random name per photo means compressed copies of the same
							// source never overwrite each other.
							String filename = UUID.randomUUID().toString();
							FileDALEx fileDALEx = PhotoUtils.makeCompressFile(uris[i], filename);
							if (fileDALEx != null) {
								photos[i] = new PhotoModel(fileDALEx.getFileid() + "." + fileDALEx.getFileType(), fileDALEx.getPath());
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Runs after the try/catch, so the loading overlay is dismissed and the
					// callback fires even when compressing fails partway through.
					cordova.getActivity().dismissLoading();
					callback.onResult(photos);
				}
			}

			@Override
			public void onCamera(String photoName, String path) {
				// Unlike the album path, the callback fires only when a compressed file is
				// produced; a failure shows an error toast instead, and the loading overlay is
				// dismissed in both cases.
				if (callback != null) {
					cordova.getActivity().loading("请稍候...");
					String filename = UUID.randomUUID().toString();
					try {
						FileDALEx fileDALEx = PhotoUtils.makeCompressFile(path, filename);
						if (fileDALEx != null) {
							PhotoModel[] photos = new PhotoModel[] { new PhotoModel(fileDALEx.getFileid() + "." + fileDALEx.getFileType(), fileDALEx.getPath()) };
							callback.onResult(photos);
						}

					} catch (Exception e) {
						e.printStackTrace();
						cordova.getActivity().onToastErrorMsg("拍照失败");
					}

					cordova.getActivity().dismissLoading();
				}
			}

			@Override
			public void onCropCamera(Bitmap cropBitmap, FileDALEx fileDALEx) {
				if (callback != null) {
					// The crop screens deliver an already saved file record, so no compression
					// step is needed here.
					PhotoModel[] photos = new PhotoModel[] { new PhotoModel(fileDALEx.getFileid() + "." + fileDALEx.getFileType(), fileDALEx.getPath()) };
					callback.onResult(photos);
				}
			}

			@Override
			public void onCropAlbum(Bitmap cropBitmap, FileDALEx fileDALEx) {
				if (callback != null) {
					PhotoModel[] photos = new PhotoModel[] { new PhotoModel(fileDALEx.getFileid() + "." + fileDALEx.getFileType(), fileDALEx.getPath()) };
					callback.onResult(photos);
				}
			}
		});
	}

	@Override
	public void takePhotos(int index, boolean isCrop, int hasSelect, PhotoSelectCallback callback) {
		// Three is the photo limit, so nothing is opened when three are already selected;
		// otherwise `3 - hasSelect` is the number still allowed, e.g. `hasSelect` 1 allows 2 more.
		if (hasSelect == 3) {
			return;
		}
		this.callback = callback;
		// Index 0 and index 2 open album pickers with the remaining count, index 1 opens the
		// camera; any other index does nothing beyond replacing the stored callback.
		switch (index) {
		case 0:
			cordova.getActivity().doPickPhotoAction(isCrop, true, 3 - hasSelect);
			break;
		case 1:
			cordova.getActivity().cameraPhoto(isCrop);
			break;
		case 2:
			cordova.getActivity().selectedPhotoFromAlbum(true, 3 - hasSelect, new String[] {}, isCrop, "");
			break;
		}
	}

	@Override
	public void uploadPhotos(final PhotoModel[] photos, final PhotoUploadCallback callback) {
		// With null or empty input the callback is never called.
		if (photos == null || photos.length == 0) {
			return;
		}

		new AsyncTask<String, Integer, String>() {
			PhotoUploadResultModel callbackModels[] = new PhotoUploadResultModel[photos.length];

			@Override
			protected String doInBackground(String... params) {

				for (int i = 0; i < photos.length; i++) {
					FileDALEx fileDALEx;
					PhotoModel photoModel = photos[i];
					// The photo id and path are reduced to a stored file name and path, and a file
					// record is created for them if none exists yet, so the upload service can
					// find the file by that name.
					String filename = PhotoUtils.cropPhotoid(photoModel.id);
					String filepath = PhotoUtils.cropPhotoPath(photoModel.path);
					fileDALEx = FileDALEx.get().queryByFilename(photoModel.id);
					if (fileDALEx == null) {
						FileDALEx.get().createFileDALEx(filename, filepath);
					}

					PhotoUploadResultModel model = new PhotoUploadResultModel(photoModel.id, photoModel.path);
					String result = new FileService().uploadFile(filename);
					// A "200" result counts as success; the URL then comes from the file record
					// looked up again, and is empty if that record is missing.
					if ("200".equals(result)) {
						fileDALEx = FileDALEx.get().queryById(filename);
						model.uploadResult = true;
						model.url = (fileDALEx == null ? "" : fileDALEx.getUrl());
					} else {
						model.uploadResult = false;
						model.url = "";
					}
					callbackModels[i] = model;
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread after every photo has been tried, and delivers one result
				// per input photo, in input order.
				callback.onResult(callbackModels);
			}
		}.execute();
	}

	@Override
	public void downloadPhotos(final String[] photoNames, final PhotoSelectCallback callback) {
		if (photoNames == null || photoNames.length == 0) {
			return;
		}

		// Also replaces the shared callback, so later album or camera results are sent to this
		// caller too.
		this.callback = callback;

		new AsyncTask<String, Integer, String>() {

			PhotoModel photos[] = new PhotoModel[photoNames.length];

			@Override
			protected String doInBackground(String... params) {

				for (int i = 0; i < photoNames.length; i++) {
					String photoName = photoNames[i];
					String result = new PluginService().downloadPhoto(photoName);
					// Photos whose download does not return "200" keep a null slot in the result
					// array.
					if ("200".equals(result)) {
						FileDALEx dalEx = FileDALEx.get().queryByFilename(photoName);
						String path;
						if (dalEx != null) {
							path = dalEx.getPath();
						} else {
							String fileid = PhotoUtils.cropPhotoid(photoName);
							path = PhotoUtils.getPhotoPath(fileid);
						}
						photos[i] = new PhotoModel(photoName, path);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				callback.onResult(photos);
			}

		}.execute();
	}

	@Override
	public void showPhotos(PhotoModel[] photos, int defaultPosition) {
		if (photos == null || photos.length == 0) {
			return;
		}

		// An out-of-range position falls back to the first photo; for example, position 5 with 3
		// photos opens photo 0.
		if (defaultPosition < 0 || defaultPosition > photos.length - 1) {
			defaultPosition = 0;
		}
		String[] uris = new String[photos.length];
		for (int i = 0; i < uris.length; i++) {
			// The preview gets photo ids, not local paths, and `isLocal` false tells it so.
			uris[i] = photos[i].id;
		}
		Intent intent = new Intent();
		intent.setClass(cordova.getActivity(), ImagePreviewActivity.class);
		intent.putExtra("defaultPosition", defaultPosition);
		intent.putExtra("uris", uris);
		intent.putExtra("isLocal", false);
		cordova.getActivity().startActivity(intent);
	}

	@Override
	public String getEventId() {
		return "IEventPhoto";
	}

}
