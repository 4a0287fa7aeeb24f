/*
 * Maps business opportunity rows of a local SQLite table to and from this entity, and runs the
 * app's opportunity queries, counts and partial updates against that table. Writes go through
 * tranform2Values, which fills the members column from the int array or its string form and looks
 * up the manager's display name; save then updates or inserts by xwopporid. Reads build raw SQL,
 * run it through EtionDB.find and fill one new entity per cursor row with setAnnotationField,
 * after which onSetCursorValueComplete parses the comma-separated members column. Several list and
 * count methods share the same selection rules, keyed on the current account from CrmAppContext
 * and on the codes in BusinessStatus and ReportStatus. The methods that open a cursor themselves
 * catch exceptions, print them and fall back to an empty list, null or zero.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;
import net.quarora.crm.data.dalex.basedata.BusinessstageinfoDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.BusinessExfieldValueDALEx;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.filter.flb.IFilterModel;

/**
 * One class serves both as the row value and, through get(), as the object the queries are called
 * on; each query creates a fresh instance for every row it reads.
 */
public class BusinessDALEx extends SqliteBaseDALEx {
    private static final long serialVersionUID = 1L;
    /**
     * Primary key column; save checks whether a row with this id exists to choose between update
     * and insert, and queryById, deleteById and the single-field updates match on it.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwopporid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwopporname;
    /**
     * Joined against the stage table's xwopporstageid in queryByFilter, and used to load the stage
     * in isWinBusiness.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsalestageid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcustname;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwstepname;
    /**
     * Compared with the current account in the "mine", "concern" and "report" selections, and used
     * as the lookup key for the manager name in tranform2Values.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwmanager;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwmanagername;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int ishavetask;
    /**
     * Key used by queryParticipantByCustomer, updateCustomerName and updateCustomer.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcustid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwwinrate;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwplanmoney;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwplandate;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int visit;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int communication;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int contact;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int competitor;
    /**
     * Sorted through SQLite's datetime() in the keyword searches; a value datetime cannot parse
     * becomes NULL, and NULLs sort after all dated rows in the descending order used there.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwonlive;
    /**
     * The queries test for iscare=1 to find followed opportunities.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int iscare;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int ismine;
    /**
     * Holds a BusinessStatus code; Abandon rows form the public list and are excluded from most
     * other lists.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwstatus;
    /**
     * Persisted form of members, stored under the column name "members" as comma-separated ids
     * such as "12,7".
     */
    @DatabaseField(fieldName = "members", Type = DatabaseField.FieldType.VARCHAR)
    private String membersStr;
    /**
     * Has no DatabaseField annotation. It is filled from membersStr after a cursor load and, when
     * non-null, takes precedence over membersStr in tranform2Values.
     */
    private int[] members;
    /**
     * Extension field values, loaded only by queryById; entities from the list queries leave it
     * null.
     */
    private Map<String, String> expandfields;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwupdatetime;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcreatetime;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwupdateop;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwcreateby;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwdocumentcount;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwproductid;//商机关联产品
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwopporsource;//商机来源
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwopporpurchasemode;//商机购买方式
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwopporcode;//商机流水号
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwbegintime;//商机开始时间
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwopporvaliditperiod;//商机有效期
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwdepartment;//部门
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwpdepartment;//上级部门
    /**
     * Holds a ReportStatus key; queryReportBusiness selects the OK key.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwopporreportstatus;//商机报备状态
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwremark;//备注
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwenddate;//结束时间
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwoppordelaytatus;
    /**
     * queryByFilter also selects the stage table's xwstagename through its join on xwsalestageid.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwstagename;//阶段名称

    /**
     * Column names used when building the raw SQL and ContentValues below.
     */
    public static final String XWUPDATEOP = "xwupdateop";
    public static final String MEMBERS = "members";
    public static final String XWOPPORID = "xwopporid";
    public static final String XWCUSTNAME = "xwcustname";
    public static final String ISCARE = "iscare";
    public static final String XWCUSTID = "xwcustid";
    public static final String ISMINE = "ismine";
    public static final String XWOPPORNAME = "xwopporname";
    public static final String XWMANAGER = "xwmanager";
    public static final String XWMANAGERNAME = "xwmanagername";
    public static final String XWUPDATETIME = "xwupdatetime";
    public static final String XWCREATETIME = "xwcreatetime";
    public static final String XWCREATEBY = "xwcreateby";
    public static final String XWPRODUCTID = "xwproductid";//商机关联产品
    public static final String XWOPPORSOURCE = "xwopporsource";//商机来源
    public static final String XWOPPORPURCHASEMODE = "xwopporpurchasemode";//商机购买方式
    public static final String XWOPPORCODE = "xwopporcode";//商机流水号
    public static final String XWBEGINTIME = "xwbegintime";//商机开始时间
    public static final String XWOPPORVALIDITPERIOD = "xwopporvaliditperiod";//商机有效期
    public static final String XWDEPARTMENT = "xwdepartment";//部门
    public static final String XWPDEPARTMENT = "xwpdepartment";//上级部门
    public static final String XWREMARK = "xwremark";//备注
    public static final String XWENDDATE = "xwenddate";//结束时间
    public static final String COMPETITOR = "competitor";
    public static final String COMMUNICATION = "communication";
    public static final String CONTACT = "contact";
    public static final String VISIT = "visit";
    public static final String XWONLIVE = "xwonlive";
    public static final String XWSTATUS = "xwstatus";
    public static final String XWOPPORREPORTSTATUS = "xwopporreportstatus";//商机报备状态
    public static final String XWOPPORDELAYTATUS = "xwoppordelaytatus";//商机延期状态
    public static final String ISHAVETASK = "ishavetask";
    public static final String XWSTAGENAME = "xwstagename";
    public static final String XWSTEPNAME = "xwstepname";
    public static final String XWSALESTAGEID = "xwsalestageid";
    public static final String XWWINRATE = "xwwinrate";
    public static final String XWPLANDATE = "xwplandate";
    public static final String XWPLANMONEY = "xwplanmoney";

