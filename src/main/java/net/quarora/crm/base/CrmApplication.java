package net.quarora.crm.base;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import net.quarora.crm.util.xwimageloader.cache.CrmImageLoader;
import net.quarora.crm.util.xwimageloader.download.CrmImageDownloader;
import net.quarora.crm.util.xwimageloader.util.FileManager;

/**
 * The application: sets up the app context and the image loader.
 */
public class CrmApplication extends Application {

    private static CrmImageLoader imageLoader;

    @Override
    public void onCreate() {
        // Super must run first so the application is fully created before the context and the
        // loader use it.
        super.onCreate();
        // The context and paths come before the image loader, so the app context is ready by the
        // time the loader runs.
        CrmAppContext.init(this);
        initImageLoader();
    }

    /**
     * universal-image-loader with the app's downloader (thum://, appplugin://, dynamicplugin://)
     * and its disk cache in the image folder of FileManager (the app's cache folder when that
     * one cannot be written).
     */
    private void initImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        // A second init() on an already set up ImageLoader is ignored, so only destroy() lets the
        // new configuration take effect.
        if (loader.isInited()) {
            // a new application gets its own configuration
            loader.destroy();
        }
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new CrmImageDownloader(this))
                .diskCache(new UnlimitedDiskCache(new File(FileManager.getSaveFilePath()),
                        StorageUtils.getCacheDirectory(this)))
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        loader.init(config);
        imageLoader = new CrmImageLoader();
    }

    public static CrmImageLoader getImageLoader() {
        // This is null until onCreate has run.
        return imageLoader;
    }
}
