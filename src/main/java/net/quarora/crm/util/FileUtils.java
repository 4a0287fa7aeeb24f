/*
 * Static file helpers for attachments and assets: recursive delete, free-space checks, UTF-8 text
 * read and write, recursive copy of asset folders, local paths for cached attachments, view
 * intents built through FileProvider with a MIME type guessed from the extension, and the chunk
 * count for uploads in pieces of CHUNK_SIZE bytes. Most I/O errors are printed and turned into
 * null, false or an early return rather than thrown, and the shared close helper swallows close
 * failures.
 */
package net.quarora.crm.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import net.quarora.crm.base.CrmAppContext;

/**
 * 文件工具：读写、资源复制、存储空间、打开文件
 * Files are opened through the FileProvider whose authority is "<package>.fileprovider"
 * (res/xml/file_paths.xml).
 */
public class FileUtils {

	/** 上传分块大小，与FileService一致 */
	public static final int CHUNK_SIZE = 30720;

	/** 拍照、下载前要求的最小剩余空间 */
	private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

	/**
	 * 删除文件或整个文件夹
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first because File.delete fails on a folder that is not empty;
		// listFiles is null when the folder cannot be listed.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean checkSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡剩余空间是否足够（至少10M）
	 */
	public static boolean hasEnoughMemory() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// getAvailableBytes counts the space an app may use, compared with MIN_FREE_BYTES, 10
			// MiB or 10485760 bytes; any failure, such as missing external storage, counts as not
			// enough.
			return stat.getAvailableBytes() >= MIN_FREE_BYTES;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void tipUnEnoughMemory(Context context) {
		Toast.makeText(context, "SD卡不可用或存储空间不足", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 写文本文件（UTF-8），覆盖原有内容
	 */
	public static void writeFile(String content, String path) {
		File file = new File(path);
		// Missing parent folders are created first, since FileOutputStream fails when the folder
		// is absent; an existing file is truncated.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 读文本文件（UTF-8）；读不到时返回null
	 */
	public static String readFromFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// Any IOException, a missing file included, ends in null.
			return readInputStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 读完流的全部内容（UTF-8）并关闭它；读错时返回null
	 */
	public static String readInputStream(InputStream in) throws FileNotFoundException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream; all bytes are gathered before decoding, so
			// a multi-byte UTF-8 character split between two reads stays whole.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 读assets中的文本文件；读不到时返回null
	 */
	public static String readFromAsset(Context context, String name) {
		try {
			// open throws for a missing asset, which ends in null below.
			return readInputStream(context.getAssets().open(name));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把assets中的文件夹内容（含子文件夹）复制到destDir下
	 */
	public static void CopyAssets(Context context, String assetDir, String destDir) {
		AssetManager assets = context.getAssets();
		try {
			String[] names = assets.list(assetDir);
			File dest = new File(destDir);
			if (!dest.exists()) {
				dest.mkdirs();
			}
			// AssetManager.list gives a folder's entries and an empty array for a file.
			if (names == null) {
				return;
			}
			for (String name : names) {
				// An empty assetDir means the asset root, so names are used without a leading
				// slash.
				String assetPath = assetDir.length() == 0 ? name : assetDir + "/" + name;
				String[] children = assets.list(assetPath);
				// Entries with children are treated as folders and copied recursively into a
				// subfolder of the same name; the rest are copied as files.
				if (children != null && children.length > 0) {
					CopyAssets(context, assetPath, new File(dest, name).getPath());
				} else {
					copyAsset(assets, assetPath, new File(dest, name));
				}
			}
		} catch (IOException e) {
			// An IOException ends the whole copy at that entry, while entries copied before it
			// stay.
			e.printStackTrace();
		}
	}

	private static void copyAsset(AssetManager assets, String assetPath, File target) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assets.open(assetPath);
			// An existing target file is overwritten.
			out = new FileOutputStream(target);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// Both streams are closed even when the copy fails, and the exception still reaches
			// CopyAssets.
			close(in);
			close(out);
		}
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 附件缓存文件夹
	 */
	public static String getBasePath() {
		return CrmAppContext.PATH + "/file";
	}

	/**
	 * 附件的本地路径：缓存文件夹下取名字的最后一段，例如"a/b/c.doc"得到".../file/c.doc"
	 */
	public static String getFilePath(String name) {
		String fileName = name;
		// Only '/' is taken as a separator, e.g. "a/b/c.doc" keeps "c.doc".
		int slash = fileName.lastIndexOf('/');
		if (slash >= 0) {
			fileName = fileName.substring(slash + 1);
		}
		return getBasePath() + "/" + fileName;
	}

	/**
	 * 用其它应用打开本地文件；文件不存在时返回null
	 */
	public static Intent createFileIntent(Context context, String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		// The authority must match the provider declared for the app, otherwise getUriForFile
		// throws IllegalArgumentException, as it also does for a file outside the configured
		// paths.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, getMimeType(path));
		// The app that handles the intent gets read access to this content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	public static Intent openFile(String path) {
		return createFileIntent(CrmAppContext.getContext(), path);
	}

	private static String getMimeType(String path) {
		// The name is URI-encoded so spaces do not stop getFileExtensionFromUrl; if that finds
		// nothing, the text after the last dot is used. Example: "report v2.PDF" yields "PDF",
		// lower-cased to "pdf" for the lookup.
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(new File(path).getName()));
		if (ext == null || ext.length() == 0) {
			int dot = path.lastIndexOf('.');
			ext = dot >= 0 ? path.substring(dot + 1) : "";
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		return mime == null ? "*/*" : mime;
	}

	/**
	 * 文件按30720字节分块上传的块数；空文件或不存在为0
	 */
	public static int getFileChunkTotal(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		// Ceiling division in long arithmetic: 30720 bytes gives 1 chunk, 30721 gives 2, and an
		// empty file 0.
		return (int) ((file.length() + CHUNK_SIZE - 1) / CHUNK_SIZE);
	}

	/**
	 * Close failures are printed, never thrown, so closing in a finally block cannot hide the
	 * exception that got there first.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
