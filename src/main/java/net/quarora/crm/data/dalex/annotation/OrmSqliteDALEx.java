/*
 * Base for table-backed records: it derives a table name from the class, builds a CREATE TABLE
 * statement from the fields carrying DatabaseField, and creates the table in the database of the
 * last signed-in account. getInstance makes one instance per class name, runs initTableField then
 * createTable on it, and caches it in a static map, so later calls skip table setup. Column types
 * from every class land in one static map shared by all subclasses. isExist looks a value up in
 * the primary-key column and creates the table when it is missing.
 */
package net.quarora.crm.data.dalex.annotation;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.EtionDB;

public class OrmSqliteDALEx implements Serializable {
    private final static long serialVersionUID = 1L;
    /**
     * Name of the autoincrement key column that initTableField always puts first.
     */
    protected final static String INDEXID = "id";
    protected String TABLE_NAME = "";
    protected String PRIMARYKEY = "";
    private int indexId;

    protected static Map<String, DatabaseField.FieldType> fieldTypeMap = new HashMap<String, DatabaseField.FieldType>();

    protected static Map<String, String> fieldMethodMap = new HashMap<String, String>();

    protected String SQL_CREATETABLE = "";

    private static Map<String, OrmSqliteDALEx> regInstanceMap = new ConcurrentHashMap<String, OrmSqliteDALEx>();

    /**
     * Field initializers have run by now, so TABLE_NAME is still empty here and gets derived from
     * the runtime class.
     */
    protected OrmSqliteDALEx() {
        if (TextUtils.isEmpty(TABLE_NAME)) {
            createTableName();
        }
    }

    /**
     * A null name falls back to this base class. If creating the instance, reading its fields or
     * making the table throws, the error is printed, nothing is cached and null is returned.
     */
    protected static OrmSqliteDALEx getInstance(String name) {
        if (name == null) {
            name = OrmSqliteDALEx.class.getName();
        }
        OrmSqliteDALEx instance = null;
        instance = regInstanceMap.get(name);
        if (instance == null) {
            try {
                instance = (OrmSqliteDALEx) Class.forName(name).newInstance();
                instance.initTableField();
                instance.createTable(getDB());
                regInstanceMap.put(name, instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Empties the cache of getInstance (SqliteDao.clear), so the next lookup creates the table in
     * the database of the account signed in then.
     */
    static void clearInstances() {
        regInstanceMap.clear();
    }

    public String getTableName() {
        if(!TextUtils.isEmpty(TABLE_NAME)) {
            createTableName();
        }
        return TABLE_NAME;
    }

    /**
     * Keeps the last dot-separated part of the class name, e.g.
     * net.quarora.crm.data.dalex.basedata.AbandonreasonDALEx gives xwmcrm_t_AbandonreasonDALEx.
     */
    public void createTableName() {
        if (TextUtils.isEmpty(TABLE_NAME)) {
            Class<?> cls = getClass();
            String[] pa = cls.getName().split("\\.");
            TABLE_NAME = "xwmcrm_t_" + pa[pa.length - 1];
        }
    }

    /**
     * Reads only fields declared in the class itself, not inherited ones, and skips those without
     * DatabaseField. For AbandonreasonDALEx the statement is, in the order reflection returns the
     * fields, CREATE TABLE IF NOT EXISTS xwmcrm_t_AbandonreasonDALEx (id integer primary key
     * autoincrement, `xwreasonid` VARCHAR,`xwreason` VARCHAR,`xwstatus` INT). The marked primary
     * key only sets PRIMARYKEY; in SQL the sole key is id.
     */
    protected void initTableField() {
        Field[] fields = getClass().getDeclaredFields();
        StringBuilder sql_createTable = new StringBuilder();
        sql_createTable.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME);
        sql_createTable.append(" (id integer primary key autoincrement, ");
        String fStr;
        List<String> fieldsStr = new ArrayList<String>();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            DatabaseField dbf = f.getAnnotation(DatabaseField.class);
            String fieldName;
            if (dbf != null) {
                if (TextUtils.isEmpty(dbf.fieldName())) {
                    fieldName = f.getName();
                } else {
                    fieldName = dbf.fieldName();
                }
                fieldsStr.add("`" + fieldName + "` " + dbf.Type());
                if (dbf.primaryKey()) {
                    // The column name. If several fields are marked, the last one wins.
                    PRIMARYKEY = fieldName;
                }
                // fieldTypeMap is static, so a column name used by two classes keeps the type of
                // whichever class was read last.
                fieldTypeMap.put(fieldName, dbf.Type());
            }
        }
        fStr = TextUtils.join(",", fieldsStr);
        sql_createTable.append(fStr);
        sql_createTable.append(")");
        SQL_CREATETABLE = sql_createTable.toString();
    }

    /**
     * Fills SQL_CREATETABLE first when the fields were not read yet, so this also works on an
     * instance made with new.
     */
    protected void createTable(EtionDB db) {
        if (TextUtils.isEmpty(SQL_CREATETABLE)) {
            initTableField();
        }
        if (!db.isTableExits(TABLE_NAME) && !db.isTableExits(SQL_CREATETABLE)) {
            db.creatTable(SQL_CREATETABLE, TABLE_NAME);
        }
    }

    public void Save(OrmSqliteDALEx dalex) {
    }

    public boolean isExist(String id) {
        return isExist(getPrimaryKey(), id);
    }

    /**
     * The primary key column; the fields are read on first use, so an instance made with new has
     * it too.
     */
    public String getPrimaryKey() {
        if (TextUtils.isEmpty(SQL_CREATETABLE)) {
            initTableField();
        }
        return PRIMARYKEY;
    }

    /**
     * Only id is bound as a parameter; the column and table names go straight into the SQL. A
     * missing table is created and the result is false; errors are printed and also give false.
     */
    public boolean isExist(String primaryKey, String id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = "select " + primaryKey + " from " + TABLE_NAME + " where " + primaryKey + " =? ";
                cursor = db.find(sql, new String[] {id});
                if (cursor != null && cursor.moveToNext()) {
                    result = true;
                }
            } else {
                createTable(db);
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
     * The database follows whichever account CrmAppContext reports as last, looked up again at
     * each call.
     */
    protected static EtionDB getDB() {
        String account = CrmAppContext.getInstance().getLastAccount();
        EtionDB db = CrmObjectCache.getInstance().getEtionDbFromUserAccunt(account);
        return db;
    }

    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }
}
