/*
 * Maps one customer record to a row of a local SQLite table through its annotated fields, and acts
 * as the DAO for that table when obtained through get(). Writes go through the save methods, which
 * insert, update or delete by xwcustid inside a transaction and then pass the same object to the
 * related-person DAO so its member list is stored too. Reads build SQL around the signed-in
 * account number from CrmAppContext: customers that account is principal of, customers where it is
 * only a member in the relation table, or both, optionally filtered, searched by name and ordered
 * by latest contact. Loading from a cursor also pulls the member ids and the extension field map,
 * and the counting methods sum unread chat counts or customer rows for the same account splits.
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
import net.quarora.crm.data.dalex.exfieldvalue.CustExfieldValueDALEx;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.filter.flb.IFilterModel;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 客户
 *
 */
public class CustomerDALEx extends SqliteBaseDALEx {

    private static final long serialVersionUID = 1L;

    /**
     * Column names used as ContentValues keys and inside SQL text; each equals the name of the
     * annotated field it refers to, so renaming a field without its constant breaks updates and
     * queries.
     */
    public static final String XWCUSTID = "xwcustid";
    public static final String XWCUSTNAME = "xwcustname";
    public static final String XWREGIONID = "xwregionid";
    public static final String XWHEADPHOTO = "xwheadphoto";
    public static final String XWINDUSTRYID = "xwindustryid";
    public static final String XWSCALEID = "xwscaleid";
    public static final String XWMOBILE = "xwmobile";
    public static final String XWFAX = "xwfax";
    public static final String XWWEBSITE = "xwwebsite";
    public static final String XWADDRESS = "xwaddress";
    public static final String OPPORCOUNT = "opporcount";
    public static final String CONTACTCOUNT = "contactcount";
    public static final String USERNAME = "username";
    public static final String ISMINE = "ismine";
    public static final String OPTYPE = "optype";

    public static final String XWCREATEBY = "xwcreateby";
    public static final String XWCUSTLEVELID = "xwcustlevelid"; //客户等级
    public static final String XWCREATETIME = "xwcreatetime";
    public static final String XWUPDATETIME = "xwupdatetime";
    public static final String XWUPDATEOP = "xwupdateop";
    public static final String XWONLIVE = "xwonlive";
    public static final String XWPRINCIPAL = "xwprincipal";
    public static final String XWPRINCIPALNAME = "xwprincipalname";
    public static final String XWSUPERIORID = "xwsuperiorid";    //上级客户ID
    public static final String XWSUPERIORNAME = "xwsuperiorname";    //上级客户name
    public static final String XWDEPARTMENT = "xwdepartment";    //部门
    public static final String XWCUSTSTATUS = "xwcuststatus";

    /**
     * Drives save(CustomerDALEx[]): 1 or 2 makes that item an insert-or-update, and any other
     * value, including the default 0, deletes the row with the same xwcustid.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int optype;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int ismine;

    /**
     * 创建者
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwcreateby;

    /**
     * Maps the int code stored in xwcuststatus to a display label.
     */
    public enum CustStatus {
        Potential(1, "潜在客户"),
        Business(2, "商机客户"),
        Contract(3, "签约客户");


        public int code;
        public String label;

        CustStatus(int _code, String _label) {
            this.code = _code;
            this.label = _label;
        }

        /**
         * Linear scan over the three constants; a code with no constant, such as 0 or 4, gives the
         * empty string rather than null, so callers can show the result directly.
         */
        public static String match(int code) {
            for (CustStatus each : values()) {
                if (code == each.code) return each.label;
            }
            return "";
        }
    }

    /**
     * Returns the DAO instance for this class from SqliteDao; query and save methods are called on
     * that instance, while the objects they return or accept carry the row data.
     */
    public static CustomerDALEx get() {
        return SqliteDao.getDao(CustomerDALEx.class);
    }

    /**
     * @return the optype
     */
    public int getOptype() {
        return optype;
    }

    /**
     * @param optype the optype to set
     */
    public void setOptype(int optype) {
        this.optype = optype;
    }

    /**
     * @return the ismine
     */
    public int getIsmine() {
        return ismine;
    }

    /**
     * @param ismine the ismine to set
     */
    public void setIsmine(int ismine) {
        this.ismine = ismine;
    }

    /**
     * @return the xwcreateby
     */
    public int getXwcreateby() {
        return xwcreateby;
    }

    /**
     * @param xwcreateby the xwcreateby to set
     */
    public void setXwcreateby(int xwcreateby) {
        this.xwcreateby = xwcreateby;
    }

