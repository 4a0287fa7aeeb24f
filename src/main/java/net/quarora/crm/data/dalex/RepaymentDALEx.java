/*
 * Maps a repayment record (contract, opportunity, payer, amount, pay time and approval fields)
 * onto a SQLite table whose columns come from the @DatabaseField annotations read by the base
 * class. get() makes a fresh instance and asks the base class to create the table, then the save
 * methods upsert rows keyed on xwpaymentid: each checks whether the id already exists and updates
 * or inserts inside a transaction. queryById reads a row back by the same key into a new instance.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class RepaymentDALEx extends SqliteBaseDALEx {

    private static final long serialVersionUID = 1L;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcontractid;// 合同id

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwopporid;// 商机id

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwopporname;// 商机名称

    /**
     * Pay time and amount are plain VARCHAR text; nothing here parses them, so callers must
     * convert before doing date or numeric work.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwpaytime;// 回款时间

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwremark;// 备注

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwpayname;// 付款人

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwmoney;// 回款金额

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcontractname;// 合同名称

    /**
     * The int columns hold Java's default 0 on any instance that never sets them, so 0 cannot be
     * told apart from an unset creator, result or status.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwcreateby;// 创建者

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwdealresult;// 审核结果

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwdealstatus;// 审核状态

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwapprover;// 审核人

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwdealmark;// 审核备注

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcustid;// 客户ID

    /**
     * Primary key; both save methods and queryById match rows on this column alone.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwpaymentid;// 回款id

    /**
     * Column name passed to isExist; the update where clause and the query spell "xwpaymentid"
     * literally, so renaming the column means changing all three.
     */
    private static final String XWPAYMENTID = "xwpaymentid";

    /**
     * The local starts null, so every call takes the branch: it returns a new instance after
     * trying createTable, and an exception there is only printed, with the instance still
     * returned.
     */
    public static RepaymentDALEx get() {
        RepaymentDALEx tempDALEx = null;
        EtionDB db = null;
        if (tempDALEx == null) {
            db = getDB();
            tempDALEx = new RepaymentDALEx();
            try {
                tempDALEx.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tempDALEx;
    }

    /**
     * Upserts one record. The finally block marks the transaction successful whenever a database
     * was obtained, so it ends as committed even when an exception was thrown after
     * beginTransaction.
     */
    public void save(RepaymentDALEx dalEx) {
        EtionDB db = null;
        try {
            db = RepaymentDALEx.this.getDB();
            db.getConnection().beginTransaction();
            ContentValues contentValues = dalEx.tranform2Values();
            // String concatenation turns a null id into the text "null" for the existence check,
            // while the update arguments pass getXwpaymentid() itself.
            if (isExist(XWPAYMENTID, "" + dalEx.getXwpaymentid())) {
                db.update(RepaymentDALEx.this.TABLE_NAME, contentValues, "xwpaymentid=?", new String[]{dalEx.getXwpaymentid()});
            } else {
                db.save(RepaymentDALEx.this.TABLE_NAME, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Upserts the array in order, each element through the same exists-then-update-or-insert step
     * as the single save; an empty array just opens and commits an empty transaction.
     */
    public void save(RepaymentDALEx[] dalexs) {

        EtionDB db = null;
        try {
            db = RepaymentDALEx.this.getDB();
            db.getConnection().beginTransaction();
            for (RepaymentDALEx dalEx : dalexs) {
                ContentValues contentValues = dalEx.tranform2Values();
                // Each check runs inside the open transaction, so an id repeated later in the same
                // array sees the row inserted earlier and is updated rather than inserted twice.
                if (isExist(XWPAYMENTID, "" + dalEx.getXwpaymentid())) {
                    db.update(RepaymentDALEx.this.TABLE_NAME, contentValues, "xwpaymentid=?", new String[]{dalEx.getXwpaymentid()});
                } else {
                    db.save(RepaymentDALEx.this.TABLE_NAME, contentValues);
                }
            }
            // Reached only when every element was written without an exception.
            db.getConnection().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                // One transaction covers the whole array: after an exception nothing of it is kept.
                db.getConnection().endTransaction();
            }
        }

    }

    /**
     * 根据回款ID查询回款信息
     *
     * @param paymentid 回款id
     * @return 查到的回款记录，没有则为null
     */
    public RepaymentDALEx queryById(String paymentid) {
        EtionDB db = null;
        Cursor cursor = null;
        RepaymentDALEx entity = null;

        try {
            db = RepaymentDALEx.this.getDB();
            // A missing table yields null without running the query.
            if (!db.isTableExits(RepaymentDALEx.this.TABLE_NAME)) {
                return null;
            } else {
                cursor = db.find(
                        "select * from " + RepaymentDALEx.this.TABLE_NAME + " where xwpaymentid=?",
                        new String[]{paymentid});

                // Each matching row overwrites entity, so with two rows for one id the second is
                // returned; with no row entity stays null.
                while (cursor != null && cursor.moveToNext()) {
                    entity = new RepaymentDALEx();
                    entity.setAnnotationField(cursor);
                }
            }

        } catch (Exception e) {
            // On an exception the method still returns whatever entity held, null if no row had
            // been read yet.
            e.printStackTrace();
        } finally {
            // The cursor is closed here on every path, including the early return above, where it
            // is still null and skipped.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return entity;
    }


    public String getXwcontractid() {
        return xwcontractid;
    }


    public void setXwcontractid(String xwcontractid) {
        this.xwcontractid = xwcontractid;
    }


    public String getXwopporid() {
        return xwopporid;
    }


    public void setXwopporid(String xwopporid) {
        this.xwopporid = xwopporid;
    }


    public String getXwopporname() {
        return xwopporname;
    }


    public void setXwopporname(String xwopporname) {
        this.xwopporname = xwopporname;
    }

    public String getXwremark() {
        return xwremark;
    }

    public void setXwremark(String xwremark) {
        this.xwremark = xwremark;
    }


    public String getXwpaytime() {
        return xwpaytime;
    }


    public void setXwpaytime(String xwpaytime) {
        this.xwpaytime = xwpaytime;
    }


    public String getXwpayname() {
        return xwpayname;
    }


    public void setXwpayname(String xwpayname) {
        this.xwpayname = xwpayname;
    }


    public String getXwmoney() {
        return xwmoney;
    }


    public void setXwmoney(String xwmoney) {
        this.xwmoney = xwmoney;
    }


    /**
     * Read by both save methods to decide between update and insert and to build the update's
     * where argument.
     */
    public String getXwpaymentid() {
        return xwpaymentid;
    }


    /**
     * Setting an id that already exists makes the next save overwrite that row instead of adding
     * one.
     */
    public void setXwpaymentid(String xwpaymentid) {
        this.xwpaymentid = xwpaymentid;
    }


    public String getXwcontractname() {
        return xwcontractname;
    }


    public void setXwcontractname(String xwcontractname) {
        this.xwcontractname = xwcontractname;
    }


    public int getXwcreateby() {
        return xwcreateby;
    }


    public void setXwcreateby(int xwcreateby) {
        this.xwcreateby = xwcreateby;
    }


    public int getXwdealresult() {
        return xwdealresult;
    }


    public void setXwdealresult(int xwdealresult) {
        this.xwdealresult = xwdealresult;
    }


    public int getXwdealstatus() {
        return xwdealstatus;
    }


    public void setXwdealstatus(int xwdealstatus) {
        this.xwdealstatus = xwdealstatus;
    }


    public String getXwapprover() {
        return xwapprover;
    }


    public void setXwapprover(String xwapprover) {
        this.xwapprover = xwapprover;
    }


    public String getXwdealmark() {
        return xwdealmark;
    }


    public void setXwdealmark(String xwdealmark) {
        this.xwdealmark = xwdealmark;
    }


    public String getXwcustid() {
        return xwcustid;
    }


    public void setXwcustid(String xwcustid) {
        this.xwcustid = xwcustid;
    }
}
