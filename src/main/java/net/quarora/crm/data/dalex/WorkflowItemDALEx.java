/*
 * Stores workflow definitions in a SQLite table whose columns come from the @DatabaseField fields,
 * and reads them back. Callers obtain an instance from get(), which creates the table first. They
 * then use the save overloads to upsert rows keyed by flowid inside a transaction. queryByName and
 * the two list queries pass a listener to queryByCursor, which copies cursor rows into fresh
 * instances via setAnnotationField rather than filling the object the query was called on. A flow
 * counts as enabled when its status equals STATE_ENABLE, both in isFlowEnable and in the status=1
 * filter of queryAllEnableWofkflow.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class WorkflowItemDALEx extends SqliteBaseDALEx {
    /**
     * Values for status: isFlowEnable and queryAllEnableWofkflow treat only 1 as enabled, and any
     * other stored value counts as disabled.
     */
    public static final int STATE_DISABLE = 0;
    public static final int STATE_ENABLE = 1;
    public static final int Type_Free = 0;
    public static final int Type_System = 1;
    public static final int Type_Plugin = 2;
    /**
     * Flow names that can be passed to isFlowEnable or queryByName; the match against the flowname
     * column is exact, so these strings must equal the stored names character for character.
     */
    public static final String Name_BusinessClaim = "商机认领";
    public static final String Name_BusinessReport = "商机报备";
    public static final String Name_BusinessDelay = "商机延期";
    public static final String Name_BusinessWin = "赢单";
    public static final String Name_Leave = "请假单";
    public static final String Name_General = "通用表单";
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String appid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int pluginstatus;

    public int getPluginstatus() {
        return pluginstatus;
    }

    public void setPluginstatus(int pluginstatus) {
        this.pluginstatus = pluginstatus;
    }

    private static final long serialVersionUID = 1L;
    /**
     * Primary key: the save overloads and queryById look rows up by it, so it must be set before
     * saving.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String flowid;

    /**
     * Column name used in the raw SQL of queryByName; it must stay equal to the column that the
     * flowname field maps to, which has no fieldName override.
     */
    private static final String FLOWNAME = "flowname";
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String flowname;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String descript;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String flowxml;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int stepcount;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String createtime;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String creator;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int status;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String updatetime;


    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String updator;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int flowtype;

    //实体类型
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int entitytype;


    /**
     * Returns a new instance on every call after asking it to create its table; a failure there is
     * only printed, so the instance is returned even if the table could not be created.
     */
    public static WorkflowItemDALEx get() {
        WorkflowItemDALEx workflowItemDALEx = null;
        if (workflowItemDALEx == null) {
            EtionDB db = getDB();
            workflowItemDALEx = new WorkflowItemDALEx();
            try {
                workflowItemDALEx.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return workflowItemDALEx;
    }

    public WorkflowItemDALEx() {

    }

    public String getFlowname() {
        return flowname;
    }

    public void setFlowname(String flowname) {
        this.flowname = flowname;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getFlowid() {
        return flowid;
    }

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    /**
     * Alias for flowname: getName/setName and getFlowname/setFlowname read and write the same
     * field.
     */
    public String getName() {
        return flowname;
    }

    public void setName(String name) {
        this.flowname = name;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getFlowxml() {
        return flowxml;
    }

    public void setFlowxml(String flowxml) {
        this.flowxml = flowxml;
    }

    public int getStepcount() {
        return stepcount;
    }

    public void setStepcount(int stepcount) {
        this.stepcount = stepcount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUpdator() {
        return updator;
    }

    public void setUpdator(String updator) {
        this.updator = updator;
    }

    public int getFlowtype() {
        return flowtype;
    }

    public void setFlowtype(int flowtype) {
        this.flowtype = flowtype;

    }

    public int getEntitytype() {
        return entitytype;
    }

    public void setEntitytype(int entitytype) {
        this.entitytype = entitytype;
    }

    /**
     * Upserts one row in a transaction: if a row with the same flowid exists, it is updated with
     * all mapped columns, otherwise a new row is inserted. A null argument does nothing.
     */
    public void save(final WorkflowItemDALEx dalex) {
        if (null != dalex) {
            operatorWithTransaction(new OnTransactionListener() {
                @Override
                public boolean onTransaction(EtionDB db) {
                    ContentValues values = dalex.tranform2Values();
                    if (isExist(dalex.getFlowid())) {
                        db.update(TABLE_NAME, values, getPrimaryKey() + "=?", new String[]{dalex.getFlowid()});
                    } else {
                        db.save(TABLE_NAME, values);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Applies the same upsert as the single-item save to each element, all within one
     * operatorWithTransaction call. A null array does nothing, while a null element throws
     * NullPointerException at tranform2Values.
     */
    public void save(final WorkflowItemDALEx[] list) {
        if (null != list) {
            operatorWithTransaction(new OnTransactionListener() {
                @Override
                public boolean onTransaction(EtionDB db) {
                    for (WorkflowItemDALEx dalex : list) {
                        ContentValues values = dalex.tranform2Values();
                        if (isExist(dalex.getFlowid())) {
                            db.update(TABLE_NAME, values, getPrimaryKey() + "=?", new String[]{dalex.getFlowid()});
                        } else {
                            db.save(TABLE_NAME, values);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Any exception from the delete is printed and swallowed, so callers get no signal that the
     * delete failed.
     */
    public void cleanItem() {
        try {
            EtionDB db = getDB();
            db.delete(TABLE_NAME, "", new String[]{});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when queryByName finds a row and its status equals STATE_ENABLE; a missing flow
     * yields false. For example, a stored status of 1 gives true, while 0 or 2 gives false.
     */
    public boolean isFlowEnable(String flowName) {
        boolean enable = false;
        WorkflowItemDALEx dalex = queryByName(flowName);
        if (null != dalex && dalex.status == STATE_ENABLE) enable = true;
        return enable;
    }

    /**
     * Delegates to findById with flowid as the key and casts the result to this type.
     */
    public WorkflowItemDALEx queryById(String flowid) {
        WorkflowItemDALEx dalex = (WorkflowItemDALEx) findById(flowid);
        return dalex;
    }


    /**
     * Fills one fresh instance from the matching row via setAnnotationField. When no row matched,
     * flowid stays unset and the empty check returns null; a matching row whose flowid is empty is
     * also reported as null. The empty onException ignores errors, so a query error looks the same
     * as no match.
     */
    public WorkflowItemDALEx queryByName(String name) {
        final WorkflowItemDALEx dalex = new WorkflowItemDALEx();
        String sql = "select * from " + TABLE_NAME + "  where " + FLOWNAME + "=? ";
        String[] params = new String[]{name};

        queryByCursor(sql, params, new OnQueryListener() {
            @Override
            public void onResult(Cursor cursor) {
                dalex.setAnnotationField(cursor);
            }

            @Override
            public void onException(Exception e) {

            }
        });
        if (TextUtils.isEmpty(dalex.getFlowid())) return null;
        return dalex;
    }

    /**
     * Returns every row as a new instance. The list starts empty and stays empty if onResult is
     * never reached, and errors are swallowed by the empty onException.
     */
    public List<WorkflowItemDALEx> queryAll() {
        final List<WorkflowItemDALEx> list = new ArrayList<>();
        String sql = "select * from " + TABLE_NAME;
        String[] params = new String[]{};

        queryByCursor(sql, params, new OnQueryListener() {
            @Override
            public void onResult(Cursor cursor) {
                // The do-while reads the current row before calling moveToNext, so the cursor is
                // expected to sit on the first row when onResult runs. The loop ends when
                // moveToNext returns false.
                do {
                    WorkflowItemDALEx dalex = new WorkflowItemDALEx();
                    dalex.setAnnotationField(cursor);
                    list.add(dalex);
                } while (null != cursor && cursor.moveToNext());
            }

            @Override
            public void onException(Exception e) {

            }
        });
        return list;
    }

    /**
     * Same as queryAll but filtered on status = 1, the value of STATE_ENABLE; if that constant
     * changes, the literal in the SQL must change with it.
     */
    public List<WorkflowItemDALEx> queryAllEnableWofkflow() {
        final List<WorkflowItemDALEx> list = new ArrayList<>();
        String sql = "select * from " + TABLE_NAME + " where status =1";
        String[] params = new String[]{};

        queryByCursor(sql, params, new OnQueryListener() {
            @Override
            public void onResult(Cursor cursor) {
                do {
                    WorkflowItemDALEx dalex = new WorkflowItemDALEx();
                    dalex.setAnnotationField(cursor);
                    list.add(dalex);
                } while (null != cursor && cursor.moveToNext());
            }

            @Override
            public void onException(Exception e) {

            }
        });
        return list;
    }

}
