/*
 * Registers local files for upload and looks them back up by id or by full file name.
 * createFileDALEx builds a record from a path, working out extension, file name, content type,
 * length and MD5 before saving it, and save stores any later change. Upload progress is kept
 * twice: as a List for callers and as a comma separated column; setUploadchunks writes both, and
 * loading a row rebuilds the list from the column.
 */
package net.quarora.crm.data.dalex;

import android.database.Cursor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * 本地文件记录（图片、语音、附件）：上传前登记，上传时记录分块进度和服务器返回的地址。
 * 文件id即不带扩展名的文件名，filename 为 文件id.扩展名
 */
public class FileDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	/**
	 * Column names used in the lookups of queryOne; UPLOADCHUNKS names the column that holds
	 * uploadchunksValue.
	 */
	public static final String FILEID = "fileid";
	public static final String FILENAME = "filename";
	private static final String UPLOADCHUNKS = "uploadchunks";

	/** 上传时每块的字节数 */
	public static final int CHUNKSIZE = 30720;

	/** 文件id */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String fileid;

	/** 本地路径 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String path;

	/** 服务器地址，上传完成后才有 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String url;

	/** 文件名：文件id.扩展名 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String filename;

	/** 扩展名，例如 jpg */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String fileType;

	/** 文件字节数 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private long length;

	/**
	 * Lowercase hex digest of the file contents, set by createFileDALEx; it stays null when the
	 * file is missing or cannot be read.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String md5;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String contenttype;

	/**
	 * Bytes per chunk; createFileDALEx stores CHUNKSIZE, 30720 = 30 × 1024, so a 100000 byte file
	 * takes 4 chunks (3 full, one of 7840 bytes).
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int chunksize;

	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int chunktotal;

	/** 已上传分块编号，逗号分隔保存 */
	@DatabaseField(fieldName = UPLOADCHUNKS, Type = DatabaseField.FieldType.VARCHAR)
	private String uploadchunksValue;

	/** 下载状态，3为已下载 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int downloadstate;

	/** 已上传分块编号（服务器返回的 JSON 数组） */
	private List<String> uploadchunks;

	public static FileDALEx get() {
		return SqliteDao.getDao(FileDALEx.class);
	}

	/**
	 * 去掉扩展名，例如"a1b2.amr"得到"a1b2"
	 */
	public static String cropFileName(String name) {
		if (name == null) {
			return null;
		}
		// Only the last path segment is kept. Example: /sdcard/a1b2.amr gives a1b2.amr, then a1b2;
		// a name whose only dot is first, such as .amr, is returned whole because dot must be
		// above 0.
		String crop = new File(name).getName();
		int dot = crop.lastIndexOf('.');
		return dot > 0 ? crop.substring(0, dot) : crop;
	}

	/**
	 * 登记一个本地文件并保存：文件id为name，扩展名取自路径，路径没有扩展名时按文件内容判断。
	 * The record is saved even when the file is not (yet) there; length and md5 then stay empty.
	 */
	public FileDALEx createFileDALEx(String name, String path) {
		FileDALEx dalex = new FileDALEx();
		dalex.setFileid(name);
		dalex.setPath(path);
		dalex.setChunksize(CHUNKSIZE);
		// An empty path gives no File at all, so neither sniffing nor length and MD5 are tried.
		File file = TextUtils.isEmpty(path) ? null : new File(path);
		String type = extension(path);
		// Content sniffing only when the path has no usable extension and the file is there to
		// read.
		if (type == null && file != null && file.exists()) {
			type = sniffType(file);
		}
		if (type != null) {
			dalex.setFileType(type);
			// Example: name a1b2 and path /x/p.JPG give fileType jpg, filename a1b2.jpg and the
			// MIME type guessed for jpg.
			dalex.setFilename(name + "." + type);
			dalex.setContenttype(mimeType(type));
		} else {
			dalex.setFilename(name);
			dalex.setContenttype("application/octet-stream");
		}
		if (file != null && file.exists()) {
			dalex.setLength(file.length());
			dalex.setMd5(md5(file));
		}
		// Saved before returning, so the caller gets an object whose row already exists.
		save(dalex);
		return dalex;
	}

	/**
	 * 保存文件记录：存在则更新，否则插入
	 */
	public void save(FileDALEx dalex) {
		dalex.saveOrUpdate();
	}

	/**
	 * Returns null when the table is missing or no file has this id.
	 */
	public FileDALEx queryById(String fileid) {
		return queryOne(FILEID, fileid);
	}

	/**
	 * @param filename 文件id.扩展名，例如"a1b2.jpg"
	 */
	public FileDALEx queryByFilename(String filename) {
		return queryOne(FILENAME, filename);
	}

	public File getFile(FileDALEx dalex) {
		// A null path becomes an empty one instead of failing in the File constructor.
		return new File(dalex.getPath() == null ? "" : dalex.getPath());
	}

	public boolean isFileExists(FileDALEx dalex) {
		return dalex != null && !TextUtils.isEmpty(dalex.getPath()) && getFile(dalex).exists();
	}

	@Override
	protected void onSetCursorValueComplete(Cursor cursor) {
		// Always leaves a non-null list, empty when the column is null or empty. Example: 0,1,3
		// gives [0, 1, 3] as strings.
		uploadchunks = new ArrayList<String>();
		if (!TextUtils.isEmpty(uploadchunksValue)) {
			for (String chunk : uploadchunksValue.split(",")) {
				uploadchunks.add(chunk);
			}
		}
	}

	/**
	 * Reads only the first matching row; a missing table or any exception gives null, and the
	 * cursor is closed in every case.
	 */
	private FileDALEx queryOne(String column, String value) {
		FileDALEx dalex = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME + " where " + column + "=?", new String[]{value});
				if (cursor != null && cursor.moveToNext()) {
					dalex = new FileDALEx();
					dalex.setAnnotationField(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return dalex;
	}

	private static String extension(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// Requires a dot that is neither first nor last, and lowercases the rest. Example: p.JPG
		// gives jpg; .jpg and p. give null.
		return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase() : null;
	}

	/**
	 * The extension of an image file named without one, from its first bytes; null for others.
	 */
	private static String sniffType(File file) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			// guessContentTypeFromStream returns null for streams without mark support, hence the
			// BufferedInputStream; it reads a few header bytes and resets.
			String mime = URLConnection.guessContentTypeFromStream(in);
			// Only these four image types map to an extension; any other or unknown content gives
			// null.
			if ("image/jpeg".equals(mime)) {
				return "jpg";
			} else if ("image/png".equals(mime)) {
				return "png";
			} else if ("image/gif".equals(mime)) {
				return "gif";
			} else if ("image/bmp".equals(mime)) {
				return "bmp";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private static String mimeType(String type) {
		// The JDK name table is tried first, with a placeholder base name; Android's MimeTypeMap
		// covers extensions it lacks.
		String mime = URLConnection.guessContentTypeFromName("file." + type);
		if (mime == null) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
		}
		return mime == null ? "application/octet-stream" : mime;
	}

	private static String md5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// b & 0xff stops negative bytes sign-extending, so each byte gives exactly two hex
				// digits and the 16-byte digest 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

/********************************GETTER AND SETTER***************************************/
	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public int getChunksize() {
		return chunksize;
	}

	public void setChunksize(int chunksize) {
		this.chunksize = chunksize;
	}

	public int getChunktotal() {
		return chunktotal;
	}

	public void setChunktotal(int chunktotal) {
		this.chunktotal = chunktotal;
	}

	public List<String> getUploadchunks() {
		// Created on demand so callers always get a list; adding to it does not change
		// uploadchunksValue, so pass it to setUploadchunks before saving.
		if (uploadchunks == null) {
			uploadchunks = new ArrayList<String>();
		}
		return uploadchunks;
	}

	/**
	 * Also keeps the comma separated column value, so the list is saved with the row.
	 */
	public void setUploadchunks(List<String> uploadchunks) {
		this.uploadchunks = uploadchunks;
		// Example: [0, 2] is stored as 0,2; null clears the column.
		this.uploadchunksValue = uploadchunks == null ? null : TextUtils.join(",", uploadchunks);
	}

	public int getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(int downloadstate) {
		this.downloadstate = downloadstate;
	}
}
