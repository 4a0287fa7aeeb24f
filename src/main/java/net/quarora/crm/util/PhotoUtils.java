package net.quarora.crm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.FileDALEx;

/**
 * 图片工具：服务器图片地址、本地图片缓存、压缩、缩放、圆角
 * A file on the server is fetched with GET Api.SERVER + "filedownload?fileid=<id>[&size=<n>]"
 * (beside "filequery" and "fileupload"), where size is the longest side in pixels wanted for an
 * image (the original when absent; other files ignore it). An id that already is an http(s)
 * address is used as it is.
 */
public class PhotoUtils {

	/** 压缩上传的图片最长边 */
	private static final int COMPRESS_MAX_SIDE = 1280;
	private static final int COMPRESS_QUALITY = 80;

	/* ---------------- 服务器地址 ---------------- */

	public static String getDetailPhoto(String id) {
		return getDownloadUrl(id, 0);
	}

	public static String getDetailPhoto(String id, int size) {
		return getDownloadUrl(id, size);
	}

	public static String getThumPhoto(String id, int size) {
		return getDownloadUrl(id, size);
	}

	private static String getDownloadUrl(String id, int size) {
		if (id == null) {
			id = "";
		}
		if (id.startsWith("http://") || id.startsWith("https://")) {
			return id;
		}
		String url;
		try {
			url = CrmAppContext.Api.SERVER + "filedownload?fileid=" + URLEncoder.encode(id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return size > 0 ? url + "&size=" + size : url;
	}

	/* ---------------- 本地路径 ---------------- */

	/**
	 * 图片缓存文件夹
	 */
	public static String getBasePath() {
		return CrmAppContext.PATH + "/photo";
	}

	/**
	 * 图片id对应的本地缓存文件
	 */
	public static String getPhotoPath(String photoid) {
		return getBasePath() + "/" + photoid;
	}

	/**
	 * 去掉扩展名，例如"a1b2.jpg"得到"a1b2"
	 */
	public static String cropPhotoid(String photoName) {
		if (photoName == null) {
			return null;
		}
		int dot = photoName.lastIndexOf('.');
		return dot > 0 ? photoName.substring(0, dot) : photoName;
	}

	/**
	 * 去掉"file://"前缀
	 */
	public static String cropPhotoPath(String path) {
		if (path != null && path.startsWith("file://")) {
			return path.substring("file://".length());
		}
		return path;
	}

	/* ---------------- 读写与压缩 ---------------- */

	public static boolean saveBitmap2file(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path, 90);
	}

	private static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 压缩图片（最长边1280，JPEG质量80），保存为name的本地图片并登记文件记录
	 */
	public static FileDALEx makeCompressFile(String uri, String name) throws IOException {
		return makeCompressFile(uri, name, COMPRESS_QUALITY);
	}

	/**
	 * uri may be a path, a "file://" or a "content://" address. Throws when the image cannot be
	 * read or saved.
	 */
	public static FileDALEx makeCompressFile(String uri, String name, int quality) throws IOException {
		Bitmap bitmap = decodeUriAsBitmap(uri, COMPRESS_MAX_SIDE);
		if (bitmap == null) {
			throw new IOException("cannot read image " + uri);
		}
		String path = getPhotoPath(name);
		boolean saved = saveBitmap(bitmap, path, quality);
		bitmap.recycle();
		if (!saved) {
			throw new IOException("cannot save image " + path);
		}
		return FileDALEx.get().createFileDALEx(name, path);
	}

	/**
	 * 按最长边size读出缩略图，round为true时再切圆角；读不到时返回null
	 */
	public static Bitmap decodeUriAsBitmapListThum(String uri, int size, boolean round) {
		try {
			Bitmap bitmap = decodeUriAsBitmap(uri, size);
			if (bitmap != null && round) {
				bitmap = getRoundedCornerBitmap(bitmap);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static InputStream open(String uri) throws IOException {
		if (uri.startsWith("content://") || uri.startsWith("android.resource://")) {
			Context context = CrmAppContext.getContext();
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
			if (in == null) {
				throw new IOException("cannot open " + uri);
			}
			return in;
		}
		return new FileInputStream(cropPhotoPath(uri));
	}

	/**
	 * Reads the image scaled so that its longest side is at most maxSide.
	 */
	private static Bitmap decodeUriAsBitmap(String uri, int maxSide) throws IOException {
		if (uri == null) {
			throw new IOException("no image");
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = open(uri);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			in.close();
		}
		int longest = Math.max(bounds.outWidth, bounds.outHeight);
		if (longest <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (longest / (options.inSampleSize * 2) >= maxSide) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap;
		in = open(uri);
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			return null;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > maxSide) {
			Bitmap scaled = bigNoRecycle(bitmap, (float) maxSide / side);
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}

	/* ---------------- 缩放与圆角 ---------------- */

	/**
	 * 按比例缩放，原图不回收
	 */
	public static Bitmap bigNoRecycle(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 圆角图片（圆角半径为短边的1/10）
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		float radius = Math.min(w, h) / 10f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
