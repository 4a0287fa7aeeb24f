package net.quarora.crm.util.xwimageloader.download;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

/**
 * The image loader's downloader for the app's own image schemes; the others (http, file, ...) go
 * as universal-image-loader serves them.
 * <ul>
 * <li>thum://id — the thumbnail of a file on the server (a head, a photo of a record). A photo
 * already on the device (an absolute path, or the photo cache of PhotoUtils) is read from there;
 * otherwise the server's thumbnail is read, and the loader keeps it in its disk cache.</li>
 * <li>appplugin://id, dynamicplugin://id — the logo of an app plugin and of a plugin tab. Logos
 * are kept in the photo cache, where the plugin pages find their photos, and downloaded there
 * the first time.</li>
 * </ul>
 */
public class CrmImageDownloader extends BaseImageDownloader {

    /** 缩略图最长边 */
    private static final int THUM_SIZE = 200;

    public CrmImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        // Only schemes that BaseImageDownloader does not serve itself arrive here. Any scheme
        // other than the app's three goes back to super.
        switch (Scheme.ofUri(imageUri)) {
            case THUM:
                // crop removes the scheme prefix and leaves the bare id.
                return getThumStream(Scheme.THUM.crop(imageUri), extra);
            case APPPLUGIN:
                return getPluginLogoStream(Scheme.APPPLUGIN.crop(imageUri), extra);
            case DYNAMICPLUGIN:
                return getPluginLogoStream(Scheme.DYNAMICPLUGIN.crop(imageUri), extra);
            default:
                return super.getStreamFromOtherSource(imageUri, extra);
        }
    }

    private InputStream getThumStream(String id, Object extra) throws IOException {
        // An empty or "null" id fails with FileNotFoundException before any file or network
        // access. The view then keeps the image it already shows.
        checkId(id);
        // A file already on the device is used before the server, so a photo just taken or already
        // fetched shows without a request.
        File local = findLocal(id);
        if (local != null) {
            return getStreamFromFile(Scheme.FILE.wrap(local.getAbsolutePath()), extra);
        }
        // The server is asked for a thumbnail whose longest side is THUM_SIZE (200) pixels.
        return getStreamFromServer(PhotoUtils.getThumPhoto(id, THUM_SIZE));
    }

    private InputStream getPluginLogoStream(String id, Object extra) throws IOException {
        checkId(id);
        File local = findLocal(id);
        if (local == null) {
            // The logo is downloaded to the same cache path that findLocal checks, so later loads
            // read it from there.
            String path = PhotoUtils.getPhotoPath(PhotoUtils.cropPhotoid(id));
            String result = HttpUtil.downloadFile(PhotoUtils.getDetailPhoto(id), PhotoUtils.getBasePath(), path, null);
            // Only the result "200" counts as a download. Any other result fails the load, and the
            // message carries that result.
            if (!"200".equals(result)) {
                throw new IOException("plugin logo " + id + " not downloaded: " + result);
            }
            local = new File(path);
        }
        return getStreamFromFile(Scheme.FILE.wrap(local.getAbsolutePath()), extra);
    }

    /**
     * An id without an image (an empty field; "null" when a null field was wrapped).
     */
    private static void checkId(String id) throws FileNotFoundException {
        // The comparison is exact: "NULL" or " null" passes as an id.
        if (TextUtils.isEmpty(id) || "null".equals(id)) {
            throw new FileNotFoundException("no image id");
        }
    }

    /**
     * The image on the device: the id itself when it is the absolute path of a file, else the
     * photo cache's file of the id; null when neither exists.
     */
    private static File findLocal(String id) {
        File file = new File(id);
        // isAbsolute keeps a bare id from being read as a path relative to the working directory.
        // isFile rejects directories and missing files.
        if (file.isAbsolute() && file.isFile()) {
            return file;
        }
        File cached = new File(PhotoUtils.getPhotoPath(PhotoUtils.cropPhotoid(id)));
        return cached.isFile() ? cached : null;
    }

    /**
     * Reads the image from the server with the app's connection (session headers).
     */
    private InputStream getStreamFromServer(String url) throws IOException {
        HttpURLConnection conn = HttpUtil.getHttpConnection(url);
        int code = conn.getResponseCode();
        // On any status other than 200, the connection is closed at once and the load fails, so an
        // error body is never decoded as an image.
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("image " + url + " answered " + code);
        }
        // The length lets the loader report progress. getContentLength is -1 when the server sends
        // no length.
        return new ContentLengthInputStream(new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE),
                conn.getContentLength());
    }
}
