package net.quarora.crm.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.ui.ImagePreviewActivity;
import net.quarora.crm.ui.MultiMediaActivity;
import net.quarora.crm.ui.adapter.PhotoGridViewAdapter;
import net.quarora.crm.util.PhotoUtils;

/**
 * The photo grid of a form: up to three photos taken with the camera or picked from the album,
 * an add tile and a remove tile, a tap on a photo previews it. Photos already uploaded
 * (addPhotoUris) come with their address; uploadPhoto uploads the new ones. The hosting screen
 * must be a MultiMediaActivity, whose photo results this grid takes.
 */
public class PhotoSelectGridView extends NoScrollGridView {

	private static final int MAX_PHOTO = 3;
	private static final String Uri_Camera = "Uri_Camera";
	private static final String Uri_Album = "Uri_Album";
	private static final String Uri_Uploaded = "Uri_Uploaded";

	private List<ImageUri> photoUris = new ArrayList<ImageUri>();
	private PhotoGridViewAdapter adapter;
	/**
	 * The compressed copy of each local photo, so a retried upload does not compress it again.
	 */
	private Map<String, FileDALEx> fileDalexMap = new HashMap<String, FileDALEx>();

	public PhotoSelectGridView(Context context) {
		super(context);
		init(context);
	}

	public PhotoSelectGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setNumColumns(4);
		adapter = new PhotoGridViewAdapter(context, photoUris, true, false);
		adapter.setAllCanReduce(true);
		adapter.setOnGridItemClickListener(onGridItemClickListener);
		setAdapter(adapter);
		// With any other host, picked photos never arrive and the add tile does nothing.
		if (context instanceof MultiMediaActivity) {
			((MultiMediaActivity) context).setOnPhotoListener(onPhotoListener);
		}
	}

	/**
	 * Adds photos that are already on the server, by their addresses; empty ones are skipped.
	 */
	public void addPhotoUris(String[] uploadUrls) {
		if (uploadUrls == null) return;
		for (String url : uploadUrls) {
			// Addresses beyond MAX_PHOTO are dropped without notice.
			if (!TextUtils.isEmpty(url) && photoUris.size() < MAX_PHOTO) {
				photoUris.add(new ImageUri(Uri_Uploaded, url, null));
			}
		}
		refresh();
	}

	/**
	 * The live list, not a copy. Changes made through it skip refresh, so the add and remove tiles
	 * can show the wrong state.
	 */
	public List<ImageUri> getPhotoUris() {
		return photoUris;
	}

	public boolean hasImage() {
		return !photoUris.isEmpty();
	}

	/**
	 * Uploads the photos that have no address yet and stores the address in each; false as soon as
	 * one cannot be compressed or uploaded. Runs network calls: call it off the UI thread.
	 */
	public boolean uploadPhoto() {
		FileService service = new FileService();
		for (ImageUri photo : photoUris) {
			// Skips photos already uploaded and photos with no local path.
			if (!TextUtils.isEmpty(photo.uploadUrl) || TextUtils.isEmpty(photo.uri)) continue;
			// Keyed by local path, so a retry after a failed upload reuses the compressed file.
			FileDALEx file = fileDalexMap.get(photo.uri);
			if (file == null) {
				try {
					file = PhotoUtils.makeCompressFile(photo.uri, UUID.randomUUID().toString());
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				if (file == null) return false;
				fileDalexMap.put(photo.uri, file);
			}
			// Only the reply "200" counts as success. Photos before this one keep their addresses,
			// so a later call uploads only the rest.
			if (!"200".equals(service.uploadFile(file.getFileid()))) {
				return false;
			}
			// The address is read back from the stored file record by its id.
			FileDALEx uploaded = FileDALEx.get().queryById(file.getFileid());
			if (uploaded == null || TextUtils.isEmpty(uploaded.getUrl())) {
				return false;
			}
			photo.setUploadUrl(uploaded.getUrl());
		}
		return true;
	}

	private void refresh() {
		adapter.setOperatorReduce(!photoUris.isEmpty());
		adapter.setOperatorAdd(photoUris.size() < MAX_PHOTO);
		adapter.notifyDataSetChanged();
	}

	private PhotoGridViewAdapter.OnGridItemClickListener onGridItemClickListener = new PhotoGridViewAdapter.OnGridItemClickListener() {

		@Override
		public void onAddClick() {
			if (!(getContext() instanceof MultiMediaActivity)) return;
			List<String> albumUris = new ArrayList<String>();
			// Camera and uploaded photos each take a slot. Album photos go back as the current
			// choice instead, because the album result replaces the whole album choice. For
			// example, one camera photo and one album photo give a limit of 2, with the album
			// photo already chosen.
			int limit = MAX_PHOTO;
			for (ImageUri photo : photoUris) {
				if (Uri_Album.equals(photo.type)) {
					albumUris.add(photo.uri);
				} else {
					limit--;
				}
			}
			((MultiMediaActivity) getContext()).doPickPhotoAction(false, true, albumUris.toArray(new String[albumUris.size()]), limit);
		}

		@Override
		public void onReduceClick(int position, ImageUri dalex) {
			// position indexes photoUris directly, so adapter positions must match the list order.
			photoUris.remove(position);
			refresh();
		}

		@Override
		public void onItemClick(View view, int position) {
			// The preview gets one kind only, local paths or uploaded addresses, because isLocal
			// applies to all of them. defaultPosition is the tapped photo's index in that shorter
			// list. For example, with [uploaded, local, local], a tap on index 2 sends two local
			// paths and position 1.
			boolean isLocal = !TextUtils.isEmpty(photoUris.get(position).uri);
			List<String> list = new ArrayList<String>();
			int defaultPosition = 0;
			for (int i = 0; i < photoUris.size(); i++) {
				ImageUri photo = photoUris.get(i);
				boolean local = !TextUtils.isEmpty(photo.uri);
				if (local != isLocal) continue;
				if (i == position) defaultPosition = list.size();
				list.add(local ? photo.uri : photo.uploadUrl);
			}
			String[] uris = list.toArray(new String[list.size()]);
			Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
			intent.putExtra("defaultPosition", defaultPosition);
			intent.putExtra("uris", uris);
			intent.putExtra("isLocal", isLocal);
			getContext().startActivity(intent);
		}
	};

	private MultiMediaActivity.OnPhotoListener onPhotoListener = new MultiMediaActivity.OnPhotoListener() {

		/**
		 * The album result is the whole album choice: album photos no longer chosen go, newly
		 * chosen ones come.
		 */
		@Override
		public void onSelectedAlbum(String[] ids, String[] uris) {
			// uris must not be null. Album photos no longer in it are removed first, so they free
			// their slots.
			List<String> selected = Arrays.asList(uris);
			Iterator<ImageUri> iterator = photoUris.iterator();
			while (iterator.hasNext()) {
				ImageUri photo = iterator.next();
				if (Uri_Album.equals(photo.type) && !selected.contains(photo.uri)) {
					iterator.remove();
				}
			}
			List<String> present = new ArrayList<String>();
			for (ImageUri photo : photoUris) {
				if (Uri_Album.equals(photo.type)) present.add(photo.uri);
			}
			for (String uri : uris) {
				// present keeps an already chosen photo from being added twice. New ones beyond
				// MAX_PHOTO are dropped.
				if (!present.contains(uri) && photoUris.size() < MAX_PHOTO) {
					photoUris.add(new ImageUri(Uri_Album, uri));
				}
			}
			refresh();
		}

		@Override
		public void onCamera(String photoid, String uri) {
			// A camera photo taken while the grid is full is dropped.
			if (photoUris.size() < MAX_PHOTO) {
				photoUris.add(new ImageUri(Uri_Camera, uri));
				refresh();
			}
		}

		@Override
		public void onCropCamera(Bitmap bitmap, FileDALEx fileDALEx) {
		}

		@Override
		public void onCropAlbum(Bitmap bitmap, FileDALEx fileDALEx) {
		}
	};
}