    /**
     * 客户ID(主键)
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwcustid;

    /**
     * 客户名称
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcustname;

    /**
     * 所属大区
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwregionid;

    /**
     * @return the xwcustid
     */
    public String getXwcustid() {
        return xwcustid;
    }

    /**
     * @param xwcustid the xwcustid to set
     */
    public void setXwcustid(String xwcustid) {
        this.xwcustid = xwcustid;
    }

    /**
     * @return the xwcustname
     */
    public String getXwcustname() {
        return xwcustname;
    }

    /**
     * @param xwcustname the xwcustname to set
     */
    public void setXwcustname(String xwcustname) {
        this.xwcustname = xwcustname;
    }

    /**
     * @return the xwregionid
     */
    public int getXwregionid() {
        return xwregionid;
    }

    /**
     * @param xwregionid the xwregionid to set
     */
    public void setXwregionid(int xwregionid) {
        this.xwregionid = xwregionid;
    }

    /**
     * @return the xwheadphoto
     */
    public String getXwheadphoto() {
        return xwheadphoto;
    }

    /**
     * @param xwheadphoto the xwheadphoto to set
     */
    public void setXwheadphoto(String xwheadphoto) {
        this.xwheadphoto = xwheadphoto;
    }

    /**
     * 所属行业
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwindustryid;

    /**
     * @return the xwindustryid
     */
    public String getXwindustryid() {
        return xwindustryid;
    }

    /**
     * @param xwindustryid the xwindustryid to set
     */
    public void setXwindustryid(String xwindustryid) {
        this.xwindustryid = xwindustryid;
    }

    /**
     * 所属规模
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwscaleid;

    /**
     * @return the xwscaleid
     */
    public String getXwscaleid() {
        return xwscaleid;
    }

    /**
     * @param xwscaleid the xwscaleid to set
     */
    public void setXwscaleid(String xwscaleid) {
        this.xwscaleid = xwscaleid;
    }

    /**
     * 手机
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwmobile;

    /**
     * @return the xwmobile
     */
    public String getXwmobile() {
        return xwmobile;
    }

    /**
     * @param xwmobile the xwmobile to set
     */
    public void setXwmobile(String xwmobile) {
        this.xwmobile = xwmobile;
    }

    /**
     * 传真
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwfax;

    /**
     * @return the xwfax
     */
    public String getXwfax() {
        return xwfax;
    }

    /**
     * @param xwfax the xwfax to set
     */
    public void setXwfax(String xwfax) {
        this.xwfax = xwfax;
    }

    /**
     * 网站
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwwebsite;

    /**
     * @return the xwwebsite
     */
    public String getXwwebsite() {
        return xwwebsite;
    }

    /**
     * @param xwwebsite the xwwebsite to set
     */
    public void setXwwebsite(String xwwebsite) {
        this.xwwebsite = xwwebsite;
    }

    /**
     * 地址
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwaddress;

    /**
     * @return the xwaddress
     */
    public String getXwaddress() {
        return xwaddress;
    }

    /**
     * @param xwaddress the xwaddress to set
     */
    public void setXwaddress(String xwaddress) {
        this.xwaddress = xwaddress;
    }

    /**
     * 机会数量
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int opporcount;

    /**
     * @return the opporcount
     */
    public int getOpporcount() {
        return opporcount;
    }

    /**
     * @param opporcount the opporcount to set
     */
    public void setOpporcount(int opporcount) {
        this.opporcount = opporcount;
    }

    /**
     * 联系人数量
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int contactcount;

    /**
     * @return the contactcount
     */
    public int getContactcount() {
        return contactcount;
    }

    /**
     * @param contactcount the contactcount to set
     */
    public void setContactcount(int contactcount) {
        this.contactcount = contactcount;
    }

    /**
     * 负责人名称
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String username;

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 最近联系日期
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwonlive;

    /**
     * @return the xwonlive
     */
    public String getXwonlive() {
        return xwonlive;
    }

    /**
     * @param xwonlive the xwonlive to set
     */
    public void setXwonlive(String xwonlive) {
        this.xwonlive = xwonlive;
    }

    /**
     * 客户状态
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwcuststatus;

    /**
     * Holds a CustStatus code; CustStatus.match turns it into its label.
     */
    public int getXwcuststatus() {
        return xwcuststatus;
    }

    public void setXwcuststatus(int custstatus) {
        this.xwcuststatus = custstatus;
    }

    /**
     * 创建时间
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcreatetime;

    /**
     * 创建时间
     */
    public String getXwcreatetime() {
        return xwcreatetime;
    }

