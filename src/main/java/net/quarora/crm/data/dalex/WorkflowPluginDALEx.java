/*
 * Stores the ordering data of workflow plugins, keyed by orginpluginid, in a SQLite table built
 * from the @DatabaseField fields. The save overloads write rows as upserts, and updateOrder
 * rewrites only menuorder and updatetime. On reading, queryById and queryAll copy each row into an
 * instance and look up the PluginDALEx records that share its orginpluginid. getTheNewPlugin then
 * picks the one with the highest version to attach. The attached plugin lives only in memory and
 * is not a stored column.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class WorkflowPluginDALEx extends SqliteBaseDALEx {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key; save, queryById, deleteById and updateOrder all match rows on it.
     */
    @DatabaseField(Type =DatabaseField.FieldType.VARCHAR,primaryKey = true)
    private String orginpluginid;

    /**
     * Stored under the column plugin_index rather than the field name, so raw SQL must use
     * plugin_index.
     */
    @DatabaseField(fieldName ="plugin_index", Type =DatabaseField.FieldType.VARCHAR)
    private String index;

    /**
     * First sort key of queryAll, ascending.
     */
    @DatabaseField(Type =DatabaseField.FieldType.INT)
    private int menuorder;

    @DatabaseField(Type =DatabaseField.FieldType.VARCHAR)
    private String updatetime;

    /**
     * Not annotated, so it is not persisted; only queryById and queryAll fill it, from
     * PluginDALEx.
     */
    private PluginDALEx plugin;

    /**
     * Returns a new instance on every call after asking it to create its table; a failure there is
     * printed and the instance is still returned.
     */
    public static WorkflowPluginDALEx get() {
        WorkflowPluginDALEx workflowPluginDALEx = null;
        if (workflowPluginDALEx == null) {
            EtionDB db = getDB();
            workflowPluginDALEx = new WorkflowPluginDALEx();
            try {
                workflowPluginDALEx.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return workflowPluginDALEx;
    }

    /**
     * Upserts one row in a transaction, updating by orginpluginid when isExist finds it and
     * inserting otherwise. A null argument does nothing.
     */
    public void save(final WorkflowPluginDALEx dalex){
        if(null!=dalex){
            operatorWithTransaction(new OnTransactionListener() {
                @Override
                public boolean onTransaction(EtionDB db) {
                    ContentValues values=dalex.tranform2Values();
                    if(isExist(dalex.getOrginpluginid())){
                        db.update(TABLE_NAME, values, getPrimaryKey()+"=?", new String[]{dalex.getOrginpluginid()});
                    }else{
                        db.save(TABLE_NAME, values);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Upserts each element within one operatorWithTransaction call; a null array does nothing,
     * while a null element throws NullPointerException.
     */
    public void save(final WorkflowPluginDALEx[] list){
        if(null!=list){
            operatorWithTransaction(new OnTransactionListener() {
                @Override
                public boolean onTransaction(EtionDB db) {
                    for(WorkflowPluginDALEx dalex:list){
                    ContentValues values=dalex.tranform2Values();
                    if(isExist(dalex.getOrginpluginid())){
                        db.update(TABLE_NAME, values, getPrimaryKey()+"=?", new String[]{dalex.getOrginpluginid()});
                    }else{
                        db.save(TABLE_NAME, values);
                    }
                     }
                    return true;
                }

            });
        }
    }



    /**
     * Always returns an instance, never null: when no row matches, its fields keep their defaults,
     * so callers must check getOrginpluginid. A plugin is attached only when PluginDALEx holds at
     * least one record for this id.
     */
    public WorkflowPluginDALEx queryById(String id){
        final WorkflowPluginDALEx dalex=new WorkflowPluginDALEx();
        String sql="select * from "+TABLE_NAME+"  where "+getPrimaryKey()+"=? ";
        String[] params=new String[]{id};
        queryByCursor(sql, params, new OnQueryListener() {
            @Override
            public void onResult(Cursor cursor) {
                dalex.setAnnotationField(cursor);
                List<PluginDALEx> plugins=PluginDALEx.get().queryByOrignPluginid(dalex.getOrginpluginid());
                if(plugins.size()!=0){
                    dalex.setPlugin(getTheNewPlugin(plugins));
                }
            }
            @Override
            public void onException(Exception e) {

            }
        });
        return dalex;
    }

    /**
     * Exceptions are printed and swallowed, so the caller is not told whether the delete failed.
     */
    public void deleteById(String id){
        try {
            EtionDB db = getDB();
            db.delete(TABLE_NAME, getPrimaryKey()+"=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows come ordered by menuorder ascending, then by updatetime descending after SQLite's
     * datetime() parses it. updatetime should therefore be in a format datetime() accepts;
     * otherwise that row sorts on NULL.
     */
    public List<WorkflowPluginDALEx> queryAll(){
        final List<WorkflowPluginDALEx> list=new ArrayList<>();
        String sql="select * from "+TABLE_NAME+" order by menuorder,datetime(updatetime) desc";
        String[] params=new String[]{};

        queryByCursor(sql, params, new OnQueryListener() {
            @Override
            public void onResult(Cursor cursor) {
                // Each row gets its own instance from get(), which also runs createTable for it.
                WorkflowPluginDALEx dalex = WorkflowPluginDALEx.get();
                dalex.setAnnotationField(cursor);
                List<PluginDALEx> plugins = PluginDALEx.get().queryByOrignPluginid(dalex.getOrginpluginid());
                if (plugins.size() != 0) {
                    dalex.setPlugin(getTheNewPlugin(plugins));
                }
                list.add(dalex);
            }

            @Override
            public void onException(Exception e) {

            }
        });
        return list;
    }


    /**
     * Picks the plugin with the largest getVersion(); because the test is >=, a tie goes to the
     * later element. For example, versions 2, 5, 5 select the third entry. The running maximum
     * starts at 0, so if every version is negative the result is null.
     */
    private PluginDALEx getTheNewPlugin(List<PluginDALEx> plugins){
        PluginDALEx plugin=null;
        int version=0;
        for(PluginDALEx p:plugins){
            if(p.getVersion()>=version){
                plugin=p;
                version=p.getVersion();
            }
        }
        return plugin;
    }
    public String getOrginpluginid() {
        return orginpluginid;
    }

    public void setOrginpluginid(String orginpluginid) {
        this.orginpluginid = orginpluginid;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public PluginDALEx getPlugin() {
        return plugin;
    }

    public void setPlugin(PluginDALEx plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes only updatetime and menuorder for each element's orginpluginid inside one
     * transaction, and other columns stay as stored. No insert is attempted for an id without a
     * row. The column names here are literals and must match the field-derived column names.
     */
    public void updateOrder(final WorkflowPluginDALEx[] list) {
        if(null!=list){
            operatorWithTransaction(new OnTransactionListener() {
                @Override
                public boolean onTransaction(EtionDB db) {
                    for(WorkflowPluginDALEx dalex:list){
                        ContentValues values=new ContentValues();
                        values.put("updatetime", dalex.getUpdatetime());
                        values.put("menuorder", dalex.getMenuorder());

                        db.update(TABLE_NAME, values, "orginpluginid=? ", new String[]{dalex.getOrginpluginid()});

                    }
                    return true;
                }

            });
        }

    }

    public int getMenuorder() {
        return menuorder;
    }

    public void setMenuorder(int menuorder) {
        this.menuorder = menuorder;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
