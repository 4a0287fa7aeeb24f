/*
 * Holds contact rows in a separate table whose columns are copied from the contact table, and lets
 * callers replace the whole set and search it. get builds an instance and tries to create the
 * table before returning it, so the other methods can expect it to exist. save empties the table
 * through cleanTable and then writes the given contacts in one transaction, and queryBySearch
 * reads them back joined to the customer table. get, save, cleanTable and queryBySearch print and
 * swallow errors, so callers cannot tell an empty result from a failure.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.util.PinYin4j;

public class TempBCContactDALEx extends BizCustContactDALEx {

    private static final long serialVersionUID = 1L;

    private Map<String, String> expandfields;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int isbyallreturn;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private int isrelative;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwaddress;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwbirthday;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    protected String xwcontactid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwcontactname;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    protected int xwcontacttype;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwcreateby;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcreatetime;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwcustid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcustname;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwdesc;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwemail;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwimagepath;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwinterest;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwmobile;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwnature;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwopporid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwpinyin;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwposition;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    protected int xwsex;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    protected String xwtelephone;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwupdateby;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwupdatetime;

    /**
     * Every call makes a new instance and runs createTable; a failure there is only printed, so
     * the returned instance may refer to a table that was never created.
     */
    public static TempBCContactDALEx get() {
        EtionDB db = getDB();
        TempBCContactDALEx dao = new TempBCContactDALEx();
        try {
            dao.createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * The existence check uses this class's TABLE_NAME while the layout comes from the contact
     * table, so an existing table is kept as it is even if the contact table's columns have
     * changed since.
     */
    @Override
    protected void createTable(EtionDB db) {
        String Temp_tablename = BizCustContactDALEx.get().getTableName();
        if (!db.isTableExits(TABLE_NAME)) {
            // In SQLite a table made this way gets the source's column names and types but no
            // primary key or other constraints, so keeping xwcontactid unique rests on the isExist
            // check in save.
            String sql = "create table " + TABLE_NAME + " as select * from " + Temp_tablename + " where 1 <> 1"; // 只拷贝结构
            db.execSQL(sql);
        }
    }

    /**
     * Returns an empty list when the table is missing, and the rows read so far if reading fails
     * midway. The search text is wrapped in % and bound twice, so it matches anywhere in the
     * contact name or the joined customer's name; a % or _ typed by the user also acts as a LIKE
     * wildcard.
     */
    public List<BizCustContactDALEx> queryBySearch(String searchContent) {
        List<BizCustContactDALEx> list = new ArrayList<BizCustContactDALEx>();
        List<BizCustContactDALEx> poundList = new ArrayList<BizCustContactDALEx>();
        List<BizCustContactDALEx> resultList = new ArrayList<BizCustContactDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = "select * from " + TABLE_NAME + " as a " + " left join "
                        + CustomerDALEx.get().getTableName() + " as b " + " on a.xwcustid= b.xwcustid"
                        + " where a.xwcontactname like ?" + " or b.xwcustname like ? " + " order by a.xwpinyin";
                String likeContent = "%" + searchContent + "%";
                cursor = db.find(sql, new String[] { likeContent, likeContent });
                while (cursor != null && cursor.moveToNext()) {
                    BizCustContactDALEx bckDALEx = new BizCustContactDALEx();
                    bckDALEx.setAnnotationField(cursor);

                    // Rows arrive sorted by pinyin; those whose first letter maps to "#" are held
                    // apart so they come after all lettered rows, and each group keeps its pinyin
                    // order.
                    String pyFirst = PinYin4j.getPinyinFirstAlpha(bckDALEx.getXwpinyin());
                    if (pyFirst.equals("#")) {
                        poundList.add(bckDALEx);
                    } else {
                        list.add(bckDALEx);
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
        resultList.addAll(list);
        resultList.addAll(poundList);
        return resultList;
    }

    /**
     * The table holds exactly the given array afterwards, not a merge with earlier data.
     */
    @Override
    public void save(BizCustContactDALEx[] list) {
        // Runs outside the transaction below, so if the writes then fail the table is left empty
        // or partly filled.
        cleanTable();
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();

            for (BizCustContactDALEx bizCustContactDALEx : list) {
                ContentValues values = bizCustContactDALEx.tranform2Values();
                // The table was just emptied, so a match here can only come from an earlier entry
                // of the same array with the same id, which this later entry overwrites.
                if (isExist("xwcontactid", "" + bizCustContactDALEx.getXwcontactid())) {
                    db.update(TABLE_NAME, values, "xwcontactid=?", new String[] { bizCustContactDALEx.getXwcontactid() });
                } else {
                    db.save(TABLE_NAME, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is marked successful even when the loop threw, so rows written
            // before the exception are committed.
            if (null != db) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Deletes every row but keeps the table; a failure, such as a missing table, is printed and
     * ignored.
     */
    public void cleanTable() {
        EtionDB db = null;
        try {
            db = getDB();

            String sql = "delete from " + TABLE_NAME;
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
