/*
 * Describes form-type records that are mapped to SQLite through DatabaseField annotations, with
 * xwtypeid as the primary key, and obtained through SqliteDao. Its one query lists an entity's
 * form types whose status is 1, sorted by the order column.
 */
package net.quarora.crm.data.dalex;

import java.util.List;
import java.util.Locale;

import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class FormTypeDALEx extends SqliteBaseDALEx {

    /**
     * Column names for hand-written SQL; each equals the name of an annotated field below.
     */
    public final static String TYPEID = "xwtypeid";
    public final static String ENTITYID = "xwentityid";
    public final static String FORMNAME = "xwformname";
    public final static String STATUS = "xwstatus";
    public final static String ORDER = "xworder";

    @DatabaseField(Type= DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwtypeid;

    @DatabaseField(Type= DatabaseField.FieldType.VARCHAR)
    private String xwentityid;

    @DatabaseField(Type= DatabaseField.FieldType.VARCHAR)
    private String xwformname;

    @DatabaseField(Type= DatabaseField.FieldType.INT)
    private int xwstatus;

    @DatabaseField(Type= DatabaseField.FieldType.INT)
    private int xworder;

    public static FormTypeDALEx get() {
        return SqliteDao.getDao(FormTypeDALEx.class);
    }

    public List<FormTypeDALEx> getFormTypesByEntityId(String entityId) {
        // With the constants filled in, the query reads select * from TABLE_NAME where xwentityid
        // = ? and xwstatus = 1 order by xworder. It sorts in ascending order, and only entityId is
        // bound as a parameter; rows with equal xworder have no fixed order among themselves.
        String sql = String.format(Locale.getDefault(),
                "select * from %s where %s = ? and %s = 1 order by %s",
                TABLE_NAME, ENTITYID, STATUS, ORDER);
        return findList(sql, new String[]{ entityId });
    }

    public String getXwtypeid() {
        return xwtypeid;
    }

    public void setXwtypeid(String xwtypeid) {
        this.xwtypeid = xwtypeid;
    }

    public String getXwentityid() {
        return xwentityid;
    }

    public void setXwentityid(String xwentityid) {
        this.xwentityid = xwentityid;
    }

    public String getXwformname() {
        return xwformname;
    }

    public void setXwformname(String xwformname) {
        this.xwformname = xwformname;
    }

    public int getXwstatus() {
        return xwstatus;
    }

    public void setXwstatus(int xwstatus) {
        this.xwstatus = xwstatus;
    }

    public int getXworder() {
        return xworder;
    }

    public void setXworder(int xworder) {
        this.xworder = xworder;
    }

    @Override
    public String getSqliteTablename() {
        return TABLE_NAME;
    }
}
