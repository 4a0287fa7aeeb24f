package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class WeeklyCommentDALEx extends SqliteBaseDALEx{

	private static final long serialVersionUID = 1L;
	private static final String COMMENTID = "commentid";
	private static final String DYNAMICID = "dynamicid";
	private static final String XWCONTENT = "xwcontent";
	private static final String XWCOMMENTER = "xwcommenter";
	private static final String XWCOMMENTNAME = "xwcommentname";
	private String commentid; // 评论id
	private String dynamicid; // 日报或周报id
	private String xwcontent; // 日报或周报内容
	private int xwcommenter; // 评论用户
	private String xwcommentname; // 评论用户名

	public static WeeklyCommentDALEx get() {
		EtionDB etiondb = getDB();
		WeeklyCommentDALEx dalex = new WeeklyCommentDALEx();
		try {
			dalex.createTable(etiondb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dalex;
	}

	protected void createTable(EtionDB am){
		if(!am.isTableExits(TABLE_NAME)){
			String sql = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +" (id integer primary key autoincrement, "
					+COMMENTID+" VARCHAR," 
					+DYNAMICID+" VARCHAR,"
					+XWCONTENT+" VARCHAR,"
					+XWCOMMENTER+" INT,"
					+XWCOMMENTNAME+" VARCHAR )";
			am.creatTable(sql, TABLE_NAME);
		}
	}

	public ContentValues tranform2Values(WeeklyCommentDALEx weeklyComment) {

		ContentValues values = new ContentValues();
		values.put(COMMENTID, weeklyComment.getCommentid());
		values.put(DYNAMICID, weeklyComment.getDynamicid());
		values.put(XWCONTENT, weeklyComment.getXwcontent());
		values.put(XWCOMMENTER, weeklyComment.getXwsender());
		values.put(XWCOMMENTNAME, weeklyComment.getXwsendername());
		return values;
	}

	public boolean setPropertyByCursor(WeeklyCommentDALEx weeklyComment , Cursor cursor) {
		try {
			if(cursor!=null&&!cursor.isClosed()){
				weeklyComment.setCommentid(cursor.getString(cursor.getColumnIndex(COMMENTID)));
				weeklyComment.setDynamicid(cursor.getString(cursor.getColumnIndex(DYNAMICID)));
				weeklyComment.setXwcontent(cursor.getString(cursor.getColumnIndex(XWCONTENT)));
				weeklyComment.setXwsender(cursor.getInt(cursor.getColumnIndex(XWCOMMENTER)));
				weeklyComment.setXwsendername(cursor.getString(cursor.getColumnIndex(XWCOMMENTNAME)));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void save(WeeklyCommentDALEx weeklyComment) {
		EtionDB etiondb = null;
		Cursor cursor = null;
		boolean mark = false; 
		try {
			etiondb = getDB();
			etiondb.getConnection().beginTransaction();

			ContentValues values = tranform2Values(weeklyComment);
			etiondb.save(TABLE_NAME, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(mark){
				if(!cursor.isClosed()) cursor.close();
			}
			if (etiondb != null) {
				etiondb.getConnection().setTransactionSuccessful();
				etiondb.getConnection().endTransaction();
			}
		}
	}
	public void save(WeeklyCommentDALEx[] instances){
		EtionDB etiondb = null;
		try {
			etiondb = getDB();
			etiondb.getConnection().beginTransaction();
			for (WeeklyCommentDALEx dalex : instances) {
				ContentValues values = tranform2Values(dalex);
				etiondb.save(TABLE_NAME, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (etiondb != null) {
				etiondb.getConnection().setTransactionSuccessful();
				etiondb.getConnection().endTransaction();
			}
		}
	}
	
	public List<WeeklyCommentDALEx> queryAll() {
		List<WeeklyCommentDALEx> lists = new ArrayList<WeeklyCommentDALEx>();
		Cursor cursor = null;
		try {
            EtionDB db = getDB();
            if(db.isTableExits(TABLE_NAME)){
            	cursor = db.find("select * from "+TABLE_NAME,new String[]{});
            	// 将cursor对象转换为评论列表对象
            	while (cursor != null && cursor.moveToNext()) {
            		WeeklyCommentDALEx weeklyComment = new WeeklyCommentDALEx();
            		setPropertyByCursor(weeklyComment,cursor);
            		lists.add(weeklyComment);
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return lists;
	}
	
	public List<WeeklyCommentDALEx> queryByDynamicId(String dynamicId) {
		List<WeeklyCommentDALEx> lists = new ArrayList<WeeklyCommentDALEx>();
		Cursor cursor = null;
		try {
            EtionDB db = getDB();
            if(db.isTableExits(TABLE_NAME)){
            	String sql = "select * from "+TABLE_NAME +" where " + DYNAMICID +" =? ";
            	cursor = db.find(sql,new String[]{dynamicId});
            	// 将cursor对象转换为评论列表对象
            	while (cursor != null && cursor.moveToNext()) {
            		WeeklyCommentDALEx weeklyComment = new WeeklyCommentDALEx();
            		setPropertyByCursor(weeklyComment,cursor);
            		lists.add(weeklyComment);
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return lists;
	}
	public WeeklyCommentDALEx queryById(String commentId) {
		Cursor cursor = null;
		WeeklyCommentDALEx news = null;
		try {
			EtionDB etiondb = getDB();
	        if(etiondb.isTableExits(TABLE_NAME)){
				String sql = "select * from "+TABLE_NAME +"  where " + COMMENTID +"=? ";
				cursor = etiondb.find(sql,new String[]{commentId});
				if(cursor!=null && cursor.moveToNext()){
					news = new WeeklyCommentDALEx();
					setPropertyByCursor(news,cursor);
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return news;
	}

	public void save(List<WeeklyCommentDALEx> instances) {
		EtionDB etiondb = null;
		try {
			etiondb = getDB();
			etiondb.getConnection().beginTransaction();
			for (WeeklyCommentDALEx weeklyComment : instances) {
				ContentValues values = tranform2Values(weeklyComment);
				if(queryById(weeklyComment.getCommentid()) ==null){
					etiondb.save(TABLE_NAME, values);
				}else{
					etiondb.update(TABLE_NAME, values, COMMENTID + "=?", new String[]{ weeklyComment.getCommentid()});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (etiondb != null) {
				etiondb.getConnection().setTransactionSuccessful();
				etiondb.getConnection().endTransaction();
			}
		}
	}
	public void clearByDynamicid(String id) {
		EtionDB etiondb = null;
		try {
			etiondb = getDB();
			etiondb.getConnection().beginTransaction();
			etiondb.delete(TABLE_NAME, DYNAMICID + "=?", new String[]{ id});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (etiondb != null) {
				etiondb.getConnection().setTransactionSuccessful();
				etiondb.getConnection().endTransaction();
			}
		}
	}
	public String getXwcontent() {
		return xwcontent;
	}
	public void setXwcontent(String xwcontent) {
		this.xwcontent = xwcontent;
	}
	public String getCommentid() {
		return commentid;
	}
	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}
	public String getDynamicid() {
		return dynamicid;
	}
	public void setDynamicid(String dynamicid) {
		this.dynamicid = dynamicid;
	}
	public int getXwsender() {
		return xwcommenter;
	}
	public void setXwsender(int xwsender) {
		this.xwcommenter = xwsender;
	}
	public String getXwsendername() {
		return xwcommentname;
	}
	public void setXwsendername(String xwsendername) {
		this.xwcommentname = xwsendername;
	}
}
