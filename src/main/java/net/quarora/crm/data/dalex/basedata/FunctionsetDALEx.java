/*
 * Persists per-function settings, one row per function type with a status. Rows are mapped by
 * hand: tranform2Values writes the two columns and setPropertyByCursor reads them back. The array
 * save replaces the whole table. The single-model save updates the row for a type that already
 * exists or inserts a new one, checking with queryByType inside a transaction.
 */
package net.quarora.crm.data.dalex.basedata;

import android.content.ContentValues;
import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class FunctionsetDALEx extends SqliteBaseDALEx {
    private static final long serialVersionUID = 1L;

    public static final String XWFUNCTIONTYPE = "xwfunctiontype";
    /**
     * Known values for xwfunctiontype.
     */
    public static final int Type_WeeklySummary = 1;
    public static final int Type_Daily = 2;

    public static final String XWSTATUS = "xwstatus";

    /**
     * 功能类型
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT, primaryKey = true)
    private int xwfunctiontype;


    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwstatus;

    public static FunctionsetDALEx get() {
        return SqliteDao.getDao(FunctionsetDALEx.class);
    }

    public void save(FunctionsetDALEx[] models, EtionDB etiondb) {
        try {
            // Wipes all rows before inserting the new set; an exception stops the loop and is only
            // printed.
            etiondb.execSQL("delete from " + TABLE_NAME);
            for (FunctionsetDALEx model : models) {
                ContentValues values = tranform2Values(model);
                etiondb.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert by type: queryByType decides between update and insert, e.g. a model with type 2
     * updates the row where xwfunctiontype is bound to "2" if such a row exists, otherwise inserts
     * it.
     */
    public void save(FunctionsetDALEx model) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues values = tranform2Values(model);
            if (queryByType(model.getXwfunctiontype()) != null) {
                db.update(TABLE_NAME, values, "xwfunctiontype=?", new String[]{model.getXwfunctiontype() + ""});
            } else {
                db.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only runs if getDB returned a database; the transaction is marked successful and
            // ended here in finally, so it is ended even when the body threw.
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    public FunctionsetDALEx queryByType(int type) {
        Cursor cursor = null;
        FunctionsetDALEx dal = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                // The int type is written straight into the SQL text, so no bound arguments are
                // passed.
                cursor = db.find("select * from " + TABLE_NAME + " where xwfunctiontype = " + type, new String[]{});
                if (cursor != null && cursor.moveToNext()) {
                    dal = new FunctionsetDALEx();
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
     * Column keys come from the constants, so they match the names setPropertyByCursor reads back.
     */
    public ContentValues tranform2Values(FunctionsetDALEx dal) {
        ContentValues values = new ContentValues();
        values.put(XWSTATUS, dal.getXwstatus());
        values.put(XWFUNCTIONTYPE, dal.getXwfunctiontype());
        return values;
    }

    /**
     * Returns false only if a read throws; a null or closed cursor leaves dal unchanged and still
     * returns true.
     */
    public boolean setPropertyByCursor(FunctionsetDALEx dal, Cursor cursor) {
        boolean b = true;
        try {
            if (cursor != null && !cursor.isClosed()) {
                dal.setXwfunctiontype(cursor.getInt(cursor.getColumnIndex(XWFUNCTIONTYPE)));
                dal.setXwstatus(cursor.getInt(cursor.getColumnIndex(XWSTATUS)));
            }
        } catch (Exception e) {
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

    public int getXwfunctiontype() {
        return xwfunctiontype;
    }

    public void setXwfunctiontype(int xwfunctiontype) {
        this.xwfunctiontype = xwfunctiontype;
    }
}
