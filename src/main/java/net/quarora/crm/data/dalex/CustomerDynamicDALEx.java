/*
 * Stores and loads customer activity entries in a local SQLite table, and queues them for upload
 * to a server. Each instance is both a row and the handle for queries, so callers usually start
 * from get(), which creates the table first. Queries turn each cursor row into a new object, and
 * onSetCursorValueComplete then fills the values that are not stored as columns: image file paths,
 * likes, comments and, for system entries, a readable text. New entries are saved locally, added
 * to a send queue by saveSendQueue, and later posted by sendMessage, with status tracked in the
 * queue's own rows.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.dynamic.DynamicRequestParams;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.sendqueue.ISendQueueModel;
import net.quarora.crm.util.CommonUtil;

/**
 * Each annotated field is a table column named after the field, with xwcustdynamicid as the
 * primary key, so saves update or insert by that id; fields without the annotation are filled in
 * memory only.
 */
public class CustomerDynamicDALEx extends SqliteBaseDALEx implements IDynamic, ISendQueueModel {

    private static final long serialVersionUID = 1L;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwcustdynamicid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcustid;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwsender;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsendname;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcontent;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimage1;
    /**
     * Not a column: set after a load from the file record whose id is in xwimagefile1, or to an
     * empty string when that id is empty or no record is found.
     */
    private String xwimageFilePath1;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimage2;
    private String xwimageFilePath2;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimage3;
    private String xwimageFilePath3;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwaddress;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwradio;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsendtime;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwdynamictype;
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwsupportcount;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsupportor;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimagefile1;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimagefile2;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimagefile3;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwpluginbizid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwpluginid;
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwpluginname;

    /**
     * Filled after a load with the likes and comments linked to this entry's id; neither list is
     * stored in this table.
     */
    private List<ApplaudDALEx> supports = new ArrayList<ApplaudDALEx>();
    private List<CommentDALEx> commentarray = new ArrayList<CommentDALEx>();

    /**
     * Readable text for a system entry, built by getSystemContent after a load and left null for
     * other entry types.
     */
    private String syscontent;
    /**
     * Column names used in SQL; they must stay equal to the matching field names, since the
     * columns are named after the fields.
     */
    private static final String XWCUSTID = "xwcustid";
    private static final String XWCUSTDYNAMICID = "xwcustdynamicid";
    private static final String XWSENDTIME = "xwsendtime";

    /**
     * System entry types; isSystemDynamic treats the whole range 800 to 899 as system, so a new
     * system type must stay below 900.
     */
    public static final int DynamicType_System_Add = 800;
    public static final int DynamicType_System_Edit = 801;
    public static final int DynamicType_System_Transfer = 802;

    public static final int DynamicType_System_AddMember = 803;
    public static final int DynamicType_System_DeleteMember = 804;
    public static final int System_Cust_Combine = 805;