    /**
     * 创建时间
     */
    public void setXwcreatetime(String xwcreatetime) {
        this.xwcreatetime = xwcreatetime;
    }

    /**
     * 更新时间
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwupdatetime;

    /**
     * 更新时间
     */
    public String getXwupdatetime() {
        return xwupdatetime;
    }

    /**
     * 更新时间
     */
    public void setXwupdatetime(String xwupdatetime) {
        this.xwupdatetime = xwupdatetime;
    }

    /**
     * 更新操作者
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwupdateop;

    /**
     * 更新操作者
     */
    public int getXwupdateop() {
        return xwupdateop;
    }

    /**
     * 更新操作者
     */
    public void setXwupdateop(int xwupdateop) {
        this.xwupdateop = xwupdateop;
    }

    /**
     * 客户等级
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcustlevelid;

    /**
     * 客户等级
     */
    public String getXwcustlevelid() {
        return xwcustlevelid;
    }

    /**
     * 客户等级
     */
    public void setXwcustlevelid(String xwcustlevelid) {
        this.xwcustlevelid = xwcustlevelid;
    }

    /**
     * 责任人
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwprincipal;

    /**
     * 责任人
     */
    public int getXwprincipal() {
        return xwprincipal;
    }

    /**
     * 责任人
     */
    public void setXwprincipal(int charger) {
        this.xwprincipal = charger;
    }

    /**
     * Member user ids of this customer. It carries no DatabaseField annotation;
     * onSetCursorValueComplete fills it from the relation DAO, and the save methods pass the whole
     * object to updateRelations, which is how membership reaches the relation table.
     */
    private int[] members;

    public int[] getMembers() {
        return members;
    }

    public void setMembers(int[] arg) {
        this.members = arg;
    }

    /**
     * Each string must parse as a decimal int; a non-numeric entry throws NumberFormatException
     * after members has already been replaced by the new array, filled only up to that entry.
     * Example: ["12","7"] gives [12, 7].
     */
    public void setMembers(List<String> arg) {
        this.members = new int[arg.size()];
        for (int i=0;i<arg.size();i++){
            this.members[i] = Integer.parseInt(arg.get(i));
        }
    }

    /**
     * Same parsing and failure rule as the List overload, for an array.
     */
    public void setMembers(String[] arg) {
        this.members = new int[arg.length];
        for (int i=0;i<arg.length;i++){
            this.members[i] = Integer.parseInt(arg[i]);
        }
    }

    /**
     * Builds a new array of the combined length, copying the current members first and then arg in
     * order, so duplicates are kept: [3, 5] plus [5, 8] gives [3, 5, 5, 8]. members must already
     * be set, since its length is read first.
     */
    public void addMembers(int[] arg) {
        int[] temp = new int[this.members.length+arg.length];
        for (int i = 0;i<this.members.length;i++){
            temp[i] = this.members[i];
        }
        for (int i = 0;i<arg.length;i++){
            temp[this.members.length + i] = arg[i];
        }
        this.members = temp;
    }

    /**
     * ArrayUtils.removeElement returns a new array without the first occurrence of arg; further
     * duplicates stay, and an id not present leaves the contents unchanged.
     */
    public void removeMember(int arg) {
        this.members = ArrayUtils.removeElement(this.members, arg);
    }
    /**
     * 责任人姓名
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwprincipalname;

    /**
     * 责任人姓名
     */
    public String getXwprincipalname() {
        return xwprincipalname;
    }

    /**
     * 责任人姓名
     */
    public void setXwprincipalname(String xwprincipalname) {
        this.xwprincipalname = xwprincipalname;
    }

    /**
     * 头像路径
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwheadphoto;

    /**
     * Extension field values for this customer id as CustExfieldValueDALEx.queryByEntityid returns
     * them; like members it has no DatabaseField annotation and is filled on load.
     */
    private Map<String, String> expandfields;


    /**
     * Relies on xwcustid having already been read from the cursor, since both follow-up lookups
     * use it; each customer loaded this way costs two further lookups, one for members and one for
     * extension values.
     */
    @Override
    public void onSetCursorValueComplete(Cursor cursor) {
        CustomerRelatedPersonDALEx relationDAO = CustomerRelatedPersonDALEx.get();
        this.setMembers(relationDAO.queryCustomerRelations(this));
        setExpandfields(CustExfieldValueDALEx.get().queryByEntityid(xwcustid));
    }

