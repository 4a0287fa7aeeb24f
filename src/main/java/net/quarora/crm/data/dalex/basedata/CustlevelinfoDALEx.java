/*
 * Keeps a local table of customer level records keyed by level id, each holding a name and an int
 * status. get() returns the object SqliteDao.getDao provides for this class. save replaces the
 * whole table with the given array, queryById reads one row by id, and queryAll returns only rows
 * whose status is 1. Rows are turned into objects and back through the annotated fields rather
 * than hand-written mapping.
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

public class CustlevelinfoDALEx extends SqliteBaseDALEx {
    private static final long serialVersionUID = 1L;
    public static final String XWLEVELNAME = "xwlevelname";
    public static final String XWLEVELID = "xwlevelid";
    public static final String XWSTATUS = "xwstatus";

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwlevelname;

    /**
     * Marked as the primary key; queryById looks rows up by this column.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwlevelid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwstatus;


    public static CustlevelinfoDALEx get() {
        return SqliteDao.getDao(CustlevelinfoDALEx.class);
    }

    /**
     * Deletes every existing row first, then inserts one row per model. Any exception stops the
     * loop and is only printed, so rows deleted or inserted before it stay that way; a null array
     * still runs the delete and leaves the table empty.
     */
    public void save(CustlevelinfoDALEx[] models, EtionDB etiondb) {
        try {
            etiondb.execSQL("delete from " + TABLE_NAME);
            for (CustlevelinfoDALEx model : models) {
                ContentValues values = model.tranform2Values();
                etiondb.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first matching row, or null when the table does not exist, nothing matches or an
     * exception occurs; the id is passed as a bound argument.
     */
    public CustlevelinfoDALEx queryById(String xwlevelid) {
        Cursor cursor = null;
        CustlevelinfoDALEx dal = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find("select * from " + TABLE_NAME + " where xwlevelid =? ", new String[]{xwlevelid});
                if (cursor != null && cursor.moveToNext()) {
                    dal = new CustlevelinfoDALEx();
                    dal.setAnnotationField(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, so the cursor is not left open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return dal;
    }

    /**
     * Only rows with xwstatus 1 are returned; the list is never null, and is empty when the table
     * is missing or partial if reading throws.
     */
    public List<CustlevelinfoDALEx> queryAll() {
        Cursor cursor = null;
        List<CustlevelinfoDALEx> list = new ArrayList<CustlevelinfoDALEx>();
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find("select * from " + TABLE_NAME + " where xwstatus=1", new String[]{});
                while (cursor != null && cursor.moveToNext()) {
                    CustlevelinfoDALEx dal = new CustlevelinfoDALEx();
                    dal.setAnnotationField(cursor);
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




    public String getXwlevelname() {
        return xwlevelname;
    }

    public void setXwlevelname(String xwlevelname) {
        this.xwlevelname = xwlevelname;
    }

    public String getXwlevelid() {
        return xwlevelid;
    }

    public void setXwlevelid(String xwlevelid) {
        this.xwlevelid = xwlevelid;
    }
}
