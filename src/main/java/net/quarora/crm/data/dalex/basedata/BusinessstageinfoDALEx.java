/*
 * Stores opportunity-stage rows, each a name, an id, a win rate and a status, in the table built
 * from the annotated fields. Reads go through the inherited setAnnotationField and saves through
 * the inherited tranform2Values, so unlike AbandonreasonDALEx no mapping code lives here. get
 * returns the instance that SqliteDao.getDao gives for this class.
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
 * 商机阶段
 * 
 */
public class BusinessstageinfoDALEx extends SqliteBaseDALEx {
    private final static long serialVersionUID = 1L;
    /**
     * Column names; they equal the field names, which become the columns since no annotation sets
     * fieldName.
     */
    public static final String XWSTAGENAME = "xwstagename";
    public static final String XWOPPORSTAGEID = "xwopporstageid";
    public static final String XWWINRATE = "xwwinrate";
    public static final String XWSTATUS = "xwstatus";

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    public String xwstagename;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    public String xwopporstageid;

    /**
     * Stored in a REAL column, though the field is a float.
     */
    @DatabaseField(Type = DatabaseField.FieldType.REAL)
    public float xwwinrate;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    public int xwstatus;

    public static BusinessstageinfoDALEx get() {
        return SqliteDao.getDao(BusinessstageinfoDALEx.class);
    }

    /**
     * Returns only rows whose xwstatus is 1; a missing table gives an empty list and is not
     * created here. An error mid-read returns the rows built so far.
     */
    public List<BusinessstageinfoDALEx> queryAll() {
        List<BusinessstageinfoDALEx> list = new ArrayList<BusinessstageinfoDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = "select * from " + TABLE_NAME + " where "+ XWSTATUS +"=1";
                cursor = db.find(sql, new String[] {});
                while (cursor != null && cursor.moveToNext()) {
                    BusinessstageinfoDALEx dalex = new BusinessstageinfoDALEx();
                    dalex.setAnnotationField(cursor);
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
     * Looks rows up by xwopporstageid and returns the first, or null when none matches, the table
     * is missing or an error occurs.
     */
    public BusinessstageinfoDALEx queryById(String id) {
        BusinessstageinfoDALEx dalex = null;
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = "select * from " + TABLE_NAME + " " + " where " + XWOPPORSTAGEID + "=? ";
                cursor = db.find(sql, new String[] {id});
                if (cursor != null && cursor.moveToNext()) {
                    dalex = new BusinessstageinfoDALEx();
                    dalex.setAnnotationField(cursor);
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
     * Clears the table in the given db, then inserts each stage; an insert that throws stops the
     * loop with the earlier rows kept, and a null array leaves the table empty.
     */
    public void save(BusinessstageinfoDALEx[] list, EtionDB db) {
        try {
            db.execSQL("delete from " + TABLE_NAME);
            for (BusinessstageinfoDALEx dalex : list) {
                ContentValues values = dalex.tranform2Values();
                db.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getXwstagename() {
        return xwstagename;
    }

    public void setXwstagename(String xwstagename) {
        this.xwstagename = xwstagename;
    }

    public String getXwopporstageid() {
        return xwopporstageid;
    }

    public void setXwopporstageid(String xwopporstageid) {
        this.xwopporstageid = xwopporstageid;
    }

    public float getXwwinrate() {
        return xwwinrate;
    }

    public void setXwwinrate(float xwwinrate) {
        this.xwwinrate = xwwinrate;
    }

    public int getXwstatus() {
        return xwstatus;
    }

    public void setXwstatus(int xwstatus) {
        this.xwstatus = xwstatus;
    }
}
