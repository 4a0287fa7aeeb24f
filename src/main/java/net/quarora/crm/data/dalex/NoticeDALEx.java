package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class NoticeDALEx extends SqliteBaseDALEx{
	private static final long serialVersionUID = 1L;
	
	protected static final String UNREAD = "unread";//未读数
	protected static final String XWSENDERNAME = "xwsendername";//发件人
	protected static final String XWCREATETIME = "xwcreatetime";//创建时间
	protected static final String XWUPDATETIME = "xwupdatetime";//修改时间
	protected static final String XWSENDTIME = "xwsendtime";//发送时间
	protected static final String XWDESCRIPT = "xwdescript";//消息预览
	protected static final String XWTITLE = "xwtitle";//通知标题
	protected static final String XWNOTICETYPE = "xwnoticetype";//通知类型
	protected static final String XWNOTICEID = "xwnoticeid";//通知id
	
	protected static final String XWCREATENAME = "xwcreatename";
	protected static final String XWCREATEBY = "xwcreateby";//创建人id
	protected static final String XWRECEIVESTATUS = "xwreceivestatus";//接收人是否接收
	
	public static final int Status_SendUnreceive = 0;//发送未接收
	public static final int Status_ReceiveUnread = 1;//接收未读
	public static final int Status_Read = 2;//已读
	
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwreceivestatus;//接收状态
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcreatetime;//创建时间
	
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwnoticetype;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwdescript;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwheadimg;//发件人头像
	
	public String getXwupdatetime() {
		return xwupdatetime;
	}

	public void setXwupdatetime(String xwupdatetime) {
		this.xwupdatetime = xwupdatetime;
	}

	public String getXwsendtime() {
		return xwsendtime;
	}

	public void setXwsendtime(String xwsendtime) {
		this.xwsendtime = xwsendtime;
	}

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsendername;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwupdatetime;//修改时间
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwsendtime;//发送时间
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwtitle;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR,primaryKey=true)
	private String xwnoticeid;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcreatename;
	
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwcreateby;
	
	private String xwcontent;//消息内容
	
	public static NoticeDALEx get() {
		return SqliteDao.getDao(NoticeDALEx.class);
	}
	
	public int getXwreceivestatus() {
		return xwreceivestatus;
	}

	public void setXwreceivestatus(int xwreceivestatus) {
		this.xwreceivestatus = xwreceivestatus;
	}

	public String getXwcreatetime() {
		return xwcreatetime;
	}

	public void setXwcreatetime(String xwcreatetime) {
		this.xwcreatetime = xwcreatetime;
	}

	public int getXwnoticetype() {
		return xwnoticetype;
	}

	public void setXwnoticetype(int xwnoticetype) {
		this.xwnoticetype = xwnoticetype;
	}

	public String getXwdescript() {
		return xwdescript;
	}

	public void setXwdescript(String xwdescript) {
		this.xwdescript = xwdescript;
	}

	public String getXwtitle() {
		return xwtitle;
	}

	public void setXwtitle(String xwtitle) {
		this.xwtitle = xwtitle;
	}

	public String getXwnoticeid() {
		return xwnoticeid;
	}

	public void setXwnoticeid(String xwnoticeid) {
		this.xwnoticeid = xwnoticeid;
	}

	public int getXwcreateby() {
		return xwcreateby;
	}

	public void setXwcreateby(int xwcreateby) {
		this.xwcreateby = xwcreateby;
	}

	public String getXwcreatename() {
		return xwcreatename;
	}

	public void setXwcreatename(String xwcreatename) {
		this.xwcreatename = xwcreatename;
	}
	
	public NoticeDALEx queryById(String id){
		NoticeDALEx base = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME + " where " + XWNOTICEID + "=?", new String[] { id });
				while (cursor != null && cursor.moveToNext()) {
					base = new NoticeDALEx();
					base.setAnnotationField(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return base;
	}
	
	public List<NoticeDALEx> queryBySearch(String content){
		List<NoticeDALEx> list = new ArrayList<NoticeDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String pattern = "%"+content+"%";
				String sql = "select * from "+TABLE_NAME+" where "+XWTITLE+" like ? or "+XWDESCRIPT+" like ?  order by datetime("+XWCREATETIME+") desc ";
				cursor = db.find(sql, new String[] { pattern, pattern });
				while (cursor != null && cursor.moveToNext()) {
					NoticeDALEx ntdal = new NoticeDALEx();
					ntdal.setAnnotationField(cursor);
					list.add(ntdal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
	
	public List<NoticeDALEx> queryByLimit(String time,int indexid,int limit){
		List<NoticeDALEx> list = new ArrayList<NoticeDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String andlimit = (indexid==-1)?"":" and id <"+indexid;
				String sql = "select * from "+TABLE_NAME+" where datetime("+XWSENDTIME+") <= datetime(?) "+andlimit+" order by datetime("+XWSENDTIME+") desc , "+"id"+" desc limit "+limit;
				cursor = db.find(sql, new String[] { String.valueOf(time) });
				while (cursor != null && cursor.moveToNext()) {
					NoticeDALEx ntdal = new NoticeDALEx();
					ntdal.setAnnotationField(cursor);
					list.add(ntdal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
	
	public void save(NoticeDALEx noticedalex){
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = noticedalex.tranform2Values();
			if (isExist(XWNOTICEID,noticedalex.getXwnoticeid())) {
				NoticeDALEx noticedalexCache = queryById(noticedalex.getXwnoticeid());
				// 发送时间变化时删除后重新插入，否则原地更新
				if (!noticedalexCache.getXwsendtime().equals(noticedalex.getXwsendtime())) {
					db.delete(TABLE_NAME, "where "+XWNOTICEID+" =? ",new String[] { noticedalex.getXwnoticeid() });
					db.save(TABLE_NAME, values);
				}else {
					db.update(TABLE_NAME, values, XWNOTICEID+"=?", new String[] { noticedalex.getXwnoticeid() });
				}
				
			}else {
				db.save(TABLE_NAME, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	
	public void save(NoticeDALEx[] noticedalexs){
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			for (NoticeDALEx noticedalex : noticedalexs) {
				ContentValues values = noticedalex.tranform2Values();
				if (isExist(XWNOTICEID,noticedalex.getXwnoticeid())) {
					db.update(TABLE_NAME, values, XWNOTICEID+"=?", new String[] { noticedalex.getXwnoticeid() });
				}else {
					db.save(TABLE_NAME, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}

	public String getXwcontent() {
		return xwcontent;
	}

	public void setXwcontent(String xwcontent) {
		this.xwcontent = xwcontent;
	}
	
	public int countUnread(){
		int num = 0;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = "select sum("+UNREAD+") from "+TABLE_NAME;  
				cursor = db.find(sql, new String[0]);
				if (cursor != null && cursor.moveToNext()) {
					num = cursor.getInt(cursor.getColumnIndex("sum("+UNREAD+")"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return num;
	}
	
	/**
	 * 清除通知未读数
	 */
	public void clearUnread(){
		EtionDB db;
		try {
			db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				ContentValues values = new ContentValues();
				values.put(UNREAD, 0);
				db.update(TABLE_NAME, values, UNREAD+">0", new String[] {  });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateUnread(String noticeid,int count){
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = new ContentValues();
			values.put(UNREAD, count);
			db.update(TABLE_NAME, values, XWNOTICEID+"=? ", new String[] { noticeid });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	
	public void increaseUnread(String noticeid,int count){
		int origin = getUnread(noticeid);
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = new ContentValues();
			values.put(UNREAD, origin+count);
			db.update(TABLE_NAME, values, XWNOTICEID+"=? ", new String[] { noticeid });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	
	public int getUnread(String noticeid) {
		Cursor cursor = null;
		int cnt = 0;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select " + UNREAD + " from " + TABLE_NAME + " where " + XWNOTICEID + "=?", new String[] { noticeid });
				if(cursor != null && cursor.moveToNext()) {
					cnt = cursor.getInt(cursor.getColumnIndex(UNREAD));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return cnt;
	}

	public String getXwsendername() {
		return xwsendername;
	}

	public void setXwsendername(String xwsendername) {
		this.xwsendername = xwsendername;
	}

	public String getXwheadimg() {
		return xwheadimg;
	}

	public void setXwheadimg(String xwheadimg) {
		this.xwheadimg = xwheadimg;
	}
}