    /**
     * Returns the instance SqliteDao hands out for this class; callers run the queries on it, as
     * in get().queryById(id).
     */
    public static BusinessDALEx get() {
        return SqliteDao.getDao(BusinessDALEx.class);
    }

    /**
     * Starts from the base class's annotation-driven values of the given entity, then overrides
     * two columns. members comes from the int array joined by CommonUtil when it is set, otherwise
     * from the stored string, so an entity loaded from a cursor keeps its list. xwmanagername is
     * looked up in the contact table by the manager number as a string (manager 105 is queried as
     * "105"). When no contact matches, an empty string is written, replacing any name the entity
     * carried.
     */
    public ContentValues tranform2Values(BusinessDALEx businessDALEx) {
        ContentValues cv = businessDALEx.tranform2Values();
        String membersStr = businessDALEx.getMembers() == null ?
                businessDALEx.getMembersStr() : CommonUtil.transformArrayString(businessDALEx.getMembers());
        cv.put("members", membersStr);
        ContactDALEx contactDALEx = ContactDALEx.get().queryByUsernumber(businessDALEx.getXwmanager() + "");
        xwmanagername = contactDALEx != null ? contactDALEx.getUsername() : "";
        cv.put("xwmanagername", xwmanagername);
        return cv;
    }

    @Override
    protected void onSetCursorValueComplete(Cursor cursor) {
        // The base class fills the annotated fields first; the code below then rebuilds the int
        // array from the raw column text.
        super.onSetCursorValueComplete(cursor);

        try {
            String memberstr = cursor.getString(cursor.getColumnIndex(MEMBERS));
            setMembers(memberstr);
            // A null or empty column skips parsing, so a fresh entity keeps a null array and
            // tranform2Values falls back on membersStr.
            if (!TextUtils.isEmpty(memberstr)) {
                // Example: "12,7" becomes {12, 7}. A trailing comma, as in "12,7,", is harmless
                // because split drops trailing empty strings. A piece that is not a plain integer,
                // such as " 7" or the empty middle piece of "12,,7", throws NumberFormatException,
                // which the catch swallows, leaving the array unset while membersStr keeps the raw
                // text.
                String[] strs = memberstr.split(",");

                // This local array shadows the field, which is assigned only by setMembers once
                // every piece has parsed.
                int[] members = new int[strs.length];

                for (int i = 0; i < strs.length; i++) {
                    members[i] = Integer.valueOf(strs[i]);
                }
                setMembers(members);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates or inserts one opportunity inside its own transaction. A row with the same xwopporid
     * is updated with every mapped column; otherwise a new row is inserted.
     */
    public void save(BusinessDALEx business) {
        EtionDB etionDB = null;
        try {
            etionDB = getDB();
            etionDB.getConnection().beginTransaction();

            ContentValues cv = tranform2Values(business);
            if (isExist(XWOPPORID, business.getXwopporid())) {
                etionDB.update(TABLE_NAME, cv, XWOPPORID + "=?", new String[]{business.getXwopporid()});
            } else {
                etionDB.save(TABLE_NAME, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(etionDB != null){
                etionDB.getConnection().setTransactionSuccessful();
                etionDB.getConnection().endTransaction();
            }
        }
    }

    /**
     * Calls queryByFilter with no filters, order or selection, so it returns every row joined with
     * its stage name, in whatever order SQLite yields them.
     */
    public List<BusinessDALEx> queryAll() {
        return queryByFilter(null, null, null);
    }

    /**
     * Lists one customer's opportunities that are not abandoned, whose customer or opportunity
     * name contains the keyword, and that the current account manages or follows, newest xwonlive
     * first. The account id is concatenated into the SQL, while the customer id and both LIKE
     * patterns are bound in that order.
     */
    public List<BusinessDALEx> queryParticipantByCustomer(String customerid, String keyword) {
        List<BusinessDALEx> list = new ArrayList<>();
        Cursor mCursor = null;
        try {
            EtionDB etionDB = getDB();
            if (etionDB.isTableExits(TABLE_NAME)) {
                String sql = "select * from "
                        + TABLE_NAME
                        + " where " + XWCUSTID + "=? and " + XWSTATUS + "<>"
                        + BusinessStatus.Abandon.code + " and ("+ XWCUSTNAME + " like ?"
                        + "   or "
                        + XWOPPORNAME+" like ?  )"
                        + "  and (" + XWMANAGER + "=" + CrmAppContext.getInstance().getLastAccount()
                        + " or " + ISCARE + "=1)"
                        + " order by datetime(" + XWONLIVE + ") desc ";
                // The same pattern fills both LIKE placeholders. An empty keyword gives "%%",
                // which matches any non-null name, and a null keyword becomes the literal text
                // "%null%" through string concatenation.
                String like = "%" + keyword + "%";
                mCursor = etionDB.find(sql, new String[]{customerid, like, like});
                while (mCursor != null && mCursor.moveToNext()) {
                    BusinessDALEx businessDALEx = new BusinessDALEx();
                    businessDALEx.setAnnotationField(mCursor);
                    list.add(businessDALEx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * Applies the same rules as queryParticipantByCustomer without the customer condition, so only
     * the two LIKE patterns are bound.
     */
    public List<BusinessDALEx> queryParticipant(String keyword) {
        List<BusinessDALEx> list = new ArrayList<>();
        Cursor mCursor = null;
        try {
            EtionDB etionDB = getDB();
            if (etionDB.isTableExits(TABLE_NAME)) {
                String sql = "select * from "
                        + TABLE_NAME
                        + " where " + XWSTATUS + "<>"
                        + BusinessStatus.Abandon.code + " and ("+ XWCUSTNAME + " like ?"
                        + "   or "
                        + XWOPPORNAME+" like ?  )"
                        + "  and (" + XWMANAGER + "=" + CrmAppContext.getInstance().getLastAccount()
                        + " or " + ISCARE + "=1)"
                        + " order by datetime(" + XWONLIVE + ") desc ";
                String like = "%" + keyword + "%";
                mCursor = etionDB.find(sql, new String[]{like, like});
                while (mCursor != null && mCursor.moveToNext()) {
                    BusinessDALEx businessDALEx = new BusinessDALEx();
                    businessDALEx.setAnnotationField(mCursor);
                    list.add(businessDALEx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * Matches the given manager id and keyword with no status or iscare condition, so abandoned
     * opportunities are included. The manager and then the pattern twice fill the three
     * placeholders in order.
     */
    public List<BusinessDALEx> queryByManagerSearch(String keyword, String manager) {
        List<BusinessDALEx> list = new ArrayList<>();
        Cursor mCursor = null;
        try {
            EtionDB etionDB = getDB();
            if (etionDB.isTableExits(TABLE_NAME)) {
                String sql = "select * from "
                        + TABLE_NAME
                        + " where " + XWMANAGER + "=? and ("+ XWCUSTNAME + " like ?"
                        + "   or "
                        + XWOPPORNAME+" like ?  )"
                        + "  order by datetime(" + XWONLIVE + ") desc ";
                String like = "%" + keyword + "%";
                mCursor = etionDB.find(sql, new String[]{manager, like, like});
                while (mCursor != null && mCursor.moveToNext()) {
                    BusinessDALEx businessDALEx = new BusinessDALEx();
                    businessDALEx.setAnnotationField(mCursor);
                    list.add(businessDALEx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * Returns null when the table is missing, no row matches or an error occurs. Only the first
     * row is read, and for it the extension field values are loaded from BusinessExfieldValueDALEx
     * by the same id.
     */
    public BusinessDALEx queryById(String xwopporid) {
        BusinessDALEx businessDALEx = null;
        Cursor mCursor = null;
        try {
            EtionDB etionDB = getDB();
            if (etionDB.isTableExits(TABLE_NAME)) {
                mCursor = etionDB.find("select * from " + TABLE_NAME + " where " + XWOPPORID + " =? ", new String[]{xwopporid});
                if (mCursor != null && mCursor.moveToNext()) {
                    businessDALEx = new BusinessDALEx();
                    businessDALEx.setAnnotationField(mCursor);
                    Map<String, String> expandfields = BusinessExfieldValueDALEx.get().queryByEntityid(xwopporid);
                    businessDALEx.setExpandfields(expandfields);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        return businessDALEx;
    }

    /**
     * Opportunities managed by the current account and not abandoned. With account 105 the
     * selection is "xwmanager=105 and xwstatus<>4", which queryByFilter joins to the filters with
     * "and".
     */
    public List<BusinessDALEx> queryMyBusiness(List<IFilterModel> filters, IFilterModel order) {
        String selection = XWMANAGER + "=" + CrmAppContext.getInstance().getLastAccount() +
                " and " + XWSTATUS + "<>" + BusinessStatus.Abandon.code;
        return queryByFilter(filters, order, selection);
    }

    /**
     * Opportunities followed by the current account but managed by someone else and not abandoned,
     * e.g. "xwmanager<>105 and xwstatus<>4 and iscare=1". A followed opportunity the account also
     * manages therefore appears only in queryMyBusiness.
     */
    public List<BusinessDALEx> queryConcernBusiness(List<IFilterModel> filters, IFilterModel order) {
        String selection = XWMANAGER + "<>" + CrmAppContext.getInstance().getLastAccount() +
                " and " + XWSTATUS + "<>" + BusinessStatus.Abandon.code
                + " and " + ISCARE + "=1";
        return queryByFilter(filters, order, selection);
    }

    /**
     * The public list is every abandoned row, "xwstatus=4", whatever its manager.
     */
    public List<BusinessDALEx> queryPublicBusiness(List<IFilterModel> filters, IFilterModel order) {
        String selection = XWSTATUS + "=" + BusinessStatus.Abandon.code;
        return queryByFilter(filters, order, selection);
    }

    /**
     * Reported opportunities of the current account that are neither abandoned nor dealt, e.g.
     * "xwmanager=105 and xwopporreportstatus=3 and (xwstatus<>4 and xwstatus<>2)".
     */
    public List<BusinessDALEx> queryReportBusiness(List<IFilterModel> filters, IFilterModel order) {
        String selection = XWMANAGER + "=" + CrmAppContext.getInstance().getLastAccount() +
                " and " + XWOPPORREPORTSTATUS + "=" + ReportStatus.OK.key
                + " and (" + XWSTATUS + "<>" + BusinessStatus.Abandon.code + " and " + XWSTATUS + "<>" + BusinessStatus.Deal.code + ")";
        return queryByFilter(filters, order, selection);
    }

    /**
     * Returns every opportunity linked to the contact through the BizContactRelationDALEx table,
     * using a subquery on its xwcontactid. The list comes from the base class's findList, which
     * this method does not wrap in its own try.
     */
    public List<BusinessDALEx> queryByContactid(String contactid) {
        StringBuilder sql = new StringBuilder("select * from ");
        sql.append(TABLE_NAME);
        sql.append(" where ");
        sql.append(XWOPPORID);
        sql.append(" in( select ");
        sql.append("xwopporid");
        sql.append(" from ");
        sql.append(BizContactRelationDALEx.get().getTableName());
        sql.append(" where ");
        sql.append("xwcontactid");
        sql.append(" = ?)");
        return findList(sql.toString(), new String[]{contactid});
    }

    /**
     * Joins with " and " every non-empty toSql() of the filters, then the selection. For example,
     * filters yielding "xwstatus=1" and "iscare=1" with selection "xwmanager=105" give " where
     * xwstatus=1 and iscare=1 and xwmanager=105 ". Null filters, empty fragments and a null
     * selection add nothing, and if nothing is left no WHERE is written. Each fragment is raw SQL
     * and must be a complete condition, in parentheses if it contains "or".
     */
    public List<BusinessDALEx> queryByFilter(List<IFilterModel> filters, IFilterModel order, String selection) {
        long start = System.currentTimeMillis();

        List<String> strings = new ArrayList<>();
        if (filters != null) {
            for (IFilterModel model : filters) {
                String s = model.toSql();
                if (!TextUtils.isEmpty(s)) {
                    strings.add(s);
                }
            }
        }
        if (!TextUtils.isEmpty(selection)) {
            strings.add(selection);
        }

        String where = TextUtils.join(" and ", strings);

        // order.toSql() is called twice, once for the emptiness test and once for the text, and is
        // used after " order by " only when non-empty.
        String orderby;
        if (order != null && !TextUtils.isEmpty(order.toSql()))
            orderby = " order by " + order.toSql();
        else
            orderby = "";


        // The outer WHERE applies to the joined subquery below, so filter and order fragments can
        // name business columns and the stage name without a table prefix.
        String weherestr = !TextUtils.isEmpty(where) ? " where " + where + " " : "";
        // 关联阶段表取阶段名称
        String template = "SELECT business.*, stage.xwstagename FROM " + TABLE_NAME + " AS business LEFT JOIN "
                + BusinessstageinfoDALEx.get().getTableName()
                + " stage ON business.xwsalestageid = stage.xwopporstageid";
        // The LEFT JOIN keeps opportunities whose xwsalestageid matches no stage, with a NULL
        // stage name.
        String sql = "select * from "
                + "(" + template + ")"
                + weherestr
                + orderby;

        List<BusinessDALEx> list = new ArrayList<>();
        Cursor mCursor = null;
        try {
            EtionDB etionDB = getDB();
            // When the table does not exist, the method returns an empty list without querying.
            if (etionDB.isTableExits(TABLE_NAME)) {
                mCursor = etionDB.find(sql, new String[]{});
                // The three verbose logs all measure from the same start time, so the query, fill
                // and total figures are cumulative rather than separate.
                Log.v("性能调试", "BusinessDALEx queryByFilter 查询耗时 " + (System.currentTimeMillis() - start));
                while (mCursor != null && mCursor.moveToNext()) {
                    BusinessDALEx business = new BusinessDALEx();
                    business.setAnnotationField(mCursor);
                    list.add(business);
                }
                Log.v("性能调试", "BusinessDALEx queryByFilter 赋值耗时 " + (System.currentTimeMillis() - start));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        Log.v("性能调试", "BusinessDALEx queryByFilter 总耗时 " + (System.currentTimeMillis() - start));
        return list;
    }

    /**
     * Counts rows straight from the business table, without the stage join, so the selection may
     * use only the table's own columns. Returns 0 when the table is missing or the query fails.
     */
    public int queryListTotal(String selection) {
        int total = 0;
        Cursor mCursor = null;
        try {
            EtionDB etionDB = getDB();
            if (etionDB.isTableExits(TABLE_NAME)) {
                selection = !TextUtils.isEmpty(selection) ? " where " + selection + " " : "";
                String sql = "select count(1) from "
                        + TABLE_NAME
                        + " " + selection;
                mCursor = etionDB.find(sql, new String[]{});
                if (mCursor != null && mCursor.moveToNext()) {
                    // Reads the column by its literal name "count(1)", which SQLite gives an
                    // unaliased expression; changing the select text requires changing this name
                    // as well.
                    total = mCursor.getInt(mCursor.getColumnIndex("count(1)"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        return total;
    }

    /**
     * Uses the same selection text as queryMyBusiness.
     */
    public int queryMyBusinessTotal() {
        String selection = XWMANAGER + "=" + CrmAppContext.getInstance().getLastAccount() +
                " and " + XWSTATUS + "<>" + BusinessStatus.Abandon.code;
        return queryListTotal(selection);
    }

    /**
     * Uses the same selection text as queryConcernBusiness.
     */
    public int queryConcernTotal() {
        String selection = XWMANAGER + "<>" + CrmAppContext.getInstance().getLastAccount() +
                " and " + XWSTATUS + "<>" + BusinessStatus.Abandon.code
                + " and " + ISCARE + "=1";
        return queryListTotal(selection);
    }

    /**
     * Uses the same selection text as queryPublicBusiness.
     */
    public int queryPublicTotal() {
        String selection = XWSTATUS + "=" + BusinessStatus.Abandon.code;
        return queryListTotal(selection);
    }

    /**
     * Uses the same selection text as queryReportBusiness.
     */
    public int queryReportBusinessTotal() {
        String selection = XWMANAGER + "=" + CrmAppContext.getInstance().getLastAccount() +
                " and " + XWOPPORREPORTSTATUS + "=" + ReportStatus.OK.key
                + " and (" + XWSTATUS + "<>" + BusinessStatus.Abandon.code + " and " + XWSTATUS + "<>" + BusinessStatus.Deal.code + ")";
        return queryListTotal(selection);
    }

    /** Unread dynamics of my businesses: the businesses of queryMyBusinessTotal. */
    public int countMyBusinessUnread() {
        String account = CrmAppContext.getInstance().getLastAccount();
        // The account, then the Abandon code as a string, fill the two placeholders in order.
        return countUnread(XWMANAGER + "=? and " + XWSTATUS + "<>?", account, "" + BusinessStatus.Abandon.code);
    }

    /** Unread dynamics of the businesses of queryConcernTotal. */
    public int countConcernUnread() {
        String account = CrmAppContext.getInstance().getLastAccount();
        // Bound in order: the account, then the Abandon code as a string.
        return countUnread(XWMANAGER + "<>? and " + XWSTATUS + "<>? and " + ISCARE + "=1", account, "" + BusinessStatus.Abandon.code);
    }

    /** Unread dynamics of the businesses of queryReportBusinessTotal. */
    public int countReportUnread() {
        String account = CrmAppContext.getInstance().getLastAccount();
        // The four arguments fill the placeholders left to right: the account, the ReportStatus.OK
        // key, then the Abandon and Deal codes.
        return countUnread(XWMANAGER + "=? and " + XWOPPORREPORTSTATUS + "=? and " + XWSTATUS + "<>? and " + XWSTATUS + "<>?",
                account, "" + ReportStatus.OK.key, "" + BusinessStatus.Abandon.code, "" + BusinessStatus.Deal.code);
    }

    /**
     * Sums the unread column of the chat unread table over the entries whose chaterid is the id of
     * a business row matching the selection; args fill the selection's placeholders in order.
     * Returns 0 when the business table is missing or the query fails.
     */
    private int countUnread(String selection, String... args) {
        int result = 0;
        Cursor c = null;
        try {
            EtionDB db = getDB();
            if (!db.isTableExits(TABLE_NAME))
                return result;
            String sql = "select sum(u.unread) from " + ChatUnreadDALEx.get().getTableName() + " as u "
                    + " where u.chaterid in (select " + XWOPPORID + " from " + TABLE_NAME + " where " + selection + ")";
            c = db.find(sql, args);
            if (c != null && c.moveToNext()) {
                result = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return result;
    }

    /**
     * Updates or inserts all given opportunities in one transaction. Success is marked only after
     * the loop, so an exception on any item rolls back every row written in this call. A null
     * array throws inside the try and is only printed.
     */
    public void save(BusinessDALEx[] businesses) {
        EtionDB etionDB = null;
        try {
            etionDB = getDB();
            etionDB.getConnection().beginTransaction();
            for (BusinessDALEx business : businesses) {

                ContentValues cv = tranform2Values(business);
                if (isExist(XWOPPORID, business.getXwopporid())) {
                    etionDB.update(TABLE_NAME, cv, XWOPPORID + "=?", new String[]{business.getXwopporid()});
                } else {
                    etionDB.save(TABLE_NAME, cv);
                }
            }
            etionDB.getConnection().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(etionDB != null){
                etionDB.getConnection().endTransaction();
            }
        }
    }

    /**
     * Removes only the row with this id from this table; no other table is touched here.
     */
    @Override
    public void deleteById(String xwopporid) {
        try {
            EtionDB siDB = getDB();
            siDB.delete(TABLE_NAME, XWOPPORID + "=?", new String[]{xwopporid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only xwonlive for the given id. An empty or null newTime puts no column into the
     * values passed to update.
     */
    public void updateOnliveTime(String xwopporid, String newTime) {
        EtionDB etionDB = null;
        try {
            etionDB = getDB();
            etionDB.getConnection().beginTransaction();

            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(newTime)) {
                cv.put(XWONLIVE, newTime);
            }
            etionDB.update(TABLE_NAME, cv, XWOPPORID + "=? ", new String[]{xwopporid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(etionDB != null){
                etionDB.getConnection().setTransactionSuccessful();
                etionDB.getConnection().endTransaction();
            }
        }

    }

    /**
     * Stores status.key, so ReportStatus.OK writes 3, the value queryReportBusiness selects. A
     * null status throws inside the try.
     */
    public void updateReportStatus(String xwopporid, ReportStatus status) {
        EtionDB etionDB = null;
        try {
            etionDB = getDB();
            etionDB.getConnection().beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put(XWOPPORREPORTSTATUS, status.key);
            etionDB.update(TABLE_NAME, cv, XWOPPORID + "=? ", new String[]{xwopporid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(etionDB != null){
                etionDB.getConnection().setTransactionSuccessful();
                etionDB.getConnection().endTransaction();
            }
        }

    }

    /**
     * Rewrites the copied customer name on every opportunity of that customer id.
     */
    public void updateCustomerName(String xwcustid, String newValue) {
        EtionDB etionDB = null;
        try {
            etionDB = getDB();
            etionDB.getConnection().beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(XWCUSTNAME, newValue);
            etionDB.update(TABLE_NAME, cv, XWCUSTID + "=?", new String[]{xwcustid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(etionDB != null){
                etionDB.getConnection().setTransactionSuccessful();
                etionDB.getConnection().endTransaction();
            }
        }

    }

    /**
     * Moves every opportunity from the customer id oldValue to the customer's current id and name
     * in one update.
     */
    public void updateCustomer(CustomerDALEx customerDALEx, String oldValue) {
        EtionDB etionDB = null;
        try {
            etionDB = getDB();
            etionDB.getConnection().beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(XWCUSTNAME, customerDALEx.getXwcustname());
            cv.put(XWCUSTID, customerDALEx.getXwcustid());
            etionDB.update(TABLE_NAME, cv, XWCUSTID + "=?", new String[]{oldValue});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(etionDB != null){
                etionDB.getConnection().setTransactionSuccessful();
                etionDB.getConnection().endTransaction();
            }
        }

    }

    /**
     * Labels and int keys 1 to 4 for the value stored in xwopporreportstatus.
     */
    public enum ReportStatus {
        ToBeReported("待报备", 1),
        Reporting("报备中", 2),
        OK("已报备", 3),
        NotThrough("报备不通过", 4);
        public String option;
        public int key;

        ReportStatus(String option, int key) {
            this.option = option;
            this.key = key;
        }

        /**
         * Scans all constants; the keys are distinct, so at most one matches, and any other key,
         * such as 0, falls back to ToBeReported.
         */
        public static ReportStatus match(int key) {
            ReportStatus status = ToBeReported;
            for (ReportStatus reportStatus : ReportStatus.values()) {
                if (reportStatus.key == key) {
                    status = reportStatus;
                }
            }
            return status;
        }
    }

    public enum DelayStatus {
        ToBeDelay("未延期", 1),
        Delaying("延期中", 2),
        OK("延期通过", 3),
        NotThrough("延期不通过", 4);
        public String option;
        public int key;

        DelayStatus(String option, int key) {
            this.option = option;
            this.key = key;
        }

        /**
         * Keys are distinct, so at most one constant matches; any key outside 1 to 4 yields
         * ToBeDelay.
         */
        public static DelayStatus match(int key) {
            DelayStatus status = ToBeDelay;
            for (DelayStatus delayStatus : DelayStatus.values()) {
                if (delayStatus.key == key) {
                    status = delayStatus;
                }
            }
            return status;
        }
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

    public String getXwsalestageid() {
        return xwsalestageid;
    }

    public void setXwsalestageid(String xwsalestageid) {
        this.xwsalestageid = xwsalestageid;
    }

    public String getXwcustname() {
        return xwcustname;
    }

    public void setXwcustname(String xwcustname) {
        this.xwcustname = xwcustname;
    }

    public int getXwmanager() {
        return xwmanager;
    }

    public void setXwmanager(int xwmanager) {
        this.xwmanager = xwmanager;
    }

    public String getXwmanagername() {
        return xwmanagername;
    }

    public void setXwmanagername(String xwmanagername) {
        this.xwmanagername = xwmanagername;
    }

    public int getIshavetask() {
        return ishavetask;
    }

    public void setIshavetask(int ishavetask) {
        this.ishavetask = ishavetask;
    }

    public String getXwcustid() {
        return xwcustid;
    }

    public void setXwcustid(String xwcustid) {
        this.xwcustid = xwcustid;
    }

    public String getXwwinrate() {
        return xwwinrate;
    }

    public void setXwwinrate(String xwwinrate) {
        this.xwwinrate = xwwinrate;
    }

    public String getXwplanmoney() {
        return xwplanmoney;
    }

    public void setXwplanmoney(String xwplanmoney) {
        this.xwplanmoney = xwplanmoney;
    }

    public String getXwplandate() {
        return xwplandate;
    }

    public void setXwplandate(String xwplandate) {
        this.xwplandate = xwplandate;
    }

    public int getVisit() {
        return visit;
    }

    public void setVisit(int visit) {
        this.visit = visit;
    }

    public int getCommunication() {
        return communication;
    }

    public void setCommunication(int communication) {
        this.communication = communication;
    }

    public int getContact() {
        return contact;
    }

    public void setContact(int contact) {
        this.contact = contact;
    }

    public int getCompetitor() {
        return competitor;
    }

    public void setCompetitor(int competitor) {
        this.competitor = competitor;
    }

    public String getXwonlive() {
        return xwonlive;
    }

    public void setXwonlive(String xwonlive) {
        this.xwonlive = xwonlive;
    }

    public int getIscare() {
        return iscare;
    }

    public void setIscare(int iscare) {
        this.iscare = iscare;
    }

    public int getIsmine() {
        return ismine;
    }

    public void setIsmine(int ismine) {
        this.ismine = ismine;
    }

    public int getXwstatus() {
        return xwstatus;
    }

    public void setXwstatus(int xwstatus) {
        this.xwstatus = xwstatus;
    }

    /**
     * Null for a fresh entity, and after a cursor load when the column was empty or did not parse.
     */
    public int[] getMembers() {
        return members;
    }

    public void setMembers(int[] members) {
        this.members = members;
    }

    /**
     * Sets only the string form, like setMembersStr, and leaves the int array as it was;
     * tranform2Values uses that array instead whenever it is non-null.
     */
    public void setMembers(String members) {
        this.membersStr = members;
    }

    public String getMembersStr() {
        return membersStr;
    }

    public String getXwstagename() {
        return xwstagename;
    }

    public void setXwstagename(String xwstagename) {
        this.xwstagename = xwstagename;
    }

    /**
     * Delegates to the base isExist on the primary key column.
     */
    public boolean isBusinessExsit(String xwopporid) {
        return isExist(XWOPPORID, xwopporid);
    }

    public Map<String, String> getExpandfields() {
        return expandfields;
    }

    public void setExpandfields(Map<String, String> expandfields) {
        this.expandfields = expandfields;
    }

    public String getXwupdatetime() {
        return xwupdatetime;
    }

    public void setXwupdatetime(String xwupdatetime) {
        this.xwupdatetime = xwupdatetime;
    }

    public String getXwcreatetime() {
        return xwcreatetime;
    }

    public void setXwcreatetime(String xwcreatetime) {
        this.xwcreatetime = xwcreatetime;
    }

    public int getXwupdateop() {
        return xwupdateop;
    }

    public void setXwupdateop(int xwupdateop) {
        this.xwupdateop = xwupdateop;
    }

    public int getXwcreateby() {
        return xwcreateby;
    }

    public void setXwcreateby(int xwcreateby) {
        this.xwcreateby = xwcreateby;
    }

    public String getXwproductid() {
        return xwproductid;
    }

    public void setXwproductid(String xwproductid) {
        this.xwproductid = xwproductid;
    }

    //商机来源
    public String getXwopporsource() {
        return xwopporsource;
    }

    public void setXwopporsource(String xwopporsource) {
        this.xwopporsource = xwopporsource;
    }

    //商机购买方式
    public String getXwopporpurchasemode() {
        return xwopporpurchasemode;
    }

    public void setXwopporpurchasemode(String xwopporpurchasemode) {
        this.xwopporpurchasemode = xwopporpurchasemode;
    }

    //商机流水号
    public String getXwopporcode() {
        return xwopporcode;
    }

    public void setXwopporcode(String xwopporcode) {
        this.xwopporcode = xwopporcode;
    }

    //商机开始时间
    public String getXwbegintime() {
        return xwbegintime;
    }

    public void setXwbegintime(String xwbegintime) {
        this.xwbegintime = xwbegintime;
    }

    //商机有效期
    public String getXwopporvaliditperiod() {
        return xwopporvaliditperiod;
    }

    public void setXwopporvaliditperiod(String xwopporvaliditperiod) {
        this.xwopporvaliditperiod = xwopporvaliditperiod;
    }

    //部门
    public String getXwdepartment() {
        return xwdepartment;
    }

    public void setXwdepartment(String xwdepartment) {
        this.xwdepartment = xwdepartment;
    }

    //上级部门
    public String getXwpdepartment() {
        return xwpdepartment;
    }

    public void setXwpdepartment(String xwpdepartment) {
        this.xwpdepartment = xwpdepartment;
    }

    //商机报备状态
    public int getXwopporreportstatus() {
        return xwopporreportstatus;
    }

    public void setXwopporreportstatus(int xwopporreportstatus) {
        this.xwopporreportstatus = xwopporreportstatus;
    }

    //备注
    public String getXwremark() {
        return xwremark;
    }

    public void setXwremark(String xwremark) {
        this.xwremark = xwremark;
    }

    //结束时间
    public String getXwenddate() {
        return xwenddate;
    }

    public void setXwenddate(String xwenddate) {
        this.xwenddate = xwenddate;
    }

    public int getXwoppordelaytatus() {
        return xwoppordelaytatus;
    }

    public void setXwoppordelaytatus(int xwoppordelaytatus) {
        this.xwoppordelaytatus = xwoppordelaytatus;
    }

    /**
     * 报备流程是否有效
     */
    public boolean isReportEnable() {
        // Returns false only when an item with this name exists and its status is 0; a missing
        // item counts as enabled.
        WorkflowItemDALEx workflowItemDALEx = WorkflowItemDALEx.get().queryByName("商机报备");
        if (workflowItemDALEx == null || workflowItemDALEx.getStatus() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 延期流程是否有效
     */
    public boolean isDelayEnable() {
        // Follows the same rule as isReportEnable for the workflow item with this name.
        WorkflowItemDALEx workflowItemDALEx = WorkflowItemDALEx.get().queryByName("商机延期");
        if (workflowItemDALEx == null || workflowItemDALEx.getStatus() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 赢单流程是否有效
     */
    public boolean isWinEnable() {
        // Follows the same rule as isReportEnable for the workflow item with this name.
        WorkflowItemDALEx workflowItemDALEx = WorkflowItemDALEx.get().queryByName("赢单");
        if (workflowItemDALEx == null || workflowItemDALEx.getStatus() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Codes stored in xwstatus; Deal and Undeal share one label.
     */
    public enum BusinessStatus {
        FollowUp(1, "跟进"), Deal(2, "结束"), Undeal(3, "结束"), Abandon(4, "弃单");
        public String name;
        public int code;

        BusinessStatus(int code, String name) {
            this.name = name;
            this.code = code;
        }

        /**
         * Returns the label of the matching code, or an empty string for an unknown code such as
         * 0. Codes 2 and 3 give the same text, so a label cannot be mapped back to a code.
         */
        public static String match(int code) {
            String name = "";
            for (BusinessStatus status : values()) {
                if (code == status.code) {
                    name = status.name;
                }
            }
            return name;
        }
    }

    /**
     * Loads the opportunity, then its stage by xwsalestageid, and counts it as won when the
     * stage's win rate times 100, truncated to int, is exactly 100. A rate of 1.0 gives 100 and
     * true, while 0.999 gives 99.9, truncated to 99, and false. Returns false when either record
     * is missing.
     */
    public static boolean isWinBusiness(String xwopporid){
        BusinessDALEx businessDALEx=get().queryById(xwopporid);
        boolean ret = false;
        if (businessDALEx!=null){
            BusinessstageinfoDALEx businessstageinfoDALEx=BusinessstageinfoDALEx.get().queryById(businessDALEx.getXwsalestageid());
            if (businessstageinfoDALEx!=null && (int)(businessstageinfoDALEx.getXwwinrate()*100.0F)==100){
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Rewrites the stored manager name on every opportunity of that manager number. The number is
     * concatenated into the WHERE text, so no arguments are bound.
     */
    public void updateContact(int xwmanager, String newUsername) {
        EtionDB etionDB = null;
        try {
            etionDB = getDB();
            etionDB.getConnection().beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(XWMANAGERNAME, newUsername);
            etionDB.update(TABLE_NAME, cv, XWMANAGER + "=" + xwmanager, new String[]{});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(etionDB != null){
                etionDB.getConnection().setTransactionSuccessful();
                etionDB.getConnection().endTransaction();
            }
        }

    }

    /**
     * Does the same as setMembers(String): it changes only the string form, not the int array.
     */
    public void setMembersStr(String membersStr) {
        this.membersStr = membersStr;
    }

    public int getXwdocumentcount() {
        return xwdocumentcount;
    }

    public void setXwdocumentcount(int xwdocumentcount) {
        this.xwdocumentcount = xwdocumentcount;
    }

    public String getXwstepname() {
        return xwstepname;
    }

    public void setXwstepname(String xwstepname) {
        this.xwstepname = xwstepname;
    }
}
