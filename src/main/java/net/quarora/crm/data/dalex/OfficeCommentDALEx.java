/*
 * Stores comment records in a local SQLite table and reads them back. The class is both the row
 * bean, whose annotated fields are its columns, and the data-access object for that table. Writes
 * get the connection from getDB(), open a transaction and turn each bean into ContentValues with
 * tranform2Values, which first fills a missing dynamic id from a weekly or daily id. Reads check
 * that the table exists, walk the cursor, fill a fresh bean per row with setAnnotationField and
 * close the cursor in finally. Every method catches and prints exceptions instead of throwing, so
 * callers get an empty or partial list, null, or a write that silently did not happen.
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

public class OfficeCommentDALEx extends SqliteBaseDALEx {

    /**
     * Column names spelled like the annotated fields xwcommentid and xwdynamicid, reused in the
     * where-clauses of the list save and of clearByDynamicid.
     */
    private static final String XWCOMMENTID = "xwcommentid";
    private static final String XWDYNAMICID = "xwdynamicid";

    private static final long serialVersionUID = 1L;

    /**
     * Returns whatever instance SqliteDao supplies for this class; whether it is shared or new on
     * each call is decided there.
     */
    public static OfficeCommentDALEx get() {
        return SqliteDao.getDao(OfficeCommentDALEx.class);
    }

    /**
     * Inserts one bean with no check for an existing row, so a second save with the same
     * xwcommentid gets whatever db.save does on a repeated primary key.
     */
    public void save(final OfficeCommentDALEx bean) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues values = bean.tranform2Values();
            db.save(TABLE_NAME, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Success is marked here in finally, so the transaction is committed whenever a
            // connection was obtained, even after db.save threw and the error was only printed.
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Inserts every element in one transaction. Unlike the single save, success is marked only
     * after the loop completes, so an exception on any element ends the transaction unmarked and
     * SQLite keeps none of the rows. A null array throws inside the try and is only printed.
     */
    public void save(final OfficeCommentDALEx[] bean) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            for (OfficeCommentDALEx o : bean) {
                ContentValues values = o.tranform2Values();
                db.save(TABLE_NAME, values);
            }
            db.getConnection().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Returns all rows, or an empty list if the table has not been created yet. If reading fails
     * partway, the rows read so far stay in the list.
     */
    public List<OfficeCommentDALEx> queryAll() {
        List<OfficeCommentDALEx> list = new ArrayList<OfficeCommentDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find("select * from " + TABLE_NAME, new String[] {});
                while (cursor != null && cursor.moveToNext()) {
                    OfficeCommentDALEx bean = new OfficeCommentDALEx();
                    bean.setAnnotationField(cursor);
                    list.add(bean);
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

    /**
     * Walks the rows the same way as queryAll, but keeps only comments whose xwdynamicid equals
     * the argument, which is passed as a bound parameter rather than joined into the SQL.
     */
    public List<OfficeCommentDALEx> queryByDynamicId(String dynamicId) {
        List<OfficeCommentDALEx> list = new ArrayList<OfficeCommentDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor =
                        db.find("select * from " + TABLE_NAME + " where xwdynamicid =? ",
                                new String[] { dynamicId });
                while (cursor != null && cursor.moveToNext()) {
                    OfficeCommentDALEx bean = new OfficeCommentDALEx();
                    bean.setAnnotationField(cursor);
                    list.add(bean);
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

    public OfficeCommentDALEx queryById(String xwcommentid) {
        OfficeCommentDALEx result = null;
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor =
                        db.find("select * from " + TABLE_NAME + "  where xwcommentid=? ",
                                new String[] { xwcommentid });
                // Only the first matching row is read. Null is returned when the table is missing,
                // no row matches, or the query throws.
                if (cursor != null && cursor.moveToNext()) {
                    result = new OfficeCommentDALEx();
                    result.setAnnotationField(cursor);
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

    /**
     * Upserts by comment id: isExist decides per element whether to insert or to update the row
     * that has the same xwcommentid. All elements share one transaction, which is marked
     * successful only after the whole loop, so one failure discards the whole batch.
     */
    public void save(List<OfficeCommentDALEx> bean) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            for (OfficeCommentDALEx o : bean) {
                ContentValues values = o.tranform2Values();
                if (!isExist(XWCOMMENTID, o.getXwcommentid())) {
                    db.save(TABLE_NAME, values);
                } else {
                    db.update(TABLE_NAME, values, XWCOMMENTID + "=?", new String[] {o.getXwcommentid()});
                }
            }
            db.getConnection().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Deletes every comment attached to one dynamic id. As in the single save, success is marked
     * in finally whenever a connection was obtained.
     */
    public void clearByDynamicid(String dynamicid) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            db.delete(TABLE_NAME, XWDYNAMICID +"=?", new String[] {dynamicid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Before the base class builds the values, a blank xwdynamicid is filled from xwweeklyid or,
     * failing that, from xwdailyid. This lets queryByDynamicId and clearByDynamicid match such
     * comments. Example: xwdynamicid empty, xwweeklyid "w1", xwdailyid "d1" gives "w1"; with
     * xwweeklyid also empty it gives "d1". The bean's own field is changed, so getXwdynamicid
     * returns the filled value after any save.
     */
    @Override
    protected ContentValues tranform2Values() {
        if(TextUtils.isEmpty(xwdynamicid)){
            if(!TextUtils.isEmpty(xwweeklyid)){
                xwdynamicid = xwweeklyid;
            }else if(!TextUtils.isEmpty(xwdailyid)){
                xwdynamicid = xwdailyid;
            }
        }
        return super.tranform2Values();
    }

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcontent;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwcommentid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwdynamicid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwcommenter;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcommentname;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int commenttype;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcommenttime;

    /**
     * Unlike the fields above it has no DatabaseField annotation and no setter here. In this class
     * it is read only by tranform2Values and its getter, as is xwdailyid below.
     */
    private String xwweeklyid;

    private String xwdailyid;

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

    public int getXwcommenter() {
        return xwcommenter;
    }

    public void setXwcommenter(int xwcommenter) {
        this.xwcommenter = xwcommenter;
    }

    public String getXwcommentname() {
        return xwcommentname;
    }

    public void setXwcommentname(String xwcommentname) {
        this.xwcommentname = xwcommentname;
    }

    public int getCommenttype() {
        return commenttype;
    }

    public void setCommenttype(int commenttype) {
        this.commenttype = commenttype;
    }

    public String getXwcommenttime() {
        return xwcommenttime;
    }

    public void setXwcommenttime(String xwcommenttime) {
        this.xwcommenttime = xwcommenttime;
    }

    public String getXwweeklyid() {
        return xwweeklyid;
    }

    public String getXwdailyid() {
        return xwdailyid;
    }

}