    /**
     * Returns a fresh instance to use for queries and saves, after making sure the table exists; a
     * failure to create the table is only printed, so later queries may then find no table and
     * return empty results.
     */
    public static CustomerDynamicDALEx get() {
        EtionDB db = getDB();
        CustomerDynamicDALEx record = new CustomerDynamicDALEx();
        try {
            record.createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Writes one entry as an upsert keyed on its id: update when a row with that id exists,
     * otherwise insert.
     */
    public void save(CustomerDynamicDALEx recorder) {
        EtionDB db = null;
        try {
            db = getDB();
            // The transaction is marked successful in the finally block, so it is committed even
            // when the write throws; the exception is printed and not passed on.
            db.getConnection().beginTransaction();

            ContentValues value = recorder.tranform2Values();
            // isExist is a base-class lookup on the id column; with a null id the entry goes to
            // the insert branch.
            if (isExist(XWCUSTDYNAMICID, recorder.getXwcustdynamicid())) {
                db.update(TABLE_NAME, value, XWCUSTDYNAMICID + "=?",
                        new String[]{recorder.getXwcustdynamicid()});
            } else
                db.save(TABLE_NAME, value);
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
     * Upserts many entries in one transaction, so the database commits once rather than once per
     * row.
     */
    public void save(CustomerDynamicDALEx[] recorders) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            // An exception on any element ends the loop; rows written before it are still
            // committed by the finally block, and later elements are skipped.
            for (CustomerDynamicDALEx recorder : recorders) {
                ContentValues value = recorder.tranform2Values();
                if (isExist(XWCUSTDYNAMICID, recorder.getXwcustdynamicid())) {
                    db.update(TABLE_NAME, value,
                            XWCUSTDYNAMICID + "=?", new String[]{recorder.getXwcustdynamicid()});
                } else
                    db.save(TABLE_NAME, value);
            }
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
     * Returns every entry for one customer, newest first, or an empty list when the table does not
     * exist yet or the query fails.
     */
    public List<CustomerDynamicDALEx> queryByCustid(String xwcustid) {
        Cursor cu = null;
        List<CustomerDynamicDALEx> records = new ArrayList<CustomerDynamicDALEx>();
        try {
            EtionDB db = getDB();
            if (!db.isTableExits(TABLE_NAME))
                return records;
            // Sorting through datetime() compares send times as SQLite date values and not as raw
            // strings; a value that datetime() cannot parse becomes NULL and sorts after all valid
            // times in descending order.
            String sql = "select * from " + TABLE_NAME + " where " + XWCUSTID
                    + " =?  order by datetime(" + XWSENDTIME + ") desc ";
            cu = db.find(sql, new String[]{xwcustid});
            while (cu != null && cu.moveToNext()) {
                CustomerDynamicDALEx record = new CustomerDynamicDALEx();
                record.setAnnotationField(cu);
                records.add(record);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu != null && !cu.isClosed())
                cu.close();
        }
        return records;
    }

    /**
     * Loads one page of older entries: those for the customer sent strictly before time, newest
     * first, at most index rows.
     */
    public List<CustomerDynamicDALEx> queryByLimit(String xwcustid, String time, int index) {
        Cursor cu = null;
        List<CustomerDynamicDALEx> records = new ArrayList<CustomerDynamicDALEx>();
        try {
            EtionDB db = getDB();
            if (!db.isTableExits(TABLE_NAME))
                return records;
            // For paging, pass the send time of the oldest entry already shown as time, so that
            // entry is not returned again; with index 20 this yields the next 20 older entries.
            // index is put into the text, and time is bound as a parameter.
            String sql = "select * from " + TABLE_NAME + " where " + XWCUSTID + "=? " +
                    " and datetime(" + XWSENDTIME + ") < datetime(?) " +
                    " order by datetime(" + XWSENDTIME + ") desc " + " limit " + index;
            cu = db.find(sql, new String[]{xwcustid, time});
            while (cu != null && cu.moveToNext()) {
                CustomerDynamicDALEx record = new CustomerDynamicDALEx();
                record.setAnnotationField(cu);
                records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu != null && !cu.isClosed())
                cu.close();
        }
        return records;
    }

    /**
     * Returns the entry with this id, or null when the table is missing, no row matches, or the
     * query fails.
     */
    public CustomerDynamicDALEx queryById(String id) {
        CustomerDynamicDALEx record = null;
        Cursor cu = null;
        try {
            EtionDB db = getDB();
            if (!db.isTableExits(TABLE_NAME))
                return record;
            String sql = "select * from " + TABLE_NAME + " where " + XWCUSTDYNAMICID + "=?";
            cu = db.find(sql, new String[]{id});
            // The loop keeps the last row read, but the id is the primary key, so at most one row
            // can match.
            while (cu != null && cu.moveToNext()) {
                record = new CustomerDynamicDALEx();
                record.setAnnotationField(cu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu != null && !cu.isClosed())
                cu.close();
        }
        return record;
    }

    /**
     * 获得系统消息的描述
     */
    public String getSystemContent(CustomerDynamicDALEx dynamic) {
        // Any exception, such as a missing contact for the current account or content without a
        // ':' part, is caught and leaves the result empty.
        String str = "";
        try {
            ContactDALEx contact = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
            // Chooses the first-person wording when the sender's number equals the current
            // account's contact user number, and the wording with the sender's name otherwise.
            boolean flag = contact.getUsernumber().equals(String.valueOf(dynamic.getXwsender())) ? true : false;

            if (flag) {
                switch (dynamic.getXwdynamictype()) {
                case DynamicType_System_Add:
                    str = "你创建了客户";
                    break;
                case DynamicType_System_Edit:
                    str = "你修改了客户基本信息";
                    break;
                case DynamicType_System_Transfer:
                    str = dynamic.getXwcontent();
                    break;
                case DynamicType_System_AddMember:
                    // Member entries carry content in the form "prefix:name1,name2,..."; only the
                    // part after the first ':' is used, shortened by dealMembersEclipse.
                    String member = dynamic.getXwcontent().split(":")[1];
                    str = String.format("你把%s添加为客户相关人", dealMembersEclipse(member));
                    break;
                case DynamicType_System_DeleteMember:
                    String memers = dynamic.getXwcontent().split(":")[1];
                    str = String.format("你把%s移出了此客户", dealMembersEclipse(memers));
                    break;
                case System_Cust_Combine:
                    // Merge content is "sender:kept,merged1,merged2,..."; for "x:A,B,C" namearr is
                    // [A, B, C], the merged list becomes "B、C" and A is given as the name kept
                    // after the merge.
                    String[] namearr = dynamic.getXwcontent().split(":")[1].split(",");
                    StringBuilder builder = new StringBuilder();
                    for (int i = 1; i < namearr.length; i++) {
                        builder.append(namearr[i]).append("、");
                    }
                    // Drops the last separator; when the list holds only one name the builder is
                    // empty, deleteCharAt throws, and the catch leaves an empty result.
                    builder.deleteCharAt(builder.length() - 1);
                    str = String.format("你将%s合并，合并后的客户名称为%s", builder.toString(), namearr[0]);
                    break;
                }
            } else {
                // The sender's contact record supplies a current user name; when it is missing,
                // the name stored with the entry is used.
                ContactDALEx sender = ContactDALEx.get().queryByUsernumber(String.valueOf(dynamic.getXwsender()));
                switch (dynamic.getXwdynamictype()) {
                case DynamicType_System_Add:
                    if (sender == null) {
                        str = dynamic.getXwsendname() + "创建了客户";
                    } else {
                        str = sender.getUsername() + "创建了客户";
                    }
                    break;
                case DynamicType_System_Edit:
                    if (sender == null) {
                        str = dynamic.getXwsendname() + "修改了客户基本信息";
                    } else {
                        str = sender.getUsername() + "修改了客户基本信息";
                    }
                    break;
                case DynamicType_System_Transfer:
                    str = dynamic.getXwcontent();
                    break;
                case DynamicType_System_AddMember:
                    String member = dynamic.getXwcontent().split(":")[1];
                    List<String> temp = Arrays.asList(member.split(","));
                    // When the current user's name is among the added members, the text addresses
                    // the reader directly instead of listing the names.
                    if(temp.contains(contact.getUsername())){
                    	str = String.format("%s把你添加为客户相关人", dynamic.getXwsendname());
                    }else{
                    	 str = String.format("%s把%s添加为客户相关人",dynamic.getXwsendname(), dealMembersEclipse(dynamic.getXwcontent().split(":")[1]));
                    }
                    break;
                case DynamicType_System_DeleteMember:
                    String mm = dynamic.getXwcontent().split(":")[1];
                    List<String> tt = Arrays.asList(mm.split(","));
                    if(tt.contains(contact.getUsername())){
                    	 str = String.format("你被%s移出了此客户",dynamic.getXwsendname());
                    }else{
                        str = String.format("%s把%s移出了此客户", dynamic.getXwsendname(), dealMembersEclipse(dynamic.getXwcontent().split(":")[1]));
                    }
                    break;
                case System_Cust_Combine:
                    // For entries from others, the sender name shown is taken from the content
                    // before the ':' and not from xwsendname.
                    String sendername = dynamic.getXwcontent().split(":")[0];
                    String[] namearr = dynamic.getXwcontent().split(":")[1].split(",");
                    StringBuilder builder = new StringBuilder();
                    for (int i = 1; i < namearr.length; i++) {
                        builder.append(namearr[i]).append("、");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    str = String.format("%s将%s合并，合并后的客户名称为%s", sendername, builder.toString(), namearr[0]);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public List<ApplaudDALEx> getSupports() {
        return supports;
    }

    public void setSupports(List<ApplaudDALEx> supports) {
        this.supports = supports;
    }

    public List<CommentDALEx> getCommentarray() {
        return commentarray;
    }

    public void setCommentarray(List<CommentDALEx> commentarray) {
        this.commentarray = commentarray;
    }

    public String getSyscontent() {
        return syscontent;
    }

    public void setSyscontent(String syscontent) {
        this.syscontent = syscontent;
    }

    /**
     * True for types 800 through 899; the method checks the argument, not this instance.
     */
    public boolean isSystemDynamic(CustomerDynamicDALEx dalex) {
        return (dalex.getXwdynamictype() >= 800 && dalex.getXwdynamictype() < 900) ? true : false;
    }

    public String getXwcustdynamicid() {
        return xwcustdynamicid;
    }

    public void setXwcustdynamicid(String xwcustdynamicid) {
        this.xwcustdynamicid = xwcustdynamicid;
    }

    public String getXwcustid() {
        return xwcustid;
    }

    public void setXwcustid(String xwcustid) {
        this.xwcustid = xwcustid;
    }

    public int getXwsender() {
        return xwsender;
    }

    public void setXwsender(int xwsender) {
        this.xwsender = xwsender;
    }

    public String getXwsendname() {
        return xwsendname;
    }

    public void setXwsendname(String xwsendname) {
        this.xwsendname = xwsendname;
    }

    public String getXwimage1() {
        return xwimage1;
    }

    public void setXwimage1(String xwimage1) {
        this.xwimage1 = xwimage1;
    }

    public String getXwimage2() {
        return xwimage2;
    }

    public void setXwimage2(String xwimage2) {
        this.xwimage2 = xwimage2;
    }

    public String getXwimage3() {
        return xwimage3;
    }

    public void setXwimage3(String xwimage3) {
        this.xwimage3 = xwimage3;
    }

    public String getXwaddress() {
        return xwaddress;
    }

    public void setXwaddress(String xwaddress) {
        this.xwaddress = xwaddress;
    }

    public String getXwradio() {
        return xwradio;
    }

    public void setXwradio(String xwradio) {
        this.xwradio = xwradio;
    }

    public String getXwcontent() {
        return xwcontent;
    }

    public void setXwcontent(String xwcontent) {
        this.xwcontent = xwcontent;
    }

    public String getXwsendtime() {
        return xwsendtime;
    }

    public void setXwsendtime(String xwsendtime) {
        this.xwsendtime = xwsendtime;
    }

    public int getXwdynamictype() {
        return xwdynamictype;
    }

    public void setXwdynamictype(int xwdynamictype) {
        this.xwdynamictype = xwdynamictype;
    }

    public int getXwsupportcount() {
        return xwsupportcount;
    }

    public void setXwsupportcount(int xwsupportcount) {
        this.xwsupportcount = xwsupportcount;
    }

    public String getXwsupportor() {
        return xwsupportor;
    }

    public void setXwsupportor(String xwsupportor) {
        this.xwsupportor = xwsupportor;
    }

    public String getXwimageFilePath1() {
        return xwimageFilePath1;
    }

    public void setXwimageFilePath1(String xwimageFilePath1) {
        this.xwimageFilePath1 = xwimageFilePath1;
    }

    public String getXwimageFilePath2() {
        return xwimageFilePath2;
    }

    public void setXwimageFilePath2(String xwimageFilePath2) {
        this.xwimageFilePath2 = xwimageFilePath2;
    }

    public String getXwimageFilePath3() {
        return xwimageFilePath3;
    }

    public void setXwimageFilePath3(String xwimageFilePath3) {
        this.xwimageFilePath3 = xwimageFilePath3;
    }

    public String getXwimagefile1() {
        return xwimagefile1;
    }

    public void setXwimagefile1(String xwimagefile1) {
        this.xwimagefile1 = xwimagefile1;
    }

    public String getXwimagefile2() {
        return xwimagefile2;
    }

    public void setXwimagefile2(String xwimagefile2) {
        this.xwimagefile2 = xwimagefile2;
    }

    public String getXwimagefile3() {
        return xwimagefile3;
    }

    public void setXwimagefile3(String xwimagefile3) {
        this.xwimagefile3 = xwimagefile3;
    }

    /**
     * Builds the upload request from the customer id, entry id and content; the two type numbers
     * are fixed for every customer entry.
     */
    @Override
    public DynamicRequestParams createParams() {
        DynamicRequestParams params = new DynamicRequestParams();
        params.bizType = 1;
        params.bizId = this.xwcustid;
        params.activityId = this.xwcustdynamicid;
        params.activityType = 2005;
        params.content = this.xwcontent;
        return params;
    }

    public String getXwpluginbizid() {
        return xwpluginbizid;
    }

    public void setXwpluginbizid(String xwpluginbizid) {
        this.xwpluginbizid = xwpluginbizid;
    }

    public String getXwpluginid() {
        return xwpluginid;
    }

    public void setXwpluginid(String xwpluginid) {
        this.xwpluginid = xwpluginid;
    }

    /**
     * Saving with no argument upserts this instance through save(CustomerDynamicDALEx).
     */
    @Override
    public void save() {
        save(this);
    }

    /**
     * 处理多个成员的省略号
     */
    private String dealMembersEclipse(String member) {
        String ret = "";
        String[] mArray = null;
        try {
            mArray = member.split(",");
            for (int i = 0; i < mArray.length && i < 3; i++) {
                ret += mArray[i] + ",";
            }
            // Removes the trailing comma the loop left; for an empty input split returns one empty
            // name, ret is ",", and the result is empty.
            if (mArray.length != 0 && ret.length() != 0)
                ret = ret.substring(0, ret.length() - 1);
            if (mArray.length > 3) {
                ret += "等";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return member;
        }
        return ret;
    }

    @Override
    public void saveSendQueue() {
        SendQueueDALEx queue = new SendQueueDALEx();
        queue.setQueueid(xwcustdynamicid);
        int priority = queue.getIdMax("") + 1;
        queue.setPriority(priority);
        queue.setSendtime(xwsendtime);
        queue.setModelClazz(ModelClazz.CustomerDynamic.code);
        queue.setStatus(Status.Waiting.code);
        SendQueueDALEx.get().save(queue);
    }

    @Override
    public boolean sendMessage() {
        boolean sucess = false;
        try {
            CustomerService service = new CustomerService();
            String result = service.customerDynamicAdd(this);
            sucess = "200".equals(result) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sucess;
    }

    @Override
    public void resendMessage() {
        SendQueueDALEx.get().updateResendPrority(xwcustdynamicid);
        changeStatus(Status.Waiting);
        Intent intent = new Intent("broadcast_refresh_customerdynamic");
        intent.putExtra("dynamic", this);
        if (CrmAppContext.getContext() != null)
            CrmAppContext.getContext().sendBroadcast(intent);
    }

    @Override
    public void deleteMessage() {
        SendQueueDALEx.get().deleteById(xwcustdynamicid);
    }

    @Override
    public void setPriority() {

    }

    @Override
    public Status getStatus() {
        SendQueueDALEx dalex = SendQueueDALEx.get().queryById(xwcustdynamicid);
        if (dalex != null) {
            return Status.match(dalex.getStatus());
        } else
            return null;
    }

    @Override
    public void changeStatus(Status state) {
        SendQueueDALEx.get().updateStatus(xwcustdynamicid, state.code);
        if (state == Status.Success)
            SendQueueDALEx.get().updateSuccessTime(xwcustdynamicid, CommonUtil.getTime());
    }

    @Override
    public String getLabel() {
        return DynamicType.match(getXwdynamictype()).name;
    }

    @Override
    public String getSendtime() {
        return xwsendtime;
    }

    @Override
    public void onSetCursorValueComplete(Cursor cursor) {
        FileDALEx file1 = TextUtils.isEmpty(getXwimagefile1()) ? null : FileDALEx.get().queryById(
                getXwimagefile1());
        FileDALEx file2 = TextUtils.isEmpty(getXwimagefile2()) ? null : FileDALEx.get().queryById(
                getXwimagefile2());
        FileDALEx file3 = TextUtils.isEmpty(getXwimagefile3()) ? null : FileDALEx.get().queryById(
                getXwimagefile3());
        setXwimageFilePath1(file1 == null ? "" : file1.getPath());
        setXwimageFilePath2(file2 == null ? "" : file2.getPath());
        setXwimageFilePath3(file3 == null ? "" : file3.getPath());
        // Clearing first keeps the lists from gaining duplicates when the same object is loaded
        // again.
        supports.clear();
        commentarray.clear();
        supports.addAll(ApplaudDALEx.get().queryByDynamicId(getXwcustdynamicid()));
        commentarray.addAll(CommentDALEx.get().queryByDynamicId(getXwcustdynamicid()));
        // Only entries of system type get readable text; for others syscontent stays as it was.
        if (isSystemDynamic(CustomerDynamicDALEx.this)) {
            setSyscontent(getSystemContent(CustomerDynamicDALEx.this));
        }
    }

    /**
     * 合并存在customerdynamic之间的关联
     */
    public void updateCustid(String recorder_id, String combinid) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues value = new ContentValues();
            value.put(XWCUSTID, recorder_id);
            db.update(TABLE_NAME, value, XWCUSTID + "=? ", new String[]{combinid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    public String getXwpluginname() {
        return xwpluginname;
    }

    public void setXwpluginname(String xwpluginname) {
        this.xwpluginname = xwpluginname;
    }

}
