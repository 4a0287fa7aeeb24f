/*
 * Stores document records attached to a business id in an SQLite table, with columns defined by
 * the annotated fields, and queries that table. queryAllEntityDoc lists the documents of one
 * business id that are not flagged deleted, sorted by xwuploadtime descending. The two
 * download-state queries inner-join this table with the file table on fileId and load each joined
 * row into a new instance through setAnnotationField. updateCustomer moves every document from one
 * business id to another inside a transaction, and getUnitedSize formats the stored size string
 * for display.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.DatabaseField.FieldType;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class BizDocumentDALEx extends SqliteBaseDALEx {
	
    /**
     * Returns the instance that SqliteDao.getDao produces for this class, which supplies
     * TABLE_NAME and the database used by the queries below.
     */
    public static BizDocumentDALEx get(){
    	return SqliteDao.getDao(BizDocumentDALEx.class);
		} 
	
	/**
	 * Rows with deletedInServer set to 1 (see markDelete) are left out. A null bizid is appended
	 * as the text null, so the query then compares against the literal string 'null'.
	 */
	public List<BizDocumentDALEx> queryAllEntityDoc(String bizid) {
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select * from ").append(TABLE_NAME).append(" where ");
		// escape single quotes so the id cannot break out of the SQL literal
		sqlBuffer.append("xwbusinessid = '").append(bizid == null ? null : bizid.replace("'", "''")).append("' and deletedInServer = 0 order by xwuploadtime desc");
		String sql = sqlBuffer.toString();
		// The id is already inlined in the SQL, so no bind arguments are passed.
		List<BizDocumentDALEx> list = this.findList(sql, new String[0]);
		return list;
	}
	
	/**
	 * The states are joined with commas, so {1, 3} becomes "in(1,3)". Any exception, including one
	 * from a null array, is caught and printed, and the rows collected so far are returned.
	 */
	public List<BizDocumentDALEx> queryFilesByStates(Integer[] downloadState, int orderType) {
		List<BizDocumentDALEx> list = new ArrayList<BizDocumentDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			// If the table does not exist yet, the method returns an empty list instead of
			// querying.
			if (db.isTableExits(TABLE_NAME)) {
				String order = "startTime";
				// An orderType of 0 sorts by startTime ascending, and any other value sorts by
				// finishTime descending.
				if (orderType == 0) order = "startTime";
				else order = "finishTime desc";
				StringBuffer sqlBuffer = new StringBuffer();
				sqlBuffer.append("select * from ").append(TABLE_NAME).append(" a inner join ").append(FileDALEx.get().getTableName())
						.append(" b on a.").append("fileId").append("= b.").append("fileid");
				sqlBuffer.append(" where ").append("downloadstate").append(" in(").append(TextUtils.join(",", downloadState)).append(")");
				sqlBuffer.append(" order by ").append(order);
				String sql = sqlBuffer.toString();
				cursor = db.find(sql, null);
				// Each row gets its own fresh instance, so no state is shared between the returned
				// elements.
				while (cursor != null && cursor.moveToNext()) {
					BizDocumentDALEx downLoad = new BizDocumentDALEx();
					downLoad.setAnnotationField(cursor);
					list.add(downLoad);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception inside the read
			// loop.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return list;
	}

	/**
	 * This is the single-state form of queryFilesByStates, with the int appended directly as
	 * "downloadstate=<n>".
	 */
	public List<BizDocumentDALEx> queryFilesByState(int downloadState, int orderType) {
		List<BizDocumentDALEx> list = new ArrayList<BizDocumentDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String order = "startTime";
				if (orderType == 0) order = "startTime";
				else order = "finishTime desc";
				StringBuffer sqlBuffer = new StringBuffer();
				sqlBuffer.append("select * from ").append(TABLE_NAME).append(" a inner join ").append(FileDALEx.get().getTableName())
						.append(" b on a.").append("fileId").append("= b.").append("fileid");
				sqlBuffer.append(" where ").append("downloadstate").append("=").append(downloadState);
				sqlBuffer.append(" order by ").append(order);
				String sql = sqlBuffer.toString();
				cursor = db.find(sql, null);
				while (cursor != null && cursor.moveToNext()) {
					BizDocumentDALEx downLoad = new BizDocumentDALEx();
					downLoad.setAnnotationField(cursor);
					list.add(downLoad);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return list;
	}
	
	/**
	 * Re-points every document whose xwbusinessid equals mergCustomerId to mainCustomerId.
	 * Failures are only printed, so the caller is not told whether anything changed.
	 */
	public void updateCustomer(String mainCustomerId, String mergCustomerId) {
		EtionDB etionDB = null;
		try {
			etionDB = getDB();
			etionDB.getConnection().beginTransaction();
			ContentValues values = new ContentValues();
			values.put("xwbusinessid", mainCustomerId);
			etionDB.update(TABLE_NAME, values, "xwbusinessid=?", new String[]{mergCustomerId});
			// This line is reached only if the update did not throw, so endTransaction in finally
			// commits only in that case.
			etionDB.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The transaction is ended here on every path once the DB was obtained; after an
			// exception from the update it is rolled back.
			if( etionDB!=null){
				etionDB.getConnection().endTransaction();
			}
		}
	}
	
    /**
     * Integer division keeps two decimal places and drops the rest. For example, "1536" is over
     * 1024, so s = 153600/1024 = 150, which gives "1.5KB". "2048" gives s = 200, then "2.0", which
     * is trimmed to "2KB". Exactly 1024 stays "1024B". A null or non-numeric xwsize makes
     * Long.valueOf throw.
     */
    public String getUnitedSize() {
		long s = 0;
    	String ret = "";
		Long l = Long.valueOf(xwsize);
		if (l > 1048576) {
			s = (l * 100 / 1024) / 1024;
			ret = "MB";
		} else if (l > 1024) {
			s = (l * 100 / 1024);
			ret = "KB";
		} else {
			s = (l * 100);
			ret = "B";
		}
		String num = String.valueOf(s / 100.0);
		if (num.endsWith(".0")) {
			num = num.substring(0, num.length() - 2);
		}
		return num + ret;
	}
    /**
     * Returns the raw stored size string, unformatted, as opposed to getUnitedSize.
     */
    public String getXwsize() {
		return xwsize;
	}
    
    /**
     * Only this object's field changes here, and the row is unaffected until the object is written
     * back. Once stored, the row no longer appears in queryAllEntityDoc.
     */
    public void markDelete() {
		this.deletedInServer = 1;
	}
    
    /**
     * The code uses 0 for present and 1 for deleted, and queryAllEntityDoc filters on 0.
     */
    @DatabaseField(Type = FieldType.INT)
    private int deletedInServer = 0;
    /**
     * This is the primary key column of the table.
     */
    @DatabaseField(Type = FieldType.VARCHAR,primaryKey = true)
	private String xwdocumentid;//主键
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwtitle;//标题
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwurl;//文件地址
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwextension;//格式
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwuploadtime;//上传时间
	@DatabaseField(Type = FieldType.INT)
	private int xwuploader;//上传者id
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwsize;//文件大小
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwuploadname;//上传人名字
	@DatabaseField(Type = FieldType.INT)
	private int xwdownloadcount;//下载次数
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwfolderid;//文件夹id
	@DatabaseField(Type = FieldType.INT)
	private int xwfiletype;//文件类型
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwbusinessid;//业务id
	/**
	 * The download-state queries join on this column against the file table's fileid column.
	 */
	@DatabaseField(Type = FieldType.VARCHAR)
	private String fileId;//文件Id
	
	public String getXwdocumentid() {
		return xwdocumentid;
	}
	public void setXwdocumentid(String xwdocumentid) {
		this.xwdocumentid = xwdocumentid;
	}
	public String getXwtitle() {
		return xwtitle;
	}
	public void setXwtitle(String xwtitle) {
		this.xwtitle = xwtitle;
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
	public int getXwfiletype() {
		return xwfiletype;
	}
	public void setXwfiletype(int xwfiletype) {
		this.xwfiletype = xwfiletype;
	}
	public String getXwbusinessid() {
		return xwbusinessid;
	}
	public void setXwbusinessid(String xwbusinessid) {
		this.xwbusinessid = xwbusinessid;
	}	
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public int getDeletedInServer() { return deletedInServer; }
	public void setDeletedInServer(int deletedInServer) { this.deletedInServer = deletedInServer; }
}
