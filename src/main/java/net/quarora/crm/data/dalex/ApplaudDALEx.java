/*
 * Stores applause records keyed by xwsupportid, each tied to the applauded item through
 * xwbusinessid and to a user through xwusernumber. The save overloads upsert one record, an array
 * or a list, with isExist on xwsupportid choosing update or insert. Reads return an empty list or
 * null when the table is missing, nothing matches or the query throws. Writes open a transaction
 * directly on the connection and end it in finally. tranform2Values copies the user name into
 * content before the base class builds the column values.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class ApplaudDALEx extends SqliteBaseDALEx {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key; every upsert and deleteById match on it.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwsupportid;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwbusinesstype;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwbusinessid; // 点赞动态id或者评论id
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwmainobjectid;  // 点赞动态mainobjectid
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String msg_key; // 点赞动态的msg_key
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String content;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwusernumber;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcreatetime;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwusername;

    /**
     * Fixed codes; the methods here store xwbusinesstype as given and do not check it against
     * these values.
     */
    public static final int BusinessType_BusinessActivity = 0;
    public static final int BusinessType_CustomerDynamic = 1;
    public static final int BusinessType_competitorDynamic = 2;
    public static final int TYPE_CUSTOMER = 0;
    public static final int TYPE_BUSINESS = 1;
    /**
     * Column names matching the annotated fields, used to build where clauses so the SQL stays in
     * step with the field names.
     */
    private static final String XWSUPPORTID = "xwsupportid";
    private static final String CONTENT = "content";
    private static final String XWUSERNUMBER = "xwusernumber";
    private static final String XWUSERNAME = "xwusername";
    private static final String XWBUSINESSTYPE = "xwbusinesstype";
    private static final String XWBUSINESSID = "xwbusinessid";
    private static final String XWMAINOBJECTID = "xwmainobjectid";
    private static final String MSG_KEY = "msg_key";
    private static final String XWCREATETIME = "xwcreatetime";
    /**
     * Returns the DAO instance held by SqliteDao.getDao; the query and save methods are called on
     * it.
     */
    public static ApplaudDALEx get() {
        return SqliteDao.getDao(ApplaudDALEx.class);
    }

    public void save(ApplaudDALEx dalex) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues values = dalex.tranform2Values();
            // Upsert keyed on xwsupportid: update the existing row or insert a new one.
            if(isExist(XWSUPPORTID, dalex.getXwsupportid())){
                db.update(TABLE_NAME, values, XWSUPPORTID+"=?", new String[]{dalex.getXwsupportid()});
            }else{
                db.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // Runs whenever getDB succeeded, including after a caught exception, so any write
                // done before the failure is committed rather than rolled back.
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    public List<ApplaudDALEx> queryByDynamicId(String id) {
        List<ApplaudDALEx> list = new ArrayList<ApplaudDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                // Rows for one dynamic or comment id, ordered by the id column descending.
                String sql = "select * from " + TABLE_NAME + "  where xwbusinessid=?  order by id desc";
                cursor = db.find(sql, new String[]{id});
                // Each row becomes a new ApplaudDALEx filled by setAnnotationField; a null cursor
                // yields the empty list.
                while (cursor != null && cursor.moveToNext()) {
                    ApplaudDALEx b = new ApplaudDALEx();
                    b.setAnnotationField(cursor);
                    list.add(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public ApplaudDALEx queryById(String id) {
        Cursor cursor = null;
        ApplaudDALEx b = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = "select * from " + TABLE_NAME + "  where xwsupportid=? ";
                cursor = db.find(sql, new String[]{id});
                // Only the first matching row is read; null is returned when none matches, the
                // table is missing or the query fails.
                if (cursor != null && cursor.moveToNext()) {
                    b = new ApplaudDALEx();
                    b.setAnnotationField(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return b;
    }

    public void save(ApplaudDALEx[] list) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            // All entries are written in one transaction; an exception on one entry stops the
            // loop, and entries already written are still committed by the finally block.
            for(ApplaudDALEx dalex:list){
                ContentValues values = dalex.tranform2Values();
                if(isExist(XWSUPPORTID, dalex.getXwsupportid())){
                    db.update(TABLE_NAME, values, XWSUPPORTID+"=?", new String[]{dalex.getXwsupportid()});
                }else{
                    db.save(TABLE_NAME, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    public void save(List<ApplaudDALEx> list) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            // Same upsert loop as the array overload, for a List.
            for(ApplaudDALEx dalex:list){
                ContentValues values = dalex.tranform2Values();
                if(isExist(XWSUPPORTID, dalex.getXwsupportid())){
                    db.update(TABLE_NAME, values, XWSUPPORTID+"=?", new String[]{dalex.getXwsupportid()});
                }else{
                    db.save(TABLE_NAME, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    public void clearApplaudByBusinessid(String businessid) {
        EtionDB db = null;
        try {
            db = getDB();
            // Opens its own transaction; a failing delete is printed, and the transaction is still
            // marked successful.
            db.getConnection().beginTransaction();
            // Removes every applause tied to this business id in a single delete.
            db.delete(TABLE_NAME,XWBUSINESSID+"=?", new String[]{businessid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }
    @Override
    public void deleteById(String id){
        EtionDB db = null;
        try{
            db = getDB();
            db.getConnection().beginTransaction();
            // Deletes by xwsupportid, the primary key, inside its own transaction.
            db.delete(TABLE_NAME, XWSUPPORTID + "=?", new String[] { id });
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }
    /**
     * 删除用户点赞
     */
    public ApplaudDALEx deleteByUserAndDynamic(String xwbusinessid, String xwusernumber) {
        Cursor cursor = null;
        ApplaudDALEx b = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                // Deletes every row matching both the business id and the user number, without a
                // transaction; nothing is deleted when the table is missing.
                String sql = XWBUSINESSID+" =? and "+XWUSERNUMBER+"=?";
                db.delete(TABLE_NAME,sql,new String[]{xwbusinessid,xwusernumber});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return b;
    }

    /**
     * 查询当前用户在某个指定history下点赞
     */
    public ApplaudDALEx queryByUserAndDynamic(String xwbusinessid, String xwusernumber) {
        Cursor cursor = null;
        ApplaudDALEx b = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                // Returns the first row matching both values, or null when there is none, the
                // table is missing or the query fails.
                String sql = "select * from " + TABLE_NAME + " where "+XWBUSINESSID+" =? and "+XWUSERNUMBER+"=?";
                cursor = db.find(sql, new String[]{xwbusinessid, xwusernumber});
                if (cursor != null && cursor.moveToNext()) {
                    b = new ApplaudDALEx();
                    b.setAnnotationField(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return b;
    }

    @Override
    protected ContentValues tranform2Values() {
        // TextUtils.isEmpty treats null and empty strings alike: with content null and xwusername
        // set to a name, that name is stored as content. The field is changed on this object, so
        // the copy remains after saving.
        if(TextUtils.isEmpty(content)&&!TextUtils.isEmpty(xwusername)){
            content = xwusername;
        }
        return super.tranform2Values();
    }

    /**
     * Reads and writes xwcreatetime under a shorter name.
     */
    public String getTime() {
        return xwcreatetime;
    }

    public void setTime(String time) {
        this.xwcreatetime = time;
    }

    public String getXwsupportid() {
        return xwsupportid;
    }

    public void setXwsupportid(String xwsupportid) {
        this.xwsupportid = xwsupportid;
    }

    public int getXwbusinesstype() {
        return xwbusinesstype;
    }

    public void setXwbusinesstype(int xwbusinesstype) {
        this.xwbusinesstype = xwbusinesstype;
    }

    public String getXwbusinessid() {
        return xwbusinessid;
    }

    public void setXwbusinessid(String xwbusinessid) {
        this.xwbusinessid = xwbusinessid;
    }

    public String getXwmainobjectid() {
        return xwmainobjectid;
    }

    public void setXwmainobjectid(String xwmainobjectid) {
        this.xwmainobjectid = xwmainobjectid;
    }

    public String getMsg_key() {
        return msg_key;
    }

    public void setMsg_key(String msg_key) {
        this.msg_key = msg_key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getXwusernumber() {
        return xwusernumber;
    }

    /**
     * Stored in an INT column, while the user-number lookups in this class take it as a String
     * parameter.
     */
    public void setXwusernumber(int xwusernumber) {
        this.xwusernumber = xwusernumber;
    }

    public String getXwusername() {
        return xwusername;
    }

    public void setXwusername(String xwusername) {
        this.xwusername = xwusername;
    }
}