    /**
     * Extends the base row values with the principal name. When xwprincipalname is empty, it looks
     * up the contact whose user number is the text form of xwprincipal, so 1001 becomes "1001",
     * and stores that contact's username, or "" if none is found, back into the field. The object
     * itself changes, and later calls skip the lookup only once a non-empty name is stored.
     */
    @Override
    protected ContentValues tranform2Values() {
        ContentValues value = super.tranform2Values();
        if (TextUtils.isEmpty(xwprincipalname)) {
            ContactDALEx principal = ContactDALEx.get().queryByUsernumber("" + xwprincipal);
            xwprincipalname = principal != null ? principal.getUsername() : "";
        }
        // Written even when the lookup found nothing, so the column is set to "" rather than left
        // out of the values.
        value.put(XWPRINCIPALNAME, xwprincipalname);
        return value;
    }

    public Map<String, String> getExpandfields() {
        return expandfields;
    }

    public void setExpandfields(Map<String, String> expandfields) {
        this.expandfields = expandfields;
    }



    /**
     * 客户类型
     */
    public enum CustType {
        MyCustomer(0, "我参与的客户"),
        RelatedCustomer(1, "我负责的客户"),
        LocalCustomer(2, "我相关的全部客户");


        public int code;
        public String label;

        CustType(int code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Returns a SQL condition for the signed-in account number. MyCustomer matches rows it is
         * principal of; RelatedCustomer matches rows it is not principal of but appears in as
         * memberId; LocalCustomer matches either. memberId is not a column of this class, so the
         * last two conditions only resolve in a query joined with the related-person table, as
         * countRelatedCustomer builds. For account 42, RelatedCustomer gives "xwprincipal<>42 and
         * memberId=42".
         */
        public String getCustArg() {
            String arg = "";
            switch (this) {
                case MyCustomer:
                    arg = "xwprincipal=" + CrmAppContext.getInstance().getLastAccount() ;
                    break;
                case RelatedCustomer:
                    arg = "xwprincipal<>" + CrmAppContext.getInstance().getLastAccount() + " and memberId=" + CrmAppContext.getInstance().getLastAccount();
                    break;
                case LocalCustomer:
                    arg = "xwprincipal=" + CrmAppContext.getInstance().getLastAccount() + " or memberId=" + CrmAppContext.getInstance().getLastAccount();
                    break;
            }
            return arg;
        }
    }

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwdocumentcount; //单据数量

    public int getXwdocumentcount() {
        return xwdocumentcount;
    }

    public void setXwdocumentcount(int xwdocumentcount) {
        this.xwdocumentcount = xwdocumentcount;
    }

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwdepartment;

    public String getXwdepartment() {
        return xwdepartment;
    }

    public void setXwdepartment(String xwdepartment) {
        this.xwdepartment = xwdepartment;
    }


    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsuperiorid;

    public String getXwsuperiorid() {
        return xwsuperiorid;
    }

    public void setXwsuperiorid(String xwsuperiorid) {
        this.xwsuperiorid = xwsuperiorid;
    }


    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsuperiorname;

    public String getXwsuperiorname() {
        return xwsuperiorname;
    }

    public void setXwsuperiorname(String xwsuperiorname) {
        this.xwsuperiorname = xwsuperiorname;
    }

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcustcode;

    public String getXwcustcode() {
        return xwcustcode;
    }

    public void setXwcustcode(String xwcustcode) {
        this.xwcustcode = xwcustcode;
    }

    /**
     * Upserts one customer in a single transaction: the row values come from tranform2Values,
     * which may fill the principal name first; if a row with the same xwcustid exists it is
     * updated, otherwise inserted. The related-person DAO then updates this customer's relations
     * inside the same callback, which returns true.
     */
    public void save(final CustomerDALEx dalex) {
        operatorWithTransaction(new OnTransactionListener() {
            @Override
            public boolean onTransaction(EtionDB etionDB) {
                ContentValues values = dalex.tranform2Values();
                if (isExist(XWCUSTID, dalex.getXwcustid())) {
                    etionDB.update(TABLE_NAME, values, XWCUSTID + "=?", new String[]{dalex.getXwcustid()});
                } else {
                    etionDB.save(TABLE_NAME, values);
                }
                CustomerRelatedPersonDALEx relationDAO = CustomerRelatedPersonDALEx.get();
                relationDAO.updateRelations(dalex);
                return true;
            }
        });
    }

