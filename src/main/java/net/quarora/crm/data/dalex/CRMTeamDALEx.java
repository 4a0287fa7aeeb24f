/*
 * Stores team messages in a SQLite table keyed by xwcrmteamid and offers read and write helpers
 * over it. Each query gets the database, runs only if the table exists, turns every cursor row
 * into a new instance through setAnnotationField, and closes the cursor in finally. Reads cover
 * time-bounded paging, text search, lookup by id, and a join with the CRMTeamMessageStatusDALEx
 * table to find unread messages. save upserts one or many records inside a transaction on the
 * underlying connection. Exceptions are printed, and the caller then gets an empty list or null.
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
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class CRMTeamDALEx extends SqliteBaseDALEx {
    private static final long serialVersionUID = 1L;
    /**
     * Two groups of status codes reuse the same numbers: Status_New and Status_SendUnreceive are
     * both 0, and Status_NotNew and Status_ReceiveUnread are both 1.
     */
    public static final int Status_New = 0;
    public static final int Status_NotNew = 1;
    public static final int Status_Read=2;
    public static final int Status_SendUnreceive = 0;
    public static final int Status_ReceiveUnread = 1;
    /**
     * These are column names for the hand-built SQL below. XWDESCRIPT names the xwsummary column,
     * XWSENDTIME names xwsendertime, and XWCREATENAME names xwcreatorname.
     */
    protected static final String XWCRMTEAMID = "xwcrmteamid";
    protected static final String XWCREATETIME = "xwcreatetime";
    protected static final String XWCRMTeamTYPE = "xwcrmteamtype";
    protected static final String UNREAD = "unread";
    protected static final String XWTITLE = "xwtitle";
    protected static final String XWDESCRIPT = "xwsummary";
    protected static final String XWUPDATETIME = "xwupdatetime";
    protected static final String XWSENDTIME = "xwsendertime";
    protected static final String XWSENDERNAME="xwsendername";
    protected static final String XWCREATENAME="xwcreatorname";
    protected static final String XWDELFLAG="xwdelflag";
    protected static final String XWCREATEBY="xwcreateby";

    public static CRMTeamDALEx get() {
        return SqliteDao.getDao(CRMTeamDALEx.class);
    }

    @DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
    private String xwcrmteamid;
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwtitle;
    @DatabaseField(Type = FieldType.INT)
    private int xwcrmteamtype;
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwcreatetime;
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwsummary;
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwsendertime;
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwcreatorname;
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwhead;

    @DatabaseField(Type = FieldType.INT)
    private int xwdelflag;

    public int getXwdelflag() {
        return xwdelflag;
    }

    public void setXwdelflag(int xwdelflag) {
        this.xwdelflag = xwdelflag;
    }

    public CRMTeamDALEx() {
    }

    public String getXwcrmteamid() {
        return xwcrmteamid;
    }

    public void setXwcrmteamid(String xwcrmteamid) {
        this.xwcrmteamid = xwcrmteamid;
    }

    public String getXwtitle() {
        return xwtitle;
    }

    public void setXwtitle(String xwtitle) {
        this.xwtitle = xwtitle;
    }

    public int getXwcrmteamtype() {
        return xwcrmteamtype;
    }

    public void setXwcrmteamtype(int xwcrmteamtype) {
        this.xwcrmteamtype = xwcrmteamtype;
    }

    public String getXwcreatetime() {
        return xwcreatetime;
    }

    public void setXwcreatetime(String xwcreatetime) {
        this.xwcreatetime = xwcreatetime;
    }

    public String getXwsummary() {
        return xwsummary;
    }

    public void setXwsummary(String xwsummary) {
        this.xwsummary = xwsummary;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getXwhead() {
        return xwhead;
    }

    public void setXwhead(String xwhead) {
        this.xwhead = xwhead;
    }

    public String getXwsendertime() {
        return xwsendertime;
    }

    public void setXwsendertime(String xwsendertime) {
        this.xwsendertime = xwsendertime;
    }

    public String getXwcreatorname() {
        return xwcreatorname;
    }

    public void setXwcreatorname(String xwcreatorname) {
        this.xwcreatorname = xwcreatorname;
    }

    /**
     * xwcontent has no DatabaseField annotation, so the query helpers never fill it.
     */
    private String xwcontent;

    public String getXwcontent() {
        return xwcontent;
    }

    public void setXwcontent(String xwcontent) {
        this.xwcontent = xwcontent;
    }

    /**
     * Returns up to limit rows sent at or before xwsendtime with id above indexid, newest first.
     * For example, indexid 0 and limit 20 gives at most the 20 latest rows with a positive id.
     * indexid and limit are concatenated into the SQL; only the time is bound.
     */
    public List<CRMTeamDALEx> queryByLimit(String xwsendtime, int indexid, int limit) {
        List<CRMTeamDALEx> list = new ArrayList<CRMTeamDALEx>();
        String sql = "";
        String[] args = new String[]{String.valueOf(xwsendtime)};
        EtionDB db = null;
        Cursor c = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                sql = "select * from " + TABLE_NAME + " where datetime(xwsendertime) <= datetime(?)  and id > " + indexid + " " +
                        "order by datetime(xwsendertime) desc  limit " + limit;
                c = db.find(sql, args);
                // The cursor starts before the first row, so moveToNext must run before each read.
                // A null cursor yields an empty list.
                while (c != null && c.moveToNext()) {
                    CRMTeamDALEx dalex = new CRMTeamDALEx();
                    dalex.setAnnotationField(c);
                    list.add(dalex);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Reads one page of 20 messages through queryMsgs. Pass indexid -1 for the first page.
     */
    public List<CRMTeamDALEx> queryReadMsgs(int indexid, String xwsendertime){
        return queryMsgs(indexid,  xwsendertime,Status_ReceiveUnread, 20);
    }

    //查询消息
    private List<CRMTeamDALEx> queryMsgs(int indexid, String xwsendertime, int status, int limit) {
        // Keyset paging: indexid -1 means the first page, with no WHERE clause. Any other value
        // returns rows older than xwsendertime, plus rows at that same time with a smaller id. For
        // example, if the previous page ended at time T with id 57, the next page holds rows at T
        // with id below 57, then earlier rows, newest first.
        List<CRMTeamDALEx> list = new ArrayList<CRMTeamDALEx>();
        String sql = "";
        String[] args = new String[]{};
        EtionDB db = null;
        Cursor c = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                // This ordered query is overwritten below before it is run; the query that runs
                // binds the time and keeps the same ORDER BY.
                sql = String.format(" select * from %s %s order by datetime(%s) desc,id desc limit %s",
                        TABLE_NAME, indexid == -1 ? "" : String.format(" where id < %s and  datetime(%s) <= datetime('%s')", indexid, XWSENDTIME, xwsendertime), XWSENDTIME, limit);
                // Both placeholders in the second WHERE clause take the same time value. With
                // indexid -1 there are no placeholders, so args must stay empty.
                if (indexid != -1) {
                    args = new String[]{String.valueOf(xwsendertime), String.valueOf(xwsendertime)};
                }
                sql = String.format(" select * from %s %s order by datetime(%s) desc,id desc limit %s",
                        TABLE_NAME, indexid == -1 ? "" : String.format(" where datetime(%s) < datetime(?) or (datetime(%s) = datetime(?) and id < %s)", XWSENDTIME, XWSENDTIME, indexid), XWSENDTIME, limit);
                c = db.find(sql, args);
                while (c != null && c.moveToNext()) {
                    CRMTeamDALEx dalex = new CRMTeamDALEx();
                    dalex.setAnnotationField(c);
                    list.add(dalex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return list;
    }

    //查询未读消息
    public List<CRMTeamDALEx> queryUnreadMsgs() {
        // The inner join keeps messages whose id matches an xwcrmmessageid in the status table
        // with xwread equal to 0. Selecting only this table's columns keeps setAnnotationField
        // reading this record's fields.
        List<CRMTeamDALEx> list = new ArrayList<CRMTeamDALEx>();
        String sql = "";
        String[] args = new String[]{};
        EtionDB db = null;
        Cursor c = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                // The status table's name is taken from its own DALEx, so the join follows
                // whatever table that class uses.
                String CRMTeamStatusTableName = CRMTeamMessageStatusDALEx.get().getTableName();
                //联表查询 未读消息
                sql = String.format(" select %s.* from %s inner join %s on %s.%s=%s.%s and %s.%s=0 ",
                        TABLE_NAME,
                        TABLE_NAME, CRMTeamStatusTableName,
                        TABLE_NAME, XWCRMTEAMID, CRMTeamStatusTableName, "xwcrmmessageid",
                        CRMTeamStatusTableName, "xwread");

                c = db.find(sql, args);
                while (c != null && c.moveToNext()) {
                    CRMTeamDALEx dalex = new CRMTeamDALEx();
                    dalex.setAnnotationField(c);
                    list.add(dalex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return list;

    }

    //查询特定消息
    public List<CRMTeamDALEx> queryBySearch(String key) {
        // The key is wrapped in % on both sides for a substring match and bound twice, once for
        // title and once for summary. A % or _ inside the key also acts as a LIKE wildcard.
        // Results are newest-created first.
        List<CRMTeamDALEx> list = new ArrayList<CRMTeamDALEx>();
        String sql = "";
        String[] args = new String[]{"%" + key + "%", "%" + key + "%"};
        EtionDB db = null;
        Cursor c = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                sql = "select * from " + TABLE_NAME + " where xwtitle like ? or xwsummary like ?" +
                        "  order by datetime(xwcreatetime) desc ";
                c = db.find(sql, args);
                while (c != null && c.moveToNext()) {
                    CRMTeamDALEx dalex = new CRMTeamDALEx();
                    dalex.setAnnotationField(c);
                    list.add(dalex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Returns null when the table is missing, no row matches, or an exception occurs. If several
     * rows matched, the last one read would win.
     */
    public CRMTeamDALEx queryById(String id) {
        CRMTeamDALEx dalex = null;
        String sql = "";

        EtionDB db = null;
        Cursor c = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                sql = "select * from " + TABLE_NAME + " where " + XWCRMTEAMID + "=?";
                c = db.find(sql, new String[]{id});
                while (c != null && c.moveToNext()) {
                    dalex = new CRMTeamDALEx();
                    dalex.setAnnotationField(c);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return dalex;
    }

    /**
     * 清除未读
     */
    public void clearUnread() {
        // Resets unread to 0 only on rows where it is above zero. The argument array is empty
        // because the WHERE clause has no placeholders.
        EtionDB db = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                ContentValues values = new ContentValues();
                values.put(UNREAD, 0);
                db.update(TABLE_NAME, values, UNREAD + ">0", new String[]{});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one message, deciding by whether a row with the same xwcrmteamid already exists.
     */
    public void save(CRMTeamDALEx dalex) {
        EtionDB db = null;
        try {
            db = getDB();
            // The transaction is opened on the raw connection instead of through a helper, so the
            // finally block below must end it.
            db.getConnection().beginTransaction();
            ContentValues values = dalex.tranform2Values();
            if (isExist(XWCRMTEAMID, dalex.getXwcrmteamid())) {
                db.update(TABLE_NAME, values, XWCRMTEAMID + "=?", new String[]{dalex.getXwcrmteamid()});
            } else {
                db.save(TABLE_NAME, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // db is null only if getDB() threw before beginTransaction ran; in that case no
            // transaction is open and there is nothing to end.
            if(db != null){
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Upserts every element inside a single transaction, using the same xwcrmteamid check as the
     * single-record save.
     */
    public void save(CRMTeamDALEx[] list) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            for (CRMTeamDALEx dalex : list) {
                ContentValues values = dalex.tranform2Values();
                if (isExist(XWCRMTEAMID, dalex.getXwcrmteamid())) {
                    db.update(TABLE_NAME, values, XWCRMTEAMID + "=?", new String[]{dalex.getXwcrmteamid()});
                } else {
                    db.save(TABLE_NAME, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db != null){
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }
}
