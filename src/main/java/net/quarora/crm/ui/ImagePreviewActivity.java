/*
 * Shows the photos named by the intent in a swipeable pager, one ImageView per page. onCreate
 * reads the options, fills images through loadImages (which subclasses override), sets the adapter
 * and jumps to the start page. The adapter's instantiateItem calls display, which picks the loader
 * uri for each photo; for a server id with no file on the device yet, it shows the thumbnail and
 * downloads the whole photo in the background. localFileOf is shared by display and saveCurrent,
 * so a photo can be saved only once its file exists on the device.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

/**
 * 图片预览
 * <p>
 * Pages through photos ("uris"), starting at "defaultPosition". With "isLocal" they are paths on
 * the device; otherwise files on the server (ids, or http addresses): the thumbnail shows first,
 * then the whole photo, kept in the photo cache. "saveAble" adds a button that saves the photo
 * shown to the gallery; "fullscreen" hides the bar.
 */
public class ImagePreviewActivity extends BasicSherlockActivity {

	/**
	 * One photo: a path on the device, or a file on the server.
	 */
	protected static class PreviewImage {
		public final String uri;
		public final boolean isLocal;

		public PreviewImage(String uri, boolean isLocal) {
			this.uri = uri;
			this.isLocal = isLocal;
		}
	}

	/**
	 * Replaced in onCreate before the adapter is set, and read by the adapter by position from
	 * then on.
	 */
	protected List<PreviewImage> images = new ArrayList<PreviewImage>();
	protected ViewPager viewPager;
	protected TextView tv_index;

	/**
	 * Shared by every page: a failed load shows the fail drawable, and results are kept in memory
	 * and on disk, so swiping back to a page reloads it from the cache.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.img_upload_fail_right)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen hides both the status bar, through the window flag, and the action bar when
		// there is one.
		if (getIntent().getBooleanExtra("fullscreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
		setContentView(R.layout.activity_image_preview);
		getDefaultNavigation().setTitle("图片预览");
		if (getIntent().getBooleanExtra("saveAble", false)) {
			getDefaultNavigation().setRightButton("保存", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveCurrent();
				}
			});
		} else {
			getDefaultNavigation().getRightButton().hide();
		}

		// loadImages runs before the adapter is set, so getCount already sees the final list.
		images = loadImages();
		viewPager = (ViewPager) findViewById(R.id.image_preview_pager);
		tv_index = (TextView) findViewById(R.id.image_preview_index);
		viewPager.setAdapter(new PreviewAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshIndex(position);
			}
		});
		// A start outside the list falls back to the first page, e.g. 5 or -1 with 3 photos gives
		// 0; with no photos it stays 0 and the pager has no pages.
		int position = getIntent().getIntExtra("defaultPosition", 0);
		if (position < 0 || position >= images.size()) {
			position = 0;
		}
		// false jumps without animation; refreshIndex is called directly because moving to the
		// page already current, such as 0, does not fire onPageSelected.
		viewPager.setCurrentItem(position, false);
		refreshIndex(position);
	}

	/**
	 * The photos of the intent; empty entries are left out.
	 */
	protected List<PreviewImage> loadImages() {
		List<PreviewImage> list = new ArrayList<PreviewImage>();
		String[] uris = getIntent().getStringArrayExtra("uris");
		// The one isLocal flag applies to every uri of the array.
		boolean isLocal = getIntent().getBooleanExtra("isLocal", false);
		if (uris != null) {
			for (String uri : uris) {
				if (!TextUtils.isEmpty(uri)) {
					list.add(new PreviewImage(uri, isLocal));
				}
			}
		}
		return list;
	}

	private void refreshIndex(int position) {
		// With 3 photos and page index 1 selected the label reads "2/3"; with one photo or none it
		// is hidden.
		if (images.size() > 1) {
			tv_index.setVisibility(View.VISIBLE);
			tv_index.setText((position + 1) + "/" + images.size());
		} else {
			tv_index.setVisibility(View.GONE);
		}
	}

