/*
 * Stores calendar weeks, each with an id, a week number, a year and its first and last day as date
 * strings, and finds them by id or by a day that falls inside a week. The save methods turn
 * objects into column values with tranform2Values and update or insert by weekid inside a
 * transaction. The query methods turn each cursor row back into an object with
 * setPropertyByCursor, so the column names used by those two methods must stay in step. The date
 * lookups compare through SQLite's date(), so stored start and end times must be in a form date()
 * accepts. The save and query methods print and swallow their own errors.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;
import net.quarora.crm.util.CommonUtil;

public class WeekOfYearDALEx extends SqliteBaseDALEx {

    /**
     * These names are used by tranform2Values, setPropertyByCursor and the SQL strings alike, so
     * changing one here changes it in all of them.
     */
    protected static final String WEEKID = "weekid";
    protected static final String XWWEEK = "xwweek";
    protected static final String XWYEAR = "xwyear";
    protected static final String XWSTARTTIME = "xwstarttime";
    protected static final String XWENDTIME = "xwendtime";

    private static final long serialVersionUID = 1L;

    @DatabaseField(fieldName = WEEKID, Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String id;//一周唯一编号
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwweek;//一年中的第几周
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwyear;//该周的年
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwstarttime;//本周第一天
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwendtime;//本周最后一天

    public static WeekOfYearDALEx get() {
        return SqliteDao.getDao(WeekOfYearDALEx.class);
    }

    /**
     * Writes all weeks in one transaction, updating rows whose weekid already exists and inserting
     * the rest. A null array or element throws inside the try and is only printed, and the finally
     * still marks the transaction successful, so weeks written before the failure are kept.
     */
    public void save(WeekOfYearDALEx[] list) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();

            for (WeekOfYearDALEx weekOfYearDALEx : list) {
                ContentValues values = tranform2Values(weekOfYearDALEx);
                if (isExist(WEEKID, weekOfYearDALEx.getId())) {
                    db.update(TABLE_NAME, values, WEEKID + "=?", new String[] { weekOfYearDALEx.getId() });
                } else {
                    db.save(TABLE_NAME, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Single-object form of the array save, with the same update-or-insert rule and the same
     * commit in finally.
     */
    public void save(WeekOfYearDALEx weekOfYearDALEx) {
        EtionDB db = null;
        Cursor cursor = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();

            ContentValues values = tranform2Values(weekOfYearDALEx);
            if (isExist(WEEKID, weekOfYearDALEx.getId())) {
                db.update(TABLE_NAME, values, WEEKID + "=?", new String[] { weekOfYearDALEx.getId() });
            } else {
                db.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            if (null != db) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Returns the first row whose weekid equals id, or null when there is none, the table is
     * missing or the query fails.
     */
    public WeekOfYearDALEx queryById(String id) {
        EtionDB db = null;
        WeekOfYearDALEx weekOfYearDALEx = null;
        Cursor cursor = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = "select * from " + TABLE_NAME + " where " + WEEKID + " =? ";
                cursor = db.find(sql, new String[] { id });
                if (null != cursor && cursor.moveToNext()) {
                    weekOfYearDALEx = new WeekOfYearDALEx();
                    setPropertyByCursor(weekOfYearDALEx, cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return weekOfYearDALEx;
    }

    /**
     * Today is formatted as yyyy-MM-dd and written into the SQL text; date() brings the stored
     * times to the same form, and BETWEEN includes both ends, so a week's first and last day both
     * match that week. A stored time that date() cannot read gives NULL, and that row never
     * matches.
     */
    public WeekOfYearDALEx queryToadyInWeek() {
        EtionDB db = null;
        WeekOfYearDALEx weekOfYearDALEx = null;
        Cursor cursor = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                final String today = CommonUtil.getTime("yyyy-MM-dd");
                final String statement = "select * from " + TABLE_NAME + " where "+ "date('"+ today+"'" + ") between date(" + XWSTARTTIME + ") and date(" + XWENDTIME + ")";
                cursor = db.find(statement, new String[0]);
                // Only the first matching row is used; with no order by, which of several
                // overlapping weeks comes first is not fixed.
                if (null != cursor && cursor.moveToNext()) {
                    weekOfYearDALEx = new WeekOfYearDALEx();
                    setPropertyByCursor(weekOfYearDALEx, cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return weekOfYearDALEx;
    }

    /**
     * Same lookup as queryToadyInWeek for any given day, bound as a parameter; if date() cannot
     * read time, nothing matches and null is returned.
     */
    public WeekOfYearDALEx queryInWeek(String time) {
        EtionDB db = null;
        WeekOfYearDALEx weekOfYearDALEx = null;
        Cursor cursor = null;
        try{
            db = getDB();
            if(db.isTableExits(TABLE_NAME)){
                final String statement ="select * from "+ TABLE_NAME +" where "+ "date(?) between date("+ XWSTARTTIME +") and date("+ XWENDTIME +")";
                cursor = db.find(statement, new String[] { time });
                if(null != cursor && cursor.moveToNext()){
                    weekOfYearDALEx = new WeekOfYearDALEx();
                    setPropertyByCursor(weekOfYearDALEx, cursor);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return weekOfYearDALEx;
    }

    /**
     * The inner statement looks up the id of the row whose range contains today, and three less
     * than that is the number of rows skipped before taking up to five. For example an id of 10
     * gives OFFSET 7, returning the 8th to 12th rows. There is no order by, so the rows follow
     * SQLite's storage order, and a failed query returns an empty list.
     */
    public List<WeekOfYearDALEx> queryRecentlyWeeks() {
        List<WeekOfYearDALEx> queryResultList = new ArrayList<WeekOfYearDALEx>();
        EtionDB db = null;
        WeekOfYearDALEx weekOfYearDALEx = null;
        Cursor cursor = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                final String today = CommonUtil.getTime("yyyy-MM-dd");
                final String statement = "select id from " + TABLE_NAME + " where " + "date('" + today + "'" + ") between date(" + XWSTARTTIME + ") and date(" + XWENDTIME + ")";
                final String selectsql = "select * from " + TABLE_NAME + " LIMIT 5 OFFSET ((" + statement + ")-3)";
                cursor = db.find(selectsql, new String[0]);
                while (null != cursor && cursor.moveToNext()) {
                    weekOfYearDALEx = new WeekOfYearDALEx();
                    setPropertyByCursor(weekOfYearDALEx, cursor);
                    queryResultList.add(weekOfYearDALEx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return queryResultList;
    }

    /**
     * Returns every row in SQLite's row order, since no order by is given, or an empty list when
     * the table is missing.
     */
    public List<WeekOfYearDALEx> queryAll() {
        List<WeekOfYearDALEx> queryResultList = new ArrayList<WeekOfYearDALEx>();
        EtionDB db = null;
        WeekOfYearDALEx weekOfYearDALEx = null;
        Cursor cursor = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                final String statement = "select * from " + TABLE_NAME;
                cursor = db.find(statement, new String[0]);
                while (null != cursor && cursor.moveToNext()) {
                    weekOfYearDALEx = new WeekOfYearDALEx();
                    setPropertyByCursor(weekOfYearDALEx, cursor);
                    queryResultList.add(weekOfYearDALEx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return queryResultList;
    }

    /**
     * Reads only the passed object, never this instance's fields, so any instance can convert any
     * week.
     */
    public ContentValues tranform2Values(WeekOfYearDALEx weekOfYearDALEx) {
        ContentValues values = new ContentValues();
        values.put(WEEKID, weekOfYearDALEx.getId());
        values.put(XWWEEK, weekOfYearDALEx.getXwweek());
        values.put(XWYEAR, weekOfYearDALEx.getXwyear());
        values.put(XWSTARTTIME, weekOfYearDALEx.getXwstarttime());
        values.put(XWENDTIME, weekOfYearDALEx.getXwendtime());
        return values;
    }

    /**
     * Fills the given object from the cursor's current row by column name, so the query must
     * return all five columns. A missing column gives index -1, the read fails, and false is
     * returned. A null or closed cursor leaves the object unchanged but still returns true, and
     * the query methods here ignore the flag.
     */
    public boolean setPropertyByCursor(WeekOfYearDALEx weekOfYearDALEx, Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                weekOfYearDALEx.setId(cursor.getString(cursor.getColumnIndex(WEEKID)));
                weekOfYearDALEx.setXwweek(cursor.getInt(cursor.getColumnIndex(XWWEEK)));
                weekOfYearDALEx.setXwyear(cursor.getInt(cursor.getColumnIndex(XWYEAR)));
                weekOfYearDALEx.setXwstarttime(cursor.getString(cursor.getColumnIndex(XWSTARTTIME)));
                weekOfYearDALEx.setXwendtime(cursor.getString(cursor.getColumnIndex(XWENDTIME)));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getXwweek() {
        return xwweek;
    }

    public void setXwweek(int xwweek) {
        this.xwweek = xwweek;
    }

    public int getXwyear() {
        return xwyear;
    }

    public void setXwyear(int xwyear) {
        this.xwyear = xwyear;
    }

    public String getXwstarttime() {
        return xwstarttime;
    }

    public void setXwstarttime(String xwstarttime) {
        this.xwstarttime = xwstarttime;
    }

    public String getXwendtime() {
        return xwendtime;
    }

    public void setXwendtime(String xwendtime) {
        this.xwendtime = xwendtime;
    }
}
