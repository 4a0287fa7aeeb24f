/*
 * Persists business plugin records in a local SQLite table keyed by orginpluginid, using the
 * SqliteBaseDALEx base for table creation, transactions and cursor queries. save() upserts one
 * record or an array inside a transaction: isExist picks an update on the primary key or an
 * insert. updateOrder rewrites only the updatetime and menuorder columns. queryById and queryAll
 * read rows back and attach the newest PluginDALEx that shares the same orginpluginid; queryAll
 * keeps only rows that have such a plugin.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.DatabaseField.FieldType;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class BusinessPluginDALEx extends SqliteBaseDALEx {
    private static final long serialVersionUID = 1L;

    /**
     * dalex is set to null just before the check, so the branch runs on every call: each call
     * returns a fresh instance and tries createTable again. A createTable failure is printed and
     * the instance is still returned.
     */
    public static BusinessPluginDALEx get() {
        BusinessPluginDALEx dalex = null;

        if (dalex == null) {
            EtionDB db = getDB();
            dalex = new BusinessPluginDALEx();

            try {
                dalex.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dalex;
    }

    public void save(final BusinessPluginDALEx dalex) {
        if (dalex != null) {
            operatorWithTransaction(new OnTransactionListener() {
                @Override
                public boolean onTransaction(EtionDB etionDB) {
                    ContentValues values = dalex.tranform2Values();
                    // The upsert is decided by primary key. A row that already exists is
                    // overwritten with every value from tranform2Values, matched on
                    // getPrimaryKey(); otherwise a new row is inserted.
                    if (isExist(dalex.getOrginpluginid())) {
                        etionDB.update(TABLE_NAME, values, getPrimaryKey() + "=?", new String[]{dalex.getOrginpluginid()});
                    } else {
                        etionDB.save(TABLE_NAME, values);
                    }
                    return true;
                }
            });
        }
    }


    /**
     * All elements are upserted inside one transaction, using the same isExist check as the
     * single-record save. A null array does nothing.
     */
    public void save(final BusinessPluginDALEx[] list) {
        if (list != null) {
            operatorWithTransaction(new OnTransactionListener() {
                @Override
                public boolean onTransaction(EtionDB etionDB) {
                    for (BusinessPluginDALEx dalex : list) {
                        ContentValues values = dalex.tranform2Values();
                        if (isExist(dalex.getOrginpluginid())) {
                            etionDB.update(TABLE_NAME, values, getPrimaryKey() + "=?", new String[]{dalex.getOrginpluginid()});
                        } else {
                            etionDB.save(TABLE_NAME, values);
                        }
                    }

                    return true;
                }
            });
        }
    }


    public BusinessPluginDALEx queryById(String id) {
        // The instance is created before the query runs, so the caller gets an object whether or
        // not onResult fills it; getOrginpluginid() stays null when nothing was read.
        final BusinessPluginDALEx dalex = new BusinessPluginDALEx();
        String sql = "select * from " + TABLE_NAME + "  where " + getPrimaryKey() + "=? ";
        String[] params = new String[]{id};

        queryByCursor(sql, params, new OnQueryListener() {
            @Override
            public void onResult(Cursor c) {
                dalex.setAnnotationField(c);
                // Plugins are matched on the same orginpluginid, and getTheNewPlugin picks one of
                // them. When the list is empty, plugin stays null.
                List<PluginDALEx> plist = PluginDALEx.get().queryByOrignPluginid(dalex.getOrginpluginid());
                if (plist.size() != 0) {
                    dalex.setPlugin(PluginDALEx.getTheNewPlugin(plist));
                }
            }


            @Override
            public void onException(Exception e) {

            }
        });

        return dalex;
    }


    /**
     * Deletes by primary key; any exception is printed and swallowed, so the caller gets no signal
     * of failure.
     */
    @Override
    public void deleteById(String id) {
        try {
            EtionDB db = getDB();
            db.delete(TABLE_NAME, getPrimaryKey() + "=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<BusinessPluginDALEx> queryAll() {
        final List<BusinessPluginDALEx> list = new ArrayList<BusinessPluginDALEx>();
        // datetime() makes text timestamps compare as times. Rows sort by menuorder ascending
        // first; ties put the most recently updated first.
        String sql = "select * from " + TABLE_NAME + " order by menuorder,datetime(updatetime) desc";
        String []params = new String[]{};
        queryByCursor(sql, params, new OnQueryListener() {
            @Override
            public void onResult(Cursor c) {
                // The do-while reads the row the cursor is already on before it advances.
                do {
                    // get() is used per row, so createTable is attempted once for every row read.
                    BusinessPluginDALEx dalex = BusinessPluginDALEx.get();
                    dalex.setAnnotationField(c);
                    List<PluginDALEx> plist = PluginDALEx.get().queryByOrignPluginid(dalex.getOrginpluginid());
                    // A row whose orginpluginid matches no plugin is dropped from the result, so
                    // the list can be shorter than the table.
                    if (plist.size() != 0) {
                        dalex.setPlugin(PluginDALEx.getTheNewPlugin(plist));
                        list.add(dalex);
                    }
                } while (c.moveToNext());
            }

            @Override
            public void onException(Exception e){

            }
        });
        return list;
    }

    //插件编码
    @DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
    private String orginpluginid;
    public String getOrginpluginid() {
        return orginpluginid;
    }

    public void setOrginpluginid(String orginpluginid) {
        this.orginpluginid = orginpluginid;
    }

    /**
     * Stored under the column plugin_index, not under the field name.
     */
    @DatabaseField(Type = FieldType.VARCHAR, fieldName = "plugin_index")
    private String index;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * This field has no DatabaseField annotation and is set here only by the two query methods.
     */
    private PluginDALEx plugin;

    public PluginDALEx getPlugin() {
        return plugin;
    }

    public void setPlugin(PluginDALEx plugin) {
        this.plugin = plugin;
    }


    @DatabaseField(Type = FieldType.VARCHAR)
    private String datacollect;

    public String getDatacollect() {
        return datacollect;
    }

    public void setDatacollect(String datacollect) {
        this.datacollect = datacollect;
    }


    /**
     * Only existing rows are touched; an id with no row is skipped silently, because nothing is
     * inserted. The WHERE clause names the orginpluginid column directly instead of calling
     * getPrimaryKey().
     */
    public void updateOrder(final BusinessPluginDALEx[] list) {
        if (list != null) {
            this.operatorWithTransaction(new OnTransactionListener() {
                @Override
                public boolean onTransaction(EtionDB db) {
                    for (BusinessPluginDALEx dalex : list) {
                        ContentValues values = new ContentValues();

                        values.put("updatetime", dalex.getUpdatetime());
                        values.put("menuorder", dalex.getMenuorder());

                        db.update(TABLE_NAME,values,"orginpluginid=? ",new String[]{dalex.getOrginpluginid()});
                    }

                    return true;
                }
            });
        }
    }

    @DatabaseField(Type = FieldType.VARCHAR)
    private String updatetime;

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * menuorder is the first sort key in queryAll.
     */
    @DatabaseField(Type = FieldType.INT)
    private int menuorder;

    public int getMenuorder() {
        return menuorder;
    }

    public void setMenuorder(int menuorder) {
        this.menuorder = menuorder;
    }
}
