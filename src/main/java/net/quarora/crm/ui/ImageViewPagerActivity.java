package net.quarora.crm.ui;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.widget.ImageUri;
import net.quarora.crm.widget.ImageUriParams;

/**
 * The photo viewer as the dynamic lists open it: the photos come as "ImageUriParams", each shown
 * from its local file when it has one, else from the server ("defaultPosition" as in
 * ImagePreviewActivity).
 */
public class ImageViewPagerActivity extends ImagePreviewActivity {

	@Override
	protected List<PreviewImage> loadImages() {
		List<PreviewImage> list = new ArrayList<PreviewImage>();
		ImageUriParams params = (ImageUriParams) getIntent().getSerializableExtra("ImageUriParams");
		if (params != null && params.imageUris != null) {
			for (ImageUri uri : params.imageUris) {
				// Null and empty entries are skipped.
				if (uri == null || uri.isEmpty()) {
					continue;
				}
				// An existing local file comes first, then the uploaded copy on the server.
				// Failing both, the local path is tried anyway, and the failure image shows if it
				// cannot load.
				if (!TextUtils.isEmpty(uri.uri) && new File(uri.uri).isFile()) {
					list.add(new PreviewImage(uri.uri, true));
				} else if (!TextUtils.isEmpty(uri.uploadUrl)) {
					list.add(new PreviewImage(uri.uploadUrl, false));
				} else {
					list.add(new PreviewImage(uri.uri, true));
				}
			}
		}
		return list;
	}
}
