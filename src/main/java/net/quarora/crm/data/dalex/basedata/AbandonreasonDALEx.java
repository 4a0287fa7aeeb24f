/*
 * Stores abandon-reason rows, each an id, a text and a status, in the table the base class builds
 * from the annotated fields. get returns the instance that SqliteDao.getDao gives for this class;
 * queryAll and queryById read rows through setPropertyByCursor, and save replaces the whole table
 * using tranform2Values. Both mapping methods address columns through the string constants.
 */
package net.quarora.crm.data.dalex.basedata;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * 
 * 客户放弃原因
 * 
 */
public class AbandonreasonDALEx extends SqliteBaseDALEx {
    private final static long serialVersionUID = 1L;
    /** xwreasonid */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwreasonid;
    /** xwreason */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwreason;
    /** xwstatus */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwstatus;

    /**
     * These must equal the field names: the annotations give no fieldName, so the columns are
     * named after the fields.
     */
    public static final String XWREASONID = "xwreasonid";
    public static final String XWREASON = "xwreason";
    public static final String XWSTATUS = "xwstatus";

    public static AbandonreasonDALEx get() {
        return SqliteDao.getDao(AbandonreasonDALEx.class);
    }

    /**
     * 查询所有
     * 
     * @return
     */
    public List<AbandonreasonDALEx> queryAll() {
        // Returns only rows whose xwstatus is 1. A missing table gives an empty list without
        // creating it; an error mid-read returns the rows built so far.
        List<AbandonreasonDALEx> list = new ArrayList<AbandonreasonDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = "select * from " + TABLE_NAME + " where " + XWSTATUS + " =1 ";
                cursor = db.find(sql, new String[] {});
                while (cursor != null && cursor.moveToNext()) {
                    AbandonreasonDALEx dalex = new AbandonreasonDALEx();
                    setPropertyByCursor(dalex, cursor);
                    list.add(dalex);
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
     * Returns the first row with this id, or null when none matches, the table is missing or an
     * error occurs.
     */
    public AbandonreasonDALEx queryById(String id) {
        AbandonreasonDALEx dalex = null;
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = "select * from " + TABLE_NAME + " where " + XWREASONID + " =? ";
                cursor = db.find(sql, new String[] {id});
                if (cursor != null && cursor.moveToNext()) {
                    dalex = new AbandonreasonDALEx();
                    setPropertyByCursor(dalex, cursor);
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

    /**
     * 保存
     * 
     * @param list
     * @param db
     */
    public void save(AbandonreasonDALEx[] list, EtionDB db) {
        // Deletes every row before inserting the given ones, into the caller's db rather than
        // getDB. An insert that throws stops the loop, leaving the earlier rows saved; a null
        // array throws after the delete, leaving the table empty.
        try {
            db.execSQL("delete from " + TABLE_NAME);
            for (AbandonreasonDALEx dalex : list) {
                ContentValues values = tranform2Values(dalex);
                db.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转换ContentValues
     * 
     * @param dalex
     * @return
     */
    public ContentValues tranform2Values(AbandonreasonDALEx dalex) {
        // Puts the three columns only; the id column gets no value here.
        ContentValues values = new ContentValues();
        values.put(XWREASONID, dalex.getXwreasonid());
        values.put(XWREASON, dalex.getXwreason());
        values.put(XWSTATUS, dalex.getXwstatus());
        return values;
    }

    /**
     * 通过游标设置实体属性
     * 
     * @param dalex
     * @param cursor
     * @return
     */
    public boolean setPropertyByCursor(AbandonreasonDALEx dalex, Cursor cursor) {
        // A null or closed cursor sets nothing yet returns true. If a column is absent,
        // getColumnIndex gives -1, the read throws, and false is returned with the fields set so
        // far.
        try {
            if (cursor != null && !cursor.isClosed()) {
                dalex.setXwreasonid(cursor.getString(cursor.getColumnIndex(XWREASONID)));
                dalex.setXwreason(cursor.getString(cursor.getColumnIndex(XWREASON)));
                dalex.setXwstatus(cursor.getInt(cursor.getColumnIndex(XWSTATUS)));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getXwstatus() {
        return xwstatus;
    }

    public void setXwstatus(int xwstatus) {
        this.xwstatus = xwstatus;
    }

    public String getXwreasonid() {
        return xwreasonid;
    }

    public void setXwreasonid(String xwreasonid) {
        this.xwreasonid = xwreasonid;
    }

    public String getXwreason() {
        return xwreason;
    }

    public void setXwreason(String xwreason) {
        this.xwreason = xwreason;
    }
}
