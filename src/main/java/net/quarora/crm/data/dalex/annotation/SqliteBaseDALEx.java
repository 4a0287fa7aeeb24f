package net.quarora.crm.data.dalex.annotation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.EtionDB;

/**
 * Base of every DALEx table. The table (name, create statement, primary key, getDB and isExist)
 * comes from OrmSqliteDALEx; this class reads and writes the DatabaseField values of a row and
 * holds the queries the DALEx classes share. A @SqliteTable TableName, where given, names the
 * table instead of the class name.
 */
public abstract class SqliteBaseDALEx extends OrmSqliteDALEx {
    private static final long serialVersionUID = 1L;

    /**
     * The work done inside one transaction; it is committed only when onTransaction answers true.
     */
    public interface OnTransactionListener {
        boolean onTransaction(EtionDB db);
    }

    /**
     * onResult is called only when the query has a row, with the cursor on the first row; the
     * cursor is closed afterwards. Any error goes to onException.
     */
    public interface OnQueryListener {
        void onResult(Cursor cursor);

        void onException(Exception e);
    }

    public SqliteBaseDALEx() {
        super();
        // Each instance reads the annotation. Without one, or with an empty TableName, the name
        // set by OrmSqliteDALEx stays.
        SqliteTable table = getClass().getAnnotation(SqliteTable.class);
        if (table != null && !TextUtils.isEmpty(table.TableName())) {
            TABLE_NAME = table.TableName();
        }
    }

    public String getSqliteTablename() {
        return TABLE_NAME;
    }

    private List<SqliteAnnotationCache.Column> getColumns() {
        return CrmObjectCache.getInstance().getSqliteAnnotationCache().getColumns(getClass());
    }

    /* ---------------- reading rows ---------------- */

    /**
     * Fills the fields from the current row of the cursor, then the autoincrement id, then calls
     * onSetCursorValueComplete. Where a join repeats a column name, the first one is taken.
     */
    public void setAnnotationField(Cursor cursor) {
        setCursorValue(cursor, true);
    }

    private void setCursorValue(Cursor cursor, boolean complete) {
        Map<String, String> values = new HashMap<String, String>();
        for (SqliteAnnotationCache.Column column : getColumns()) {
            // A column absent from the query (index -1) is skipped, so a partial select leaves
            // those fields as they were.
            int index = cursor.getColumnIndex(column.name);
            if (index >= 0) {
                // SQL NULL is passed on as null, which later becomes null for text, 0 for numbers
                // and false for booleans.
                values.put(column.name, cursor.isNull(index) ? null : cursor.getString(index));
            }
        }
        setAnnotationField(values);
        // The autoincrement id is read after the fields. A null id leaves the current one.
        int index = cursor.getColumnIndex(INDEXID);
        if (index >= 0 && !cursor.isNull(index)) {
            setIndexId(cursor.getInt(index));
        }
        if (complete) {
            onSetCursorValueComplete(cursor);
        }
    }

