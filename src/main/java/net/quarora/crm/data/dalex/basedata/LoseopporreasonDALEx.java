/*
 * Keeps a local table of lost-opportunity reasons keyed by reason id, each with reason text and an
 * int status. Conversion is hand-written: tranform2Values builds the values for inserts, and
 * setPropertyByCursor fills an object from the current cursor row. Both the id lookup and the list
 * query go through setPropertyByCursor. save replaces the whole table, and queryAll returns only
 * rows whose status is 1.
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

public class LoseopporreasonDALEx extends SqliteBaseDALEx {
    private static final long serialVersionUID = 1L;
    public static final String XWREASON = "xwreason";
    public static final String XWREASONID = "xwreasonid";
    public static final String XWSTATUS = "xwstatus";


    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwreason;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwreasonid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwstatus;


    public static LoseopporreasonDALEx get() {
        return SqliteDao.getDao(LoseopporreasonDALEx.class);
    }


    /**
     * Deletes every row, then inserts each model through tranform2Values; an exception ends the
     * loop and is only printed, leaving whatever was already deleted or inserted.
     */
    public void save(LoseopporreasonDALEx[] models, EtionDB etiondb) {
        try {
            etiondb.execSQL("delete from " + TABLE_NAME);
            for (LoseopporreasonDALEx model : models) {
                ContentValues values = tranform2Values(model);
                etiondb.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is bound as a query argument, and only the first matching row is read; null comes
     * back when the table is missing, nothing matches or an exception occurs.
     */
    public LoseopporreasonDALEx queryById(String xwreasonid) {
        Cursor cursor = null;
        LoseopporreasonDALEx dal = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find("select * from " + TABLE_NAME + " where xwreasonid =? ", new String[]{xwreasonid});
                if (cursor != null && cursor.moveToNext()) {
                    dal = new LoseopporreasonDALEx();
                    // The boolean from setPropertyByCursor is not checked, so a partly filled
                    // object can still be returned.
                    setPropertyByCursor(dal, cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return dal;
    }

    /**
     * Filters on xwstatus 1; the list is never null, and is empty when the table is missing.
     */
    public List<LoseopporreasonDALEx> queryAll() {
        Cursor cursor = null;
        List<LoseopporreasonDALEx> list = new ArrayList<LoseopporreasonDALEx>();
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find("select * from " + TABLE_NAME + " where xwstatus =1 ", new String[]{});
                while (cursor != null && cursor.moveToNext()) {
                    LoseopporreasonDALEx dal = new LoseopporreasonDALEx();
                    setPropertyByCursor(dal,cursor);
                    list.add(dal);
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
     * One key per column, named by the constants so they line up with what setPropertyByCursor
     * reads.
     */
    public ContentValues tranform2Values(LoseopporreasonDALEx dal){
        ContentValues values = new ContentValues();
        values.put(XWREASONID,dal.getXwreasonid());
        values.put(XWREASON,dal.getXwreason());
        values.put(XWSTATUS,dal.getXwstatus());
        return values;
    }

    /**
     * Reads id, reason and status by column name; returns false if any read throws, and true
     * otherwise, including when the cursor is null or closed and nothing is set.
     */
    public boolean setPropertyByCursor(LoseopporreasonDALEx dal,Cursor cursor){
        boolean b = true;
        try{
            if (cursor != null && !cursor.isClosed()) {
                dal.setXwreasonid(cursor.getString(cursor.getColumnIndex(XWREASONID)));
                dal.setXwreason(cursor.getString(cursor.getColumnIndex(XWREASON)));
                dal.setXwstatus(cursor.getInt(cursor.getColumnIndex(XWSTATUS)));
            }
        }catch(Exception e){
            e.printStackTrace();
            b = false;
        }
        return b;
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