    /**
     * Applies a batch in one transaction, item by item in array order. Each item's optype picks
     * the action, and updateRelations runs for every item, deletions included. Example: items with
     * optype 1, 2 and 3 give two upserts and one delete.
     */
    public void save(final CustomerDALEx[] list) {
        operatorWithTransaction(new OnTransactionListener() {
            @Override
            public boolean onTransaction(EtionDB etionDB) {
                for (CustomerDALEx dalex : list) {
                    ContentValues values = dalex.tranform2Values();
                    // Both known codes go through the same upsert, keyed by xwcustid.
                    if (dalex.getOptype() == 1) {
                        if (isExist(XWCUSTID, dalex.getXwcustid()))
                            etionDB.update(TABLE_NAME, values, XWCUSTID + "=?", new String[]{dalex.getXwcustid()});
                        else etionDB.save(TABLE_NAME, values);
                    } else if (dalex.getOptype() == 2) {
                        if (isExist(XWCUSTID, dalex.getXwcustid()))
                            etionDB.update(TABLE_NAME, values, XWCUSTID + "=?", new String[]{dalex.getXwcustid()});
                        else etionDB.save(TABLE_NAME, values);
                    } else {
                        // Any other optype removes the row; tranform2Values was still computed
                        // above, so a principal-name lookup can happen even for deleted items.
                        etionDB.delete(TABLE_NAME, XWCUSTID + "=?", new String[]{dalex.getXwcustid()});
                    }
                    CustomerRelatedPersonDALEx relationDAO = CustomerRelatedPersonDALEx.get();
                    relationDAO.updateRelations(dalex);
                }
                return true;
            }
        });
    }

