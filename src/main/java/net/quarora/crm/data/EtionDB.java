package net.quarora.crm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.SystemLogicHelper;

/**
 * The SQLite database of one account. The file is named after the account signed in when the
 * instance is made (CrmObjectCache keeps one instance per account); tables are created by the
 * DALEx classes when they are first used.
 */
public class EtionDB {
    private static final int DB_VERSION = 1;
    private static final String DB_PREFIX = "xwmcrm_";

    private final Context context;
    private final SQLiteOpenHelper helper;

    public EtionDB(Context context) {
        this.context = context;
        String account = CrmAppContext.getInstance().getLastAccount();
        this.helper = new SQLiteOpenHelper(context, DB_PREFIX + account + ".db", null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                SystemLogicHelper.runDatabaseUpgrade(EtionDB.this.context, db);
            }
        };
    }

    public SQLiteDatabase getConnection() {
        return helper.getWritableDatabase();
    }

    public boolean isTableExits(String tableName) {
        Cursor cursor = null;
        try {
            cursor = getConnection().rawQuery("select count(*) from sqlite_master where type='table' and name=? collate nocase",
                    new String[]{tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs a query; the caller closes the cursor. args may be null.
     */
    public Cursor find(String sql, String[] args) {
        return getConnection().rawQuery(sql, args);
    }

    /**
     * Inserts one row; an error is thrown.
     */
    public boolean save(String table, ContentValues values) {
        return getConnection().insertOrThrow(table, null, values) != -1;
    }

    /**
     * True when at least one row was changed.
     */
    public boolean update(String table, ContentValues values, String where, String[] args) {
        return getConnection().update(table, values, where, args) > 0;
    }

    public boolean delete(String table, String where, String[] args) {
        return getConnection().delete(table, where, args) > 0;
    }

    /**
     * False when the statement fails.
     */
    public boolean execSQL(String sql) {
        try {
            getConnection().execSQL(sql);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs the CREATE statement of the table; an error is thrown, so that a table that could not
     * be made is not taken as made.
     */
    public void creatTable(String sql, String tableName) {
        getConnection().execSQL(sql);
    }

    public boolean deleteTable(String tableName) {
        return execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    public void close() {
        helper.close();
    }
}
