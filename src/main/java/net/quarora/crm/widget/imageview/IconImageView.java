/*
 * Displays one person's avatar, either loaded through the shared Universal Image Loader instance
 * or set directly as a bitmap, and by default opens a full-screen preview when tapped. setIcon
 * records the URL or local path it was given, and the click listener reads those fields to build
 * the preview intent. setReadOnly swaps that listener for one that ignores taps.
 */
package net.quarora.crm.widget.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.ImagePreviewActivity;

/**
 * 普通头像控件
 */

public class IconImageView extends ImageView {
    /**
     * Set only by setIcon(String, Bitmap); when non-empty it takes precedence over url in the
     * preview and marks the preview as local.
     */
    private String localPath;
    private String url;
    private ImageLoader imageLoader;
    View.OnClickListener iconDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            List<String> uris;
            uris = new ArrayList<String>();
            boolean isLocal = false;
            if (!TextUtils.isEmpty(localPath)) {
                uris.add(localPath);
                isLocal = true;
            } else if (!TextUtils.isEmpty(url)) {
                uris.add(url);
            }
            Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
            intent.putExtra("uris", uris.toArray(new String[uris.size()]));
            intent.putExtra("isLocal", isLocal);
            intent.putExtra("defaultPosition", 0);
            intent.putExtra("saveAble", true);
            intent.putExtra("fullscreen", true);
            // The intent is built first but started only when a path or URL was found, so an
            // avatar with neither ignores the tap.
            if (uris.size() == 0) return;
            getContext().startActivity(intent);
        }
    };

    /**
     * The default contact picture stands in while loading, for a null or empty URI, and on
     * failure; RGB_565 uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.img_contact_default)
            .showImageForEmptyUri(R.drawable.img_contact_default)
            .showImageOnFail(R.drawable.img_contact_default)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisc(true)
            .displayer(new RoundedBitmapDisplayer(5))
            .build();

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setReadOnly(false);
    }

    /**
     * An empty listener rather than none keeps the view clickable, so taps are consumed without
     * opening the preview.
     */
    public void setReadOnly(boolean isReadOnly) {
        if (isReadOnly) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            setOnClickListener(iconDetailClickListener);
        }
    }

    /**
     * Chooses a route by prefix: "headimg" loads with the rounded options, "content" loads with
     * the loader's defaults, and anything else, including null, is first wrapped in the THUM
     * scheme. The raw URL is stored after the request, so the preview uses it rather than the
     * wrapped form.
     */
    public void setIcon(String url) {
        imageLoader = ImageLoader.getInstance();
        if (!TextUtils.isEmpty(url) && url.startsWith("headimg")) {
            imageLoader.displayImage(url, this, options);
        } else if (!TextUtils.isEmpty(url) && url.startsWith("content")) {
            imageLoader.displayImage(url, this);
        } else {
            imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(url), this, options);
        }
        this.url = url;
    }

    /**
     * Leaves url and localPath unchanged, so a later tap previews whatever an earlier call
     * recorded.
     */
    public void setIcon(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setIcon(String localPath, Bitmap bitmap) {
        this.localPath = localPath;
        setImageBitmap(bitmap);
    }

    /**
     * Records the URL for the preview without loading any picture.
     */
    public void setIconUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return this.url;
    }

    public String getLocalPath() {
        return localPath;
    }

}