	/**
	 * The file of the whole photo on the device; null while a server photo is not downloaded.
	 */
	protected String localFileOf(PreviewImage image) {
		// For a local photo the path is returned without checking that the file exists;
		// saveCurrent checks it.
		if (image.isLocal) {
			return PhotoUtils.cropPhotoPath(image.uri);
		}
		if (isWebAddress(image.uri)) {
			// The disk cache is looked up under the same THUM-wrapped key display loads with, so a
			// web photo has a file only once the loader has stored it.
			File cached = ImageLoader.getInstance().getDiskCache().get(ImageDownloader.Scheme.THUM.wrap(image.uri));
			return cached != null && cached.isFile() ? cached.getAbsolutePath() : null;
		}
		// A server id maps to its photo path, which is returned only if that file is already
		// there.
		String path = PhotoUtils.getPhotoPath(PhotoUtils.cropPhotoid(image.uri));
		return new File(path).isFile() ? path : null;
	}

	private static boolean isWebAddress(String uri) {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	private static String toLoaderUri(String path) {
		// A path that already carries a scheme passes through; a bare path such as /sdcard/a.jpg
		// is wrapped with the loader's file scheme.
		return path.contains("://") ? path : ImageDownloader.Scheme.FILE.wrap(path);
	}

	private void display(final PreviewImage image, final ImageView imageView) {
		ImageLoader loader = ImageLoader.getInstance();
		if (image.isLocal) {
			loader.displayImage(toLoaderUri(image.uri), imageView, options);
			return;
		}
		if (isWebAddress(image.uri)) {
			// read with the app's session, as the thumbnails are (the server's files need it)
			loader.displayImage(ImageDownloader.Scheme.THUM.wrap(image.uri), imageView, options);
			return;
		}
		// A server photo downloaded before shows straight from the device file, with no network
		// call.
		String local = localFileOf(image);
		if (local != null) {
			loader.displayImage(toLoaderUri(local), imageView, options);
			return;
		}
		// the thumbnail while the whole photo comes
		loader.displayImage(ImageDownloader.Scheme.THUM.wrap(image.uri), imageView, options);
		// The download goes to the same path localFileOf checks; onPostExecute looks the file up
		// again and shows it only if downloadFile answered "200", the file exists and the screen
		// is not finishing.
		new SimpleTask() {
			@Override
			protected Object doInBackground(String... params) {
				String path = PhotoUtils.getPhotoPath(PhotoUtils.cropPhotoid(image.uri));
				return HttpUtil.downloadFile(PhotoUtils.getDetailPhoto(image.uri), PhotoUtils.getBasePath(), path, null);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				String local = localFileOf(image);
				if ("200".equals(result) && local != null && !isFinishing()) {
					ImageLoader.getInstance().displayImage(toLoaderUri(local), imageView, options);
				}
			}
		}.startTask();
	}

	/**
	 * Saves the photo shown to the gallery.
	 */
	protected void saveCurrent() {
		if (images.isEmpty()) {
			return;
		}
		// The pager's current item indexes images directly, as the adapter maps positions one to
		// one.
		PreviewImage image = images.get(viewPager.getCurrentItem());
		String local = localFileOf(image);
		if (local == null || !new File(local).isFile()) {
			onToast("图片尚未加载完成");
			return;
		}
		String saved = null;
		try {
			// insertImage copies the file into the gallery and returns the new entry as a string,
			// or null when it fails; an exception is counted as a failure too.
			saved = MediaStore.Images.Media.insertImage(getContentResolver(), local, new File(local).getName(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (saved != null) {
			onToastSuccess("已保存到相册");
		} else {
			onToastErrorMsg("保存失败");
		}
	}

	class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by the ImageView that instantiateItem returned for it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView for each page; destroyItem removes it from the container again.
			ImageView imageView = new ImageView(ImagePreviewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			display(images.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
