package net.quarora.crm.util.xwimageloader.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * The app's image loader (CrmApplication.getImageLoader()), on universal-image-loader as
 * CrmApplication sets it up.
 */
public class CrmImageLoader {

    private final DisplayImageOptions thumOptions;

    public CrmImageLoader() {
        // RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha. Thumbnails are
        // kept in memory and on disk, so a list scrolled back shows them without fetching them
        // again.
        thumOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Shows the thumbnail of a server image (the thum:// scheme) in the view. The view keeps what
     * it shows (the default head the caller set) while loading, for an empty url and when loading
     * fails.
     */
    public void DisplaySecurityThum(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.THUM.wrap(url), imageView, thumOptions);
    }
}
