/*
 * Keeps comment records in a SQLite table through SqliteBaseDALEx, whose annotated fields stand
 * for the stored columns, while TABLE_NAME and getDB come from that base. Writes go through
 * tranform2Values, which first fills the dynamic id from the customer or opportunity id, so that
 * every comment kind can be found by queryByDynamicId. The single-object save passes values
 * straight to db.save. The array and list saves look up each comment id and then update or save.
 * Reads return comments for one dynamic id, for one comment id, or all of them, ordered by send
 * time.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.DatabaseField.FieldType;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class CommentDALEx extends SqliteBaseDALEx {

	public static final int TYPE_WEEKLY_REPORT = 13;
	public static final int TYPE_DAILY_REPORT = 15;


	private static final long serialVersionUID = 1L;
	
	/**
	 * Column names used in the hand-written SQL below; each one equals the name of the field it
	 * matches.
	 */
	private static final String XWCOMMENTID = "xwcommentid";
	private static final String XWCONTENT = "xwcontent";
	private static final String XWDYNAMICID = "xwdynamicid";
	private static final String XWSENDER = "xwsender";
	private static final String XWSENDERNAME = "xwsendername";
	private static final String XWSENDTIME = "xwsendtime";

	/**
	 *@Fields 评论内容
	 **/
	@DatabaseField(Type=FieldType.VARCHAR)
	private String xwcontent;
	/**
	 *@Fields 评论主键id
	 **/
	@DatabaseField(Type=FieldType.VARCHAR,primaryKey=true)
	private String xwcommentid;
	/**
	 *@Fields 动态编号
	 **/
	@DatabaseField(Type=FieldType.VARCHAR)
	private String xwdynamicid;
	/**
	 *@Fields 评论人
	 **/
	@DatabaseField(Type=FieldType.INT)
	private int xwsender;
	/**
	 *@Fields 评论人姓名
	 **/
	@DatabaseField(Type=FieldType.VARCHAR)
	private String xwsendername;

    /**
     * 客户动态的评论 时 才会用到这个字段
     */
    private String xwcustdynamicid;
    /**
     *商机动态的评论 时 才会用到这个字段
     * */
    private String xwoppor_activityid;

	/**
	 *@Fields 评论类型
	 **/
	@DatabaseField(Type=FieldType.INT)
	private int commenttype;

    public final static int TYPE_BUSINESS_DYNAMIC = 6;
	public final static int TYPE_CUSTOMER_DYNAMIC = 2;

	@DatabaseField(Type=FieldType.VARCHAR)
	private String xwsendtime;
	/**
	 * Returns the instance SqliteDao.getDao gives for this class; all the query and save methods
	 * below are meant to be called on it.
	 */
	@SuppressWarnings("static-access")
	public static CommentDALEx get() {
		return SqliteDao.getDao(CommentDALEx.class);
	}
	public String getXwcontent() {
		return xwcontent;
	}
	public void setXwcontent(String xwcontent) {
		this.xwcontent = xwcontent;
	}
	public String getXwcommentid() {
		return xwcommentid;
	}
	public void setXwcommentid(String xwcommentid) {
		this.xwcommentid = xwcommentid;
	}
	public String getXwdynamicid() {
		return xwdynamicid;
	}
	public void setXwdynamicid(String xwdynamicid) {
		this.xwdynamicid = xwdynamicid;
	}
	public int getXwsender() {
		return xwsender;
	}
	public void setXwsender(int xwsender) {
		this.xwsender = xwsender;
	}
	public String getXwsendername() {
		return xwsendername;
	}
	public void setXwsendername(String xwsendername) {
		this.xwsendername = xwsendername;
	}
	public int getCommenttype() {
		return commenttype;
	}
	public void setCommenttype(int commenttype) {
		this.commenttype = commenttype;
	}
	public String getXwsendtime() {
		return xwsendtime;
	}
	public void setXwsendtime(String xwsendtime) {
		this.xwsendtime = xwsendtime;
	}
	/**
	 * Picks the dynamic id by precedence: an existing xwdynamicid wins, then xwcustdynamicid, then
	 * xwoppor_activityid, which may still leave it null. The chosen value is written into this
	 * object, so it stays set after the call. For example, a comment with only xwcustdynamicid
	 * "c1" is stored, and later queried, under dynamic id "c1". The two source fields carry no
	 * DatabaseField annotation, so this copy is the only way their values reach the table.
	 */
	@Override
	protected ContentValues tranform2Values() {
        if(xwdynamicid == null ) {
            if(xwcustdynamicid != null) {
            xwdynamicid = xwcustdynamicid;
            }else {
            xwdynamicid = xwoppor_activityid;
                }
        }

		return super.tranform2Values();
	}

    public String getXwcustdynamicid() {
        return xwcustdynamicid;
    }

    public void setXwcustdynamicid(String xwcustdynamicid) {
        this.xwcustdynamicid = xwcustdynamicid;
    }

    public String getXwoppor_activityid() {
        return xwoppor_activityid;
    }

    public void setXwoppor_activityid(String xwoppor_activityid) {
        this.xwoppor_activityid = xwoppor_activityid;
    }

    /**
     * Hands the values to db.save without first checking whether the comment id already exists;
     * the array and list overloads do that check.
     */
    public void save(CommentDALEx obj) {
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues value = obj.tranform2Values();
			db.save(TABLE_NAME, value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db !=null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	/**
	 * Saves or updates each comment by its id inside one transaction. An exception skips
	 * setTransactionSuccessful, so endTransaction drops every write the batch made so far.
	 */
	public void save(CommentDALEx[] objs) {
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			for (CommentDALEx o : objs) {
				ContentValues value = o.tranform2Values();
				// queryById returns null when no row matches and also when its query fails, and in
				// both cases the comment goes down the save branch.
				if (queryById(o.getXwcommentid())!= null) {
					db.update(TABLE_NAME, value, XWCOMMENTID +"=?", new String[]{o.getXwcommentid()});
				}else{
					db.save(TABLE_NAME, value);
				}
			}
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db !=null){
				db.getConnection().endTransaction();
			}
		}
	}
	/**
	 * Behaves like the array overload, but it tests for an existing row with the base class's
	 * isExist on the comment-id column instead of loading the whole row.
	 */
	public void save(List<CommentDALEx> objs) {
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			for (CommentDALEx o : objs) {
				ContentValues value = o.tranform2Values();
				if (!isExist(XWCOMMENTID, o.getXwcommentid())) {
					db.save(TABLE_NAME, value);
				}else{
					db.update(TABLE_NAME, value, XWCOMMENTID +"=?", new String[]{o.getXwcommentid()});
				}
			}
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db !=null){
				db.getConnection().endTransaction();
			}
		}
	}
	/**
	 * Never returns null. A missing table or a failed query gives an empty list. xwsendtime is a
	 * VARCHAR column, so rows are ordered by string comparison of the stored times.
	 */
	public List<CommentDALEx> queryByDynamicId(String id) {
		List<CommentDALEx> list = new ArrayList<CommentDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME + " where "
						+ XWDYNAMICID + " =? order by xwsendtime", new String[] { id });
				while (cursor != null && cursor.moveToNext()) {
					CommentDALEx obj = new CommentDALEx();
					// Each row gets a new object, so the entries in the list never share state.
					obj.setAnnotationField(cursor);
					list.add(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null&&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Like queryByDynamicId but without a filter, so it returns every stored comment, or an empty
	 * list if the table does not exist yet.
	 */
	public List<CommentDALEx> queryAll() {
		List<CommentDALEx> list = new ArrayList<CommentDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME + " order by xwsendtime", new String[] {});
				while (cursor != null && cursor.moveToNext()) {
					CommentDALEx obj = new CommentDALEx();
					obj.setAnnotationField(cursor);
					list.add(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null&&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * Returns the first row whose comment id matches, or null when there is none, when the table
	 * is missing, or when the query fails.
	 */
	public CommentDALEx queryById(String id) {
		CommentDALEx result = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME +"  where " + XWCOMMENTID +"=? ", new String[] { id });
				while (cursor != null && cursor.moveToNext()) {
					result = new CommentDALEx();
					result.setAnnotationField(cursor);
					// Stops after the first row, so if duplicate ids ever exist, only one object
					// is returned.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}
	/**
	 * Removes every comment stored under this dynamic id, inside a transaction on the same
	 * connection the saves use.
	 */
	public void clearByDynamicid(String dynamicid) {
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			db.delete(TABLE_NAME, XWDYNAMICID + "=?", new String[]{dynamicid});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db !=null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}

}