    /**
     * Sets each field whose column name is a key of the map; other fields keep their value. An
     * empty or unreadable number is 0.
     */
    public void setAnnotationField(Map<String, String> contentValues) {
        if (contentValues == null) {
            return;
        }
        for (SqliteAnnotationCache.Column column : getColumns()) {
            if (!contentValues.containsKey(column.name)) {
                continue;
            }
            String value = contentValues.get(column.name);
            try {
                Class<?> type = column.field.getType();
                if (type == String.class) {
                    column.field.set(this, value);
                } else if (type == int.class || type == Integer.class) {
                    // The cast truncates, e.g. "12.9" gives 12. A value beyond the int range gives
                    // Integer.MAX_VALUE or MIN_VALUE.
                    column.field.set(this, (int) toNumber(value));
                } else if (type == long.class || type == Long.class) {
                    column.field.set(this, (long) toNumber(value));
                } else if (type == float.class || type == Float.class) {
                    column.field.set(this, (float) toNumber(value));
                } else if (type == double.class || type == Double.class) {
                    column.field.set(this, toNumber(value));
                } else if (type == boolean.class || type == Boolean.class) {
                    // Only "1" or "true" in any case gives true. Everything else, including null,
                    // gives false.
                    column.field.set(this, "1".equals(value) || "true".equalsIgnoreCase(value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every number goes through double, so longs above 2^53 lose precision, e.g.
     * "9007199254740993" reads as 9007199254740992.
     */
    private static double toNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Called after a row was read from a cursor; subclasses load what the row refers to.
     */
    protected void onSetCursorValueComplete(Cursor cursor) {
    }

    /**
     * The row whose primary key is id, or null.
     */
    public <T extends SqliteBaseDALEx> T findById(String id) {
        String sql = "select * from " + TABLE_NAME + " where " + getPrimaryKey() + "=?";
        return findOne(sql, new String[]{id});
    }

    /**
     * The first row of the query as this class, or null.
     */
    public <T extends SqliteBaseDALEx> T findOne(String sql, String[] args) {
        List<T> list = query(sql, args, null, true, true);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every row of the query as this class; empty when the table is missing or the query fails.
     */
    public <T extends SqliteBaseDALEx> List<T> findList(String sql, String[] args) {
        return query(sql, args, null, true, false);
    }

    /**
     * Every row of the query as clazz (this class when null); with complete false the rows skip
     * onSetCursorValueComplete, so what they refer to is not loaded.
     */
    public <T extends SqliteBaseDALEx> List<T> findList(String sql, String[] args, Class<T> clazz, boolean complete) {
        return query(sql, args, clazz, complete, false);
    }

    @SuppressWarnings("unchecked")
    private <T extends SqliteBaseDALEx> List<T> query(String sql, String[] args, Class<T> clazz, boolean complete, boolean first) {
        List<T> result = new ArrayList<T>();
        // The row class needs a public no-argument constructor. If creating or filling a row
        // throws, the rows read so far are still returned.
        Class<T> rowClass = clazz != null ? clazz : (Class<T>) getClass();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find(sql, args);
                while (cursor != null && cursor.moveToNext()) {
                    T row = rowClass.newInstance();
                    ((SqliteBaseDALEx) row).setCursorValue(cursor, complete);
                    result.add(row);
                    if (first) {
                        break;
                    }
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

    public void queryByCursor(String sql, String[] args, OnQueryListener listener) {
        Cursor cursor = null;
        try {
            // Unlike query, there is no table check here, so a missing table reaches onException.
            cursor = getDB().find(sql, args);
            // Only the first row is positioned. A listener that wants more rows moves the cursor
            // itself.
            if (cursor != null && cursor.moveToFirst()) {
                listener.onResult(cursor);
            }
        } catch (Exception e) {
            listener.onException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public boolean isTableEmpty() {
        int count = 0;
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find("select count(*) from " + TABLE_NAME, null);
                if (cursor != null && cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // A missing table or a failed query also counts as empty.
        return count == 0;
    }

    /* ---------------- values of this row ---------------- */

    /**
     * The field values by column, typed as the fields are (for JSON).
     */
    public HashMap<String, Object> getAFValue() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (SqliteAnnotationCache.Column column : getColumns()) {
            try {
                map.put(column.name, column.field.get(this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * The field values by column, as text; a null field stays null.
     */
    public Map<String, String> getAnnotationFieldValue() {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : getAFValue().entrySet()) {
            // Booleans become "true" or "false", which setAnnotationField reads back to the same
            // value.
            map.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        return map;
    }

    public JSONObject getJsonAnnotationFieldValue() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : getAFValue().entrySet()) {
            try {
                // With org.json, a null value removes the key, so null fields are left out of the
                // JSON.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * The value of the primary key field as text, or null.
     */
    public String getPrimaryId() {
        // This is null unless the primary key name matches a DatabaseField column name.
        Object value = getAFValue().get(getPrimaryKey());
        return value == null ? null : String.valueOf(value);
    }

    protected ContentValues tranform2Values() {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> entry : getAFValue().entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                values.putNull(entry.getKey());
            } else if (value instanceof Integer) {
                values.put(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                values.put(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                values.put(entry.getKey(), (Float) value);
            } else if (value instanceof Double) {
                values.put(entry.getKey(), (Double) value);
            } else if (value instanceof Boolean) {
                // Booleans are stored as 1 or 0, and "1" reads back as true.
                values.put(entry.getKey(), ((Boolean) value) ? 1 : 0);
            } else {
                // Any other field type is stored as its text.
                values.put(entry.getKey(), String.valueOf(value));
            }
        }
        return values;
    }

    /* ---------------- writing rows ---------------- */

    /**
     * Updates the row with this primary key, or inserts it when there is none (or no key).
     */
    public void saveOrUpdate() {
        operatorWithTransaction(new OnTransactionListener() {
            @Override
            public boolean onTransaction(EtionDB db) {
                saveOrUpdate(db);
                return true;
            }
        });
    }

    /**
     * Saves or updates every row in one transaction; nothing is kept when one fails.
     */
    public <T extends SqliteBaseDALEx> void saveOrUpdate(final T[] list) {
        if (list == null) {
            return;
        }
        operatorWithTransaction(new OnTransactionListener() {
            @Override
            public boolean onTransaction(EtionDB db) {
                for (T dalex : list) {
                    ((SqliteBaseDALEx) dalex).saveOrUpdate(db);
                }
                return true;
            }
        });
    }

    private void saveOrUpdate(EtionDB db) {
        ContentValues values = tranform2Values();
        String key = getPrimaryKey();
        String id = getPrimaryId();
        // With no key, or a null id, the row is inserted. An empty id string still goes through
        // isExist.
        if (!TextUtils.isEmpty(key) && id != null && isExist(key, id)) {
            db.update(TABLE_NAME, values, key + "=?", new String[]{id});
        } else {
            // The table is made only on the insert path, since the update path found an existing
            // row.
            if (!db.isTableExits(TABLE_NAME)) {
                createTable(db);
            }
            db.save(TABLE_NAME, values);
        }
    }

    public void deleteById(String id) {
        try {
            EtionDB db = getDB();
            // There is no table check here, so deleting from a missing table only logs the error.
            db.delete(TABLE_NAME, getPrimaryKey() + "=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the listener in a transaction of the account's database; it is committed when the
     * listener answers true and rolled back when it answers false or throws. The answer is
     * returned (false after an error).
     */
    protected boolean operatorWithTransaction(OnTransactionListener listener) {
        boolean result = false;
        SQLiteDatabase connection = null;
        // began guards endTransaction. If getDB or beginTransaction throws, no transaction was
        // started, and ending one would throw again.
        boolean began = false;
        try {
            EtionDB db = getDB();
            connection = db.getConnection();
            connection.beginTransaction();
            began = true;
            result = listener.onTransaction(db);
            if (result) {
                connection.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (began) {
                connection.endTransaction();
            }
        }
        return result;
    }
}
