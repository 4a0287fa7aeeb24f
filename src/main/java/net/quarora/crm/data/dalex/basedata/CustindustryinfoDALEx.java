/*
 * Keeps the customer industry list in a local table. save replaces the table's contents with a
 * synced array, and queryAll reads back the active rows as new objects. Both work through the
 * shared instance from get(), using the inherited TABLE_NAME and the annotated fields, with
 * xwindustryid as the primary key, for the SQL and the column mapping.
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
 * Local cache of customer industries, keyed by xwindustryid; each sync replaces the whole table.
 */
public class CustindustryinfoDALEx extends SqliteBaseDALEx {
    private static final long serialVersionUID = 1L;
    /**
     * Column names, spelled the same as the annotated fields below.
     */
    public static final String XWINDUSTRYNAME = "xwindustryname";
    public static final String XWINDUSTRYID = "xwindustryid";
    public static final String XWSTATUS = "xwstatus";

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwindustryname;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwindustryid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwstatus;


    /**
     * May be null when the instance or its table could not be made (see SqliteDao.getDao), so
     * callers of save and queryAll through it must expect that.
     */
    public static CustindustryinfoDALEx get() {
        return SqliteDao.getDao(CustindustryinfoDALEx.class);
    }

    /**
     * The table is emptied first so the array becomes the full contents; runs in the caller's
     * transaction on etiondb.
     */
    public void save(CustindustryinfoDALEx[] models, EtionDB etiondb) {
        try {
            // Deleting before inserting is what makes the array the whole table: an industry
            // missing from it is gone after the sync, and an empty array leaves the table empty.
            etiondb.execSQL("delete from " + TABLE_NAME);
            for (CustindustryinfoDALEx model : models) {
                // Each model is turned into its annotated column values before it is written.
                ContentValues values = model.tranform2Values();
                etiondb.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<CustindustryinfoDALEx> queryAll() {
        Cursor cursor = null;
        List<CustindustryinfoDALEx> list = new ArrayList<CustindustryinfoDALEx>();
        try {
            EtionDB db = getDB();
            // Checking for the table first lets a read before any sync return an empty list
            // instead of querying a missing table.
            if (db.isTableExits(TABLE_NAME)) {
                // Only rows with xwstatus 1 are listed; rows with other statuses stay stored but
                // are not returned.
                cursor = db.find("select * from " + TABLE_NAME + " where xwstatus=1", new String[]{});
                while (cursor != null && cursor.moveToNext()) {
                    CustindustryinfoDALEx dal = new CustindustryinfoDALEx();
                    // Fills the new object's annotated fields from the cursor's current row.
                    dal.setAnnotationField(cursor);
                    list.add(dal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception, in which case the
            // rows read so far are returned, possibly none.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }


    public String getXwindustryname() {
        return xwindustryname;
    }

    public void setXwindustryname(String xwindustryname) {
        this.xwindustryname = xwindustryname;
    }

    public String getXwindustryid() {
        return xwindustryid;
    }

    public void setXwindustryid(String xwindustryid) {
        this.xwindustryid = xwindustryid;
    }
}