    /**
     * Sets xwonlive for one customer inside an explicit transaction. An empty or null onliveTime
     * adds nothing to the values, so the update then carries no columns. The finally block marks
     * the transaction successful and ends it whenever the database was obtained, also after an
     * exception; errors are printed, not thrown.
     */
    public void updateOnliveTime(String id, String onliveTime) {
        EtionDB db = null;
        try {
            db = this.getDB();
            db.getConnection().beginTransaction();
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(onliveTime))
                values.put(XWONLIVE, onliveTime);
            db.update(TABLE_NAME, values, XWCUSTID + "=? ", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    /**
     * Returns a customer built from the first row the cursor yields whose name equals custname
     * exactly, or null when the table is missing, nothing matches or an exception is printed.
     * Fields are read with setAnnotationField, and extension values are then loaded by the found
     * id here.
     */
    public CustomerDALEx queryByCustomerName(String custname) {
        Cursor cursor = null;
        CustomerDALEx dalex = null;
        try {
            EtionDB db = this.getDB();
            if (!db.isTableExits(TABLE_NAME))
                return dalex;
            cursor = db.find("select * from " + TABLE_NAME + "  where " + XWCUSTNAME + "=? ", new String[]{custname});
            if (cursor != null && cursor.moveToNext()) {
                dalex = new CustomerDALEx();
                dalex.setAnnotationField(cursor);
                //query extensions
                dalex.setExpandfields(CustExfieldValueDALEx.get().queryByEntityid(dalex.getXwcustid()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return dalex;
    }

    /**
     * Customers whose principal is the signed-in account, narrowed by the filters and ordered by
     * custtype through queryByFilters.
     */
    public List<CustomerDALEx> queryMyCustomers(List<IFilterModel> filterIds, IFilterModel custtype) {
        // The account number is inlined as unquoted SQL text, so it must be numeric text for the
        // comparison to parse.
        String sqlArg = "xwprincipal=" + CrmAppContext.getInstance().getLastAccount();
        return queryByFilters(filterIds, custtype, sqlArg);
    }

    /**
     * Customers whose principal is another account but whose related-person table holds a row
     * linking this customer id to the signed-in account as memberId. EXISTS keeps each customer
     * once even when several relation rows match, unlike a plain join.
     */
    public List<CustomerDALEx> queryRelatedCustomers(List<IFilterModel> filterIds, IFilterModel custtype) {
        String username = CrmAppContext.getInstance().getLastAccount();
        String sqlArg = "xwprincipal <> " + username + " and " + "EXISTS ( select null from " + CustomerRelatedPersonDALEx.get().getTableName() + " as b1 "
                + " where " + TABLE_NAME +".xwcustid = b1.customerId and b1.memberId = " + username + ")";
        return queryByFilters(filterIds, custtype, sqlArg);
    }




    /**
     * An empty keyword makes the pattern "%%", so every customer the signed-in account owns or is
     * a member of is returned, provided its name or principal name is not null.
     */
    public List<CustomerDALEx> queryLocalCustomers() {
        return queryLocalCustomersBySearch("");
    }

    /**
     * Only customers owned by the signed-in account whose name contains keyword, newest xwonlive
     * first; datetime() yields null for values it cannot parse, and SQLite sorts those last in
     * descending order. Rows are read with setAnnotationField only, with no separate extension
     * lookup.
     */
    public List<CustomerDALEx> queryMyCustomersBySearch(String keyword) {
        List<CustomerDALEx> list = new ArrayList<CustomerDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            CustomerRelatedPersonDALEx.get();
            //查询
            if (!db.isTableExits(TABLE_NAME)) {
                return list;
            }
            //只查询自己负责的客户
            String sql = "select * from " + TABLE_NAME +
                    " where " + XWPRINCIPAL + "=" + CrmAppContext.getInstance().getLastAccount() +
                    " and " + XWCUSTNAME + " like ? " +
                    " order by datetime(" + XWONLIVE + ") desc";
            // The keyword is a bound parameter wrapped in %, so quotes in it need no escaping;
            // SQLite LIKE ignores case only for ASCII letters.
            cursor = db.find(sql, new String[]{"%" + keyword + "%"});
            while (cursor != null && cursor.moveToNext()) {
                CustomerDALEx dallex = new CustomerDALEx();
                dallex.setAnnotationField(cursor);
                list.add(dallex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return list;
    }

    /**
     * The related customers, as queryRelatedCustomers takes them, whose name holds the keyword,
     * latest contact first.
     */
    public List<CustomerDALEx> queryRelatedCustomersBySearch(String keyword) {
        String username = CrmAppContext.getInstance().getLastAccount();
        // Unlike queryRelatedCustomers, the account appears as bound parameters, so the array
        // order must follow the placeholders: account for the principal test, account for
        // memberId, then the wrapped keyword.
        String sql = "select * from " + TABLE_NAME + " where " + XWPRINCIPAL + " <> ? and EXISTS ( select null from "
                + CustomerRelatedPersonDALEx.get().getTableName() + " as b1 where " + TABLE_NAME + ".xwcustid = b1.customerId"
                + " and b1.memberId = ?) and " + XWCUSTNAME + " like ? order by datetime(" + XWONLIVE + ") desc";
        return findList(sql, new String[]{username, username, "%" + keyword + "%"});
    }

    /**
     * Builds one query over this table left-joined with the region table on xwregionid = regionid,
     * so customers without a matching region still appear. Each filter's non-empty toSql() becomes
     * a condition, sqlArg is appended last, and all are joined with " and "; custtype's toSql()
     * becomes the order by text. Example: filters giving "a=1" and "" with sqlArg "xwprincipal=7"
     * produce "where a=1 and xwprincipal=7". The elapsed time is logged.
     */
    protected List<CustomerDALEx> queryByFilters(List<IFilterModel> filterIds, IFilterModel custtype, String sqlArg) {
        Log.v("性能调试", " Customer queryByFilters ");
        long st = System.currentTimeMillis();

        List<String> filterIdArgs = new ArrayList<>();
        if (filterIds != null) {
            for (IFilterModel fileter : filterIds) {
                if (!TextUtils.isEmpty(fileter.toSql())) {
                    filterIdArgs.add(fileter.toSql());
                }
            }
        }
        filterIdArgs.add(sqlArg);
        String order = "";
        // custtype's toSql() must be a valid ORDER BY expression, not a condition; null or empty
        // means no ordering.
        if (custtype != null && !TextUtils.isEmpty(custtype.toSql())) {
            order = " order by " + custtype.toSql();
        }
        // Because sqlArg is always added, cond is empty only when sqlArg is empty and no filter
        // gave text.
        String cond = TextUtils.join(" and ", filterIdArgs);

        String table_region = RegionInfoDALEx.get().getTableName();

        sqlArg = " select * from "+TABLE_NAME+" left join "+table_region
                + " on " + TABLE_NAME +"."+ XWREGIONID +"="+table_region+".regionid "
                + (TextUtils.isEmpty(cond) ? "" : " where " + cond)
                + order;
        // No bind arguments, since every value is already inlined into the statement.
        List<CustomerDALEx> result = findList(sqlArg, new String[0]);

        Log.v("性能调试", " Customer queryByFilters 耗时 " + (System.currentTimeMillis() - st));
        return result;
    }

    /**
     * Customers the signed-in account owns or is a member of, whose name or principal name
     * contains keyword, latest contact first. The pieces combine into WHERE (principal = account
     * OR EXISTS(...)) AND (name LIKE ? OR principalname LIKE ?): the second closing parenthesis in
     * selectRelativeExist ends the group opened after WHERE, so editing either piece means
     * balancing both.
     */
    public List<CustomerDALEx> queryLocalCustomersBySearch(String keyword) {
        List<CustomerDALEx> list = new ArrayList<CustomerDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            CustomerRelatedPersonDALEx.get();
            //查询
            if (!db.isTableExits(TABLE_NAME)) {
                return list;
            }
            String username = CrmAppContext.getInstance().getLastAccount();
            String TABLE_Related = CustomerRelatedPersonDALEx.get().getTableName();
            String selectRelativeExist = "EXISTS(SELECT NULL FROM " + TABLE_Related +" AS b1 "
                    +"WHERE " +TABLE_NAME + "."+ XWCUSTID + " = b1.customerId "
                    + "AND b1.memberId = " + username + "))";
            String like = XWCUSTNAME + " LIKE ? "
                    + "OR " + XWPRINCIPALNAME + " LIKE ? ";
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE("
                    + XWPRINCIPAL + " = " + username
                    + " OR "+ selectRelativeExist + " AND(" + like+")"
                    +"ORDER BY datetime(" + XWONLIVE + ")DESC";

            // Two placeholders, both bound to the same wrapped keyword, one per LIKE.
            cursor = db.find(sql, new String[]{"%" + keyword + "%", "%" + keyword + "%"});
            while (cursor != null && cursor.moveToNext()) {
                CustomerDALEx dallex = new CustomerDALEx();
                dallex.setAnnotationField(cursor);
                list.add(dallex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return list;
    }

    /**
     * Builds the same statement as queryLocalCustomersBySearch but runs it through findList with
     * two extra arguments, null and false, instead of reading the cursor here.
     */
    public List<CustomerDALEx> queryLocalCustomersWithOutRelationBySearch(String keyword) {
        String username = CrmAppContext.getInstance().getLastAccount();
        String TABLE_Related = CustomerRelatedPersonDALEx.get().getTableName();
        String selectRelativeExist = "EXISTS(SELECT NULL FROM " + TABLE_Related +" AS b1 "
                +"WHERE " +TABLE_NAME + "."+ XWCUSTID + " = b1.customerId "
                + "AND b1.memberId = " + username + "))";
        String like = XWCUSTNAME + " LIKE ? "
                + "OR " + XWPRINCIPALNAME + " LIKE ? ";
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE("
                + XWPRINCIPAL + " = " + username
                + " OR "+ selectRelativeExist + " AND(" + like+")"
                +"ORDER BY datetime(" + XWONLIVE + ")DESC";

        return findList(sql, new String[]{"%" + keyword + "%", "%" + keyword + "%"}, null, false);
    }

    /* 查询某个客户详情 */
    public CustomerDALEx queryById(String id) {
        // Delegates to the base findById and casts the result; a null result passes through as
        // null.
        CustomerDALEx item = (CustomerDALEx) findById(id);
        return item;
    }

    /**
     * The two counts cannot overlap: the first takes customers whose principal is the account, the
     * second only those whose principal differs, so no unread count is added twice.
     */
    public int countDynamicUnread() {
        return (countMyCustomerDynamicUnread() + countRelatedCustomerDynamicUnread());
    }

    /**
     * Sums unread counts for chats whose chaterid is a customer owned by the signed-in account; 0
     * if the table is missing or on error.
     */
    public int countMyCustomerDynamicUnread() {
        int result = 0;
        Cursor c = null;
        try {
            EtionDB db = this.getDB();
            if (!db.isTableExits(TABLE_NAME))
                return result;
            // The left join plus a where clause on cust drops unread chats with no matching customer.
            // sum() returns null when no rows match, and getInt reads that as 0.
            String sql = "select sum(u.unread) from " + ChatUnreadDALEx.get().getTableName() + " as u "
                    + " left join " + TABLE_NAME + " as cust "
                    + " on u.chaterid = cust." + CustomerDALEx.XWCUSTID
                    + " where cust." + CustomerDALEx.XWPRINCIPAL + "=" + CrmAppContext.getInstance().getLastAccount();
            c = db.find(sql, new String[]{});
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
     * Same sum for customers where the account is only a member: the principal differs and the
     * related-person table links the customer to the account. The where clause on c keeps only
     * chats matched to a customer, and an empty sum reads as 0.
     */
    public int countRelatedCustomerDynamicUnread() {
        int result = 0;
        Cursor c = null;
        try {
            EtionDB db = this.getDB();
            if (!db.isTableExits(TABLE_NAME))
                return result;
            String TABLE_unread = ChatUnreadDALEx.get().getTableName();
            String TABLE_Relative = CustomerRelatedPersonDALEx.get().getTableName();
            String username = CrmAppContext.getInstance().getLastAccount();
            String selectRelativeExist = "select null from " + TABLE_Relative + " as b1 "
                    + "where b1.customerId=c." + CustomerDALEx.XWCUSTID
                    + " and b1.memberId=" + username;
            String sql = "select sum(u.unread) from " + TABLE_unread + " as u "
                    + " left join " + TABLE_NAME + " as c "
                    + " on u.chaterid=c." + CustomerDALEx.XWCUSTID
                    + " where  c." + CustomerDALEx.XWPRINCIPAL + "<>" + username
                    + " and EXISTS" + "(" + selectRelativeExist + ") ";
            c = db.find(sql, new String[]{});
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
     * sqlArg must be a complete statement whose result column is named exactly count(*), because
     * the value is looked up by that column name; countMyCustomer and countRelatedCustomer build
     * such statements. Gives 0 if the table is missing or the query fails.
     */
    public int countCustomer(String sqlArg) {
        int result = 0;
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (!db.isTableExits(TABLE_NAME)) {
                return result;
            }
            cursor = db.find(sqlArg, new String[]{});
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return result;
    }

    /**
     * For each id that still has a row, runs a separate transaction. If the signed-in account is
     * the current principal and the new manager is someone else, the local row is deleted;
     * otherwise the principal is set to manager, xwonlive to the current time and the principal
     * name to the manager's contact name. Ids with no row are skipped. Example: with me "42", a
     * row with principal 42 and manager "55" is deleted; a row with principal 55 and manager "42"
     * is reassigned to 42.
     */
    public void transferCustomers(List<String> custids, String manager) {
        final CustomerRelatedPersonDALEx relation = CustomerRelatedPersonDALEx.get();

        final String me = CrmAppContext.getInstance().getLastAccount();
        for (final String custid : custids) {
            final CustomerDALEx customer = queryById(custid);
            if (customer != null) {
                final String managerNum = manager;
                operatorWithTransaction(new OnTransactionListener() {
                    @Override
                    public boolean onTransaction(EtionDB etionDB) {
                        // 判断是否是放弃客户
                        if (Integer.valueOf(customer.getXwprincipal()).toString().equals(me) && !managerNum.equals(me)) {
                            deleteById(custid);
                            return true;
                        } else {
                            // 转移操作
                            ContentValues values = new ContentValues();
                            values.put(CustomerDALEx.XWPRINCIPAL, managerNum);
                            values.put(CustomerDALEx.XWONLIVE, CommonUtil.getTime());
                            // The name comes from the contact for the new manager number; if no
                            // contact matches, it becomes "".
                            ContactDALEx managerContact = ContactDALEx.get().queryByUsernumber(managerNum);
                            values.put(CustomerDALEx.XWPRINCIPALNAME, managerContact != null ? managerContact.getUsername() : "");
                            // 如果为认领客户则要删除关联关系
                            if (managerNum.equals(me) && relation.isContains(managerNum, custid)) {
                                relation.deleteCustomerRelations(custid, managerNum);
                            }
                            // The update result is returned as the transaction callback's success
                            // flag.
                            return etionDB.update(CustomerDALEx.this.TABLE_NAME, values, XWCUSTID + "=? ", new String[]{custid});
                        }
                    }
                });
            }
        }
    }

    /* 统计我的客户数量 */
    public int countMyCustomer() {
        // Table names are written out here rather than taken from TABLE_NAME, so they must match
        // the names the DAOs use.
        String sqlArg = "select count(*) from xwmcrm_t_CustomerDALEx where " + CustType.MyCustomer.getCustArg();
        return countCustomer(sqlArg);
    }
    /* 统计我相关的客户数量 */
    public int countRelatedCustomer() {
        // The left join with the relation table supplies the memberId column that
        // RelatedCustomer's condition refers to; count(*) counts joined rows, one per matching
        // relation row.
        String sqlArg = "select count(*) from xwmcrm_t_CustomerDALEx a " +
                "left join xwmcrm_t_CustomerRelatedPersonDALEx b " +
                "on a.xwcustid = b.customerid where "
                + CustType.RelatedCustomer.getCustArg() + " order by datetime(" + CustomerDALEx.XWONLIVE + ") desc";
        return countCustomer(sqlArg);
    }


    /**
     * 删除某一个客户
     * @param id 某个客户的id
     */
    @Override
    public void deleteById(String id) {

        // Removes only the customer row by xwcustid, leaving relations and extension values as
        // they are; exceptions are printed and swallowed, so the caller cannot tell whether a row
        // was deleted.
        try {
            EtionDB db = this.getDB();
            db.delete(TABLE_NAME, XWCUSTID+"=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
