/*
 * Keeps one row per downloadable file: server metadata in the xw fields, a local path, byte
 * counts, a state code and start and finish times. Rows are read back by download state, either
 * through hand-built SQL whose cursor rows fill fresh beans, or through the inherited findList,
 * findOne and findById. progress is not a column. The Map overload of setAnnotationField derives
 * it, and getProgress computes it from doneLength and length when it is still 0. getXwsize turns
 * the stored byte count into a display string such as "1.5KB".
 */
package net.quarora.crm.data.dalex;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class DownloadBeanDALEx extends SqliteBaseDALEx {

	// 下载状态
	public static final int STATE_DOWNLOAD_NOTSTART = 0;
	/**
	 * downloadstate holds one of these five codes; countLiveTasks counts every row whose state is
	 * neither DONE nor NOTSTART.
	 */
	public static final int STATE_DOWNLOAD_ING = 1;
	public static final int STATE_DOWNLOAD_PAUSE = 2;
	public static final int STATE_DOWNLOAD_DONE = 3;
	public static final int STATE_DOWNLOAD_ERROR = 4;

	/**
	 * Primary key, also used as the file name in getAbsolutePath.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String beanId;// 文件id
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String path; // 路径
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwname;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwurl;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwextension;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwuploadtime;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwuploader;
	/**
	 * Stored as text but read back with Long.valueOf, so getXwsize throws NumberFormatException
	 * when this is null or not a number.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsize;// 单位b
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwuploadname;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwdownloadcount;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwfolderid;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int deletedInServer = 0;

	// 下载相关
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private long doneLength;// 已完成数
	/**
	 * doneLength and length are longs declared with the INT column type; progress is doneLength *
	 * 100 / length.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private long length;// 总大小
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int downloadstate;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String startTime;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String finishTime;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String ETag;

	private int progress;

	public static DownloadBeanDALEx get() {
		return SqliteDao.getDao(DownloadBeanDALEx.class);
	}

	/**
	 * Looks up by the primary key beanId and casts the inherited result to this class.
	 */
	public DownloadBeanDALEx queryById(String beanId) {
		return (DownloadBeanDALEx) findById(beanId);
	}

	/**
	 * The documents of a business are rows of BizDocumentDALEx's table, which holds xwbusinessid.
	 */
	public List<BizDocumentDALEx> queryAllEntityDoc(String bizId) {
		// Reads nothing from this table; it passes the business id straight to BizDocumentDALEx.
		return BizDocumentDALEx.get().queryAllEntityDoc(bizId);
	}

	/**
	 * Joins the states into an IN list, so {1, 2} gives "downloadstate in(1,2)". An orderType of 0
	 * sorts by state, then start time; any other value sorts by finish time, newest first. Returns
	 * an empty list if the table is missing or anything throws, since the exception is only
	 * printed.
	 */
	public List<DownloadBeanDALEx> queryFilesByStates(Integer[] states, int orderType) {
		List<DownloadBeanDALEx> liststate = new ArrayList<DownloadBeanDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			// Without this check, a query before the table exists would fail; the list simply
			// stays empty.
			if (db.isTableExits(TABLE_NAME)) {
				String orderTypeStr;
				if (orderType == 0) {// 开始下载时间
					orderTypeStr = "downloadstate, startTime";
				} else {// 完成时间
					orderTypeStr = "finishTime desc";
				}
				StringBuffer sqlbuffer = new StringBuffer();
				sqlbuffer.append("select * from ").append(TABLE_NAME).append(" where downloadstate").append(" in(" + TextUtils.join(",", states) + ")").append(" order by ")
						.append(orderTypeStr);
				String sql = sqlbuffer.toString();
				cursor = db.find(sql, null);
				while (cursor != null && cursor.moveToNext()) {
					DownloadBeanDALEx bean = new DownloadBeanDALEx();
					// Each row fills a new bean through the Cursor overload. getProgress still
					// yields a percentage if progress is left at 0 here.
					bean.setAnnotationField(cursor);
					liststate.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when reading a row throws.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return liststate;
	}

	/**
	 * No ordering and no bind arguments: {1, 3} becomes "where downloadstate=1 or
	 * downloadstate=3", and findList does the reading.
	 */
	public List<DownloadBeanDALEx> queryFilesByStates(int[] states) {
		String[] args = new String[states.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = "downloadstate=" + states[i];
		}
		String sql = "select * from " + TABLE_NAME + "  where " + TextUtils.join(" or ", args);// or
		return findList(sql, new String[0]);
	}

	/**
	 * Takes a single state and inner-joins the FileDALEx table, so only rows with a matching file
	 * row come back. Ordering follows the same orderType rule as the array overload.
	 */
	public List<DownloadBeanDALEx> queryFilesByState(int state, int orderType) {
		List<DownloadBeanDALEx> liststate = new ArrayList<DownloadBeanDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String orderTypeStr;
				if (orderType == 0) {// 开始下载时间
					orderTypeStr = "startTime";
				} else {// 完成时间
					orderTypeStr = "finishTime desc";
				}
				StringBuffer sqlbuffer = new StringBuffer();
				sqlbuffer.append("select * from ").append(TABLE_NAME).append(" a inner join ").append(FileDALEx.get().getTableName()).append(" b on a.").append("fileId")
						.append("= b.").append("fileid").append(" where ").append("downloadstate").append("=").append(state).append(" order by ").append(orderTypeStr);
				String sql = sqlbuffer.toString();
				cursor = db.find(sql, null);
				while (cursor != null && cursor.moveToNext()) {
					DownloadBeanDALEx bean = new DownloadBeanDALEx();
					bean.setAnnotationField(cursor);
					liststate.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return liststate;
	}

	/**
	 * progress is computed after super fills doneLength and length, so the call order matters.
	 */
	@Override
	public void setAnnotationField(Map<String, String> contentValues) {
		super.setAnnotationField(contentValues);
		// Percent done, using integer division. For example, 512 of 2048 bytes gives 25. A length
		// of 0 gives 0.
		this.progress = this.doneLength == 0 || this.length == 0 ? 0 : (int) (this.doneLength * 100 / this.length);
	}

	/**
	 * 把文件大小由长整型数转换为字符串
	 */
	public String getXwsize() {
		String size;
		Long sz = Long.valueOf(xwsize);
		long szTmp = 0;
		String szUnit = "";
		// The value is scaled by 100 and truncated, which keeps two decimals. For example, 1536 is
		// above 1024, giving 153600 / 1024 = 150 and then "1.5KB". 3145728 gives 300, which
		// becomes "3.0" and then "3MB". Exactly 1024 is not above 1024, so it shows as "1024B".
		if (sz > 1024 * 1024) {// 1M以上显示M为单位 保留小数点后两位
			szUnit = "MB";
			szTmp = sz * 100 / 1024 / 1024;
		} else if (sz > 1024) {
			szUnit = "KB";
			szTmp = sz * 100 / 1024;
		} else {
			szUnit = "B";
			szTmp = sz * 100;
		}
		size = String.valueOf(szTmp / 100.0);
		// Drops a trailing ".0" so whole numbers show without decimals.
		if (size.endsWith(".0")) {
			size = size.substring(0, size.length() - 2);
		}
		size += szUnit;
		return size;
	}

	/**
	 * Counts rows in the downloading, paused or error state. It returns 0 when the table is
	 * missing or the query fails.
	 */
	public int countLiveTasks() {
		int result = 0;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = String.format("select count(*) from %s where downloadstate <> %s and downloadstate <> %s", TABLE_NAME, STATE_DOWNLOAD_DONE, STATE_DOWNLOAD_NOTSTART);
				cursor = db.find(sql, new String[0]);
				if (cursor != null && cursor.moveToNext()) {
					// The count column is found by its literal name "count(*)" as SQLite reports
					// it.
					result = cursor.getInt(cursor.getColumnIndex("count(*)"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	public DownloadBeanDALEx queryByDownloadInfo(String name, String path) {
		FileDALEx file = new FileDALEx();
		// name and path go in as bound parameters, and findOne returns a single match.
		String sql = "select * from " + TABLE_NAME + "  where xwname =?  and path=?";
		String[] args = { name, path };
		return (DownloadBeanDALEx) findOne(sql, args);
	}

	/**
	 * Only sets the flag on this object; nothing here writes it to the table.
	 */
	public void markDelete() {
		deletedInServer = 1;
	}

	public String getXwname() {
		return xwname;
	}

	public void setXwname(String xwname) {
		this.xwname = xwname;
	}

	public String getXwurl() {
		return xwurl;
	}

	public void setXwurl(String xwurl) {
		this.xwurl = xwurl;
	}

	public String getXwextension() {
		return xwextension;
	}

	public void setXwextension(String xwextension) {
		this.xwextension = xwextension;
	}

	public String getXwuploadtime() {
		return xwuploadtime;
	}

	public void setXwuploadtime(String xwuploadtime) {
		this.xwuploadtime = xwuploadtime;
	}

	public int getXwuploader() {
		return xwuploader;
	}

	public void setXwuploader(int xwuploader) {
		this.xwuploader = xwuploader;
	}

	public void setXwsize(String xwsize) {
		this.xwsize = xwsize;
	}

	public String getXwuploadname() {
		return xwuploadname;
	}

	public void setXwuploadname(String xwuploadname) {
		this.xwuploadname = xwuploadname;
	}

	public int getXwdownloadcount() {
		return xwdownloadcount;
	}

	public void setXwdownloadcount(int xwdownloadcount) {
		this.xwdownloadcount = xwdownloadcount;
	}

	public String getXwfolderid() {
		return xwfolderid;
	}

	public void setXwfolderid(String xwfolderid) {
		this.xwfolderid = xwfolderid;
	}

	public int getDeletedInServer() {
		return deletedInServer;
	}

	public void setDeletedInServer(int deletedInServer) {
		this.deletedInServer = deletedInServer;
	}

	public long getDoneLength() {
		return doneLength;
	}

	public void setDoneLength(long doneLength) {
		this.doneLength = doneLength;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public int getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(int downloadstate) {
		this.downloadstate = downloadstate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getETag() {
		return ETag;
	}

	public void setETag(String eTag) {
		ETag = eTag;
	}

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getProgress() {
		// A stored progress above 0 wins. Otherwise, for example, 300 of 1200 bytes gives 25, and
		// a length of 0 gives 0.
		return progress > 0 ? progress : this.length == 0 ? 0 : (int) (this.doneLength * 100 / this.length);
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getAbsolutePath() {
		// No dot is inserted before the extension, so xwextension supplies any separator; for
		// example "dir" + "/" + "abc" + ".pdf".
		return this.path + "/" + this.beanId + this.xwextension;
	}
}
