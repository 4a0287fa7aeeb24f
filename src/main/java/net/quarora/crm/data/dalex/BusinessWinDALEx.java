/*
 * Holds one record of a SQLite-backed table keyed by xwyingdanid, with columns for related ids,
 * signing time, remark, creation data and customer name. Instances come from get(), which
 * delegates to SqliteDao.getDao for this class. Storage and loading go through the annotated
 * fields handled by SqliteBaseDALEx.
 */
package net.quarora.crm.data.dalex;

import java.util.Map;

import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.DatabaseField.FieldType;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class BusinessWinDALEx extends SqliteBaseDALEx {

    /**
     * Delegates to SqliteDao.getDao with this class, so the instance it returns is whatever that
     * DAO lookup provides.
     */
    public static BusinessWinDALEx get() {
        return SqliteDao.getDao(BusinessWinDALEx.class);
    }


    @DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
    private String xwyingdanid;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwopporid;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwcustid;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwsignedtime;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwremark;

    /**
     * Unlike the fields around it, expandfields has no DatabaseField annotation, so it is held
     * only in memory on the object.
     */
    private Map<String, String> expandfields;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwcreatetime;

    @DatabaseField(Type = FieldType.VARCHAR)
    private int xwcreateby;

    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwcustname;


    private static final long serialVersionUID = 1L;
    /**
     * These strings equal the field names they refer to, so callers can name those columns in SQL
     * or in ContentValues without repeating the literals.
     */
    public static final String  XWYINGDANID="xwyingdanid";
    public static final String XWSIGNEDTIME="xwsignedtime";
    public static final String XWREMARK="xwremark";

    public String getXwyingdanid() {
        return xwyingdanid;
    }

    public void setXwyingdanid(String xwyingdanid) {
        this.xwyingdanid = xwyingdanid;
    }

    public String getXwopporid() {
        return xwopporid;
    }

    public void setXwopporid(String xwopporid) {
        this.xwopporid = xwopporid;
    }

    public String getXwcustid() {
        return xwcustid;
    }

    public void setXwcustid(String xwcustid) {
        this.xwcustid = xwcustid;
    }

    public String getXwsignedtime() {
        return xwsignedtime;
    }

    public void setXwsignedtime(String xwsignedtime) {
        this.xwsignedtime = xwsignedtime;
    }

    public String getXwremark() {
        return xwremark;
    }

    public void setXwremark(String xwremark) {
        this.xwremark = xwremark;
    }

    public Map<String, String> getExpandfields() {
        return expandfields;
    }

    public void setExpandfields(Map<String, String> expandfields) {
        this.expandfields = expandfields;
    }

    public String getXwcreatetime() {
        return xwcreatetime;
    }

    public void setXwcreatetime(String xwcreatetime) {
        this.xwcreatetime = xwcreatetime;
    }

    public int getXwcreateby() {
        return xwcreateby;
    }

    public void setXwcreateby(int xwcreateby) {
        this.xwcreateby = xwcreateby;
    }

    public String getXwcustname() {
        return xwcustname;
    }

    public void setXwcustname(String xwcustname) {
        this.xwcustname = xwcustname;
    }
}
