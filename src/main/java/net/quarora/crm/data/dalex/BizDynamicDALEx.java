/*
 * Stores and formats activity entries for a CRM opportunity, one SQLite row per entry, keyed by
 * xwoppor_activityid and linked to the opportunity through xwopporid. Annotated fields map to
 * table columns. The image paths, syscontent and the applaud and comment lists are not stored;
 * onSetCursorValueComplete fills them after a row is read, using FileDALEx, ApplaudDALEx,
 * CommentDALEx and getSystemContent. Writes go through save, which updates a row whose id already
 * exists and inserts otherwise. Reads return rows ordered by parsed send time, newest first. The
 * send-queue methods keep a SendQueueDALEx entry under the same id, upload the entry through
 * ServiceFactory.BusinessService and record its status there.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteTransactionListener;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.dynamic.DynamicRequestParams;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.sendqueue.ISendQueueModel;
import net.quarora.crm.util.CommonUtil;

public class BizDynamicDALEx extends SqliteBaseDALEx implements IDynamic, ISendQueueModel {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key. Both save overloads use it to choose between update and insert, and every
     * send-queue call in this class addresses the queue entry by this same value.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwoppor_activityid;// 动态id

    /**
     * Opportunity the entry belongs to. Both list queries filter on it, createParams sends it as
     * bizId, and onSetCursorValueComplete passes it to BusinessDALEx.isWinBusiness.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwopporid;// 关联CRM中的商机id

    /**
     * getSystemContent and onSetCursorValueComplete compare it as a string with the current
     * contact's usernumber to choose between "you" wording and the sender's name.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwsender;// 发送人usernumber

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsendername;// 发送人名称

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimage1;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimage2;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimage3;

    /**
     * Holds FileDALEx ids. onSetCursorValueComplete looks up each non-empty id and copies the
     * file's path into the matching xwimageFilePath field.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimagefile1;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimagefile2;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwimagefile3;

    /**
     * Has no DatabaseField annotation, so it is never written to the table. After a load it holds
     * a file path, or "" when the id is empty or has no FileDALEx row.
     */
    private String xwimageFilePath1;

    private String xwimageFilePath2;

    private String xwimageFilePath3;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwaddress;// 地址

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwradio;// 录音

    /**
     * For the member, stage and win types this text is split on ":" and the parts are used
     * separately. onSetCursorValueComplete may overwrite it with display text, so saving a loaded
     * object stores that rewritten text.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcontent;// 内容

    /**
     * Sorted and compared through SQLite datetime(), which yields NULL for text it cannot parse.
     * Such rows sort last in descending order and never pass the "<" test in queryByLimit.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsendtime;// 发送时间

    /**
     * Type ids from 900 to 999 count as system entries in isSystemDynamic.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwactivity_typeid;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwsupportcount;// 赞的数量

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsupportor;// 赞操作人

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwpluginbizid;// 插件关系表记录

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwpluginid;// 插件id

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwpluginname;// 插件名称

    /**
     * Not stored. It is set only for system entries, from getSystemContent during
     * onSetCursorValueComplete.
     */
    private String syscontent;// 系统信息

    /**
     * Neither list is stored. onSetCursorValueComplete clears and refills both each time a row is
     * loaded.
     */
    private List<ApplaudDALEx> supports = new ArrayList<ApplaudDALEx>();

    private List<CommentDALEx> commentarray = new ArrayList<CommentDALEx>();

    public BizDynamicDALEx() {
        super();
    }

    public String getXwoppor_activityid() {
        return xwoppor_activityid;
    }

    /**
     * Despite the parameter name, this sets the primary key.
     */
    public void setXwoppor_activityid(String xwdynamicid) {
        this.xwoppor_activityid = xwdynamicid;
    }

    public String getXwopporid() {
        return xwopporid;
    }

    public void setXwopporid(String xwopporid) {
        this.xwopporid = xwopporid;
    }

    public int getXwsender() {
        return xwsender;
    }

    public void setXwsender(int xwsender) {
        this.xwsender = xwsender;
    }

    public String getXwsendername() {
        return xwsendername;
    }

    public void setXwsendername(String xwsendername) {
        this.xwsendername = xwsendername;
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

    public int getXwactivityTypeid() {
        return xwactivity_typeid;
    }

    /**
     * The setter name differs from its getter's, but it writes the same type id that
     * getXwactivityTypeid returns.
     */
    public void setXwdynamictype(int xwdynamictype) {
        this.xwactivity_typeid = xwdynamictype;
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

    /**
     * Column names used in the SQL below; each equals the name of the annotated field it refers
     * to.
     */
    private static final String XWOPPORACTIVITYID = "xwoppor_activityid";

    private static final String XWOPPORID = "xwopporid";

    private static final String XWSENDTIME = "xwsendtime";

    /**
     * Returns a fresh instance after asking it to create its table. A createTable failure is only
     * printed, and the instance is still returned.
     */
    public static BizDynamicDALEx get() {
        EtionDB db = getDB();
        BizDynamicDALEx manager = new BizDynamicDALEx();
        try {
            manager.createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manager;
    }

    /**
     * Upserts one entry in its own transaction. The listener only logs begin, commit and rollback.
     */
    public void save(final BizDynamicDALEx dynamic) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransactionWithListener(
                    new SQLiteTransactionListener() {
                        public void onRollback() {
                            Log.d("businessDynamic", "save rollback");
                        }

                        public void onCommit() {
                            Log.d("businessDynamic", "save commit");
                        }

                        public void onBegin() {
                            Log.d("businessDynamic", "save begion");
                        }
                    });
            // The values come from the argument, not from this object; the no-argument save passes
            // this.
            ContentValues values = dynamic.tranform2Values();
            // An existing row with the same id is updated in place; otherwise a new row is
            // inserted, so saving twice never duplicates an id.
            if (isExist(XWOPPORACTIVITYID, dynamic.getXwoppor_activityid()))
                db.update(TABLE_NAME, values, XWOPPORACTIVITYID + "=?",
                        new String[]{dynamic.getXwoppor_activityid()});
            else
                db.save(TABLE_NAME, values);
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
     * Upserts every element inside one shared transaction. If an element throws, the loop stops at
     * that element and the exception is printed.
     */
    public void save(final BizDynamicDALEx[] dynamicArray) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            for (BizDynamicDALEx dynamic : dynamicArray) {
                ContentValues values = dynamic.tranform2Values();
                if (isExist(XWOPPORACTIVITYID, dynamic.getXwoppor_activityid()))
                    db.update(TABLE_NAME, values, XWOPPORACTIVITYID + "=?",
                            new String[]{dynamic.getXwoppor_activityid()});
                else
                    db.save(TABLE_NAME, values);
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
     * Returns every entry of one opportunity, newest first. If the table does not exist or the
     * query fails, the result is an empty list.
     */
    public List<BizDynamicDALEx> queryByBizid(String bizid) {
        List<BizDynamicDALEx> list = new ArrayList<BizDynamicDALEx>();
        Cursor c = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                // Send times are compared after datetime() parsing rather than as raw text, and
                // the newest comes first.
                c = db.find("select * from " + TABLE_NAME + " where " + XWOPPORID + " =?  order by datetime(" + XWSENDTIME + ") desc ", new String[]{bizid});
                while (c != null && c.moveToNext()) {
                    BizDynamicDALEx manager = new BizDynamicDALEx();
                    manager.setAnnotationField(c);
                    list.add(manager);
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
     * Returns up to limit entries of one opportunity sent before updatetime, newest first. The
     * result is an empty list when the table is missing or the query fails.
     */
    public List<BizDynamicDALEx> queryByLimit(String opporid, String updatetime, int limit) {
        List<BizDynamicDALEx> list = new ArrayList<BizDynamicDALEx>();
        Cursor c = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                // Only rows strictly earlier than updatetime match, so a row whose time equals
                // updatetime is excluded. The limit is an int placed straight into the SQL, so
                // limit 20 appends "limit 20".
                c = db.find("select * from " + TABLE_NAME + " where " + XWOPPORID + "=?  and datetime(" + XWSENDTIME + ") < datetime(?)  " +
                        "order by datetime(" + XWSENDTIME + ") desc  limit " + limit, new String[]{opporid, updatetime});
                while (c != null && c.moveToNext()) {
                    BizDynamicDALEx manager = new BizDynamicDALEx();
                    manager.setAnnotationField(c);
                    list.add(manager);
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
     * Returns null when the table is missing, no row matches or the query fails. If several rows
     * matched, the loop would keep the last one.
     */
    public BizDynamicDALEx queryById(String id) {
        BizDynamicDALEx manager = null;
        Cursor c = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                c = db.find("select * from " + TABLE_NAME
                        + " where " + XWOPPORACTIVITYID + "=?", new String[]{id});
                while (c != null && c.moveToNext()) {
                    manager = new BizDynamicDALEx();
                    manager.setAnnotationField(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return manager;
    }

    /**
     * 获取系统动态的信息
     */
    public String getSystemContent(BizDynamicDALEx activity) {
        // Stays "" for unlisted types and whenever an exception is caught.
        String content = "";
        try {
            // Looks up the logged-in user by the last account. If the lookup returns null, the
            // next line throws, the exception is caught and the result stays "".
            ContactDALEx contact = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
            boolean isMe = contact.getUsernumber().equals(String.valueOf(activity.getXwsender()));
            if (isMe) {
                // A switch on a null enum throws a NullPointerException, which is caught here, so
                // a type id that match cannot resolve yields "".
                switch (IDynamic.DynamicType.match(activity.getXwactivityTypeid())) {
                    case System_Add:
                        content = "你创建了商机";
                        break;
                    case System_Edit:
                        content = "你修改了商机基本信息";
                        break;
                    case System_AddMembers:
                        // Expects text of the form "prefix:names". For "x:Ann,Bob,Cara,Dan" the
                        // names become "Ann,Bob,Cara等". Text without a colon throws
                        // ArrayIndexOutOfBoundsException, which is caught and leaves "".
                        String addmember = activity.getXwcontent().split(":")[1];
                        content = String.format("你把%s加入此商机", dealMembersEclipse(addmember));
                        break;
                    case System_Concern:
                        content = "你关注了此商机";
                        break;
                    case System_DeleteMembers:
                        String deletemember = activity.getXwcontent().split(":")[1];
                        content = String.format("你把%s移出了此商机", dealMembersEclipse(deletemember));
                        break;
                    case System_CancelConcern:
                        content = "你取消关注此商机";
                        break;
                    case System_Abandon:
                        content = "你放弃了此商机";
                        break;
                    // Transfer and the three abandon variants show the stored content unchanged,
                    // in both branches.
                    case System_Tranform:
                        content = activity.getXwcontent();
                        break;
                    case System_AutoAbandon:
                    case System_ClaimAbandon:
                    case System_DelayAbandon:
                        content = activity.getXwcontent();
                        break;
                    // Any other type leaves content at "".
                    default:
                }
            } else {
                // The sender is someone else, so the sender's name replaces "你" in the text.
                switch (IDynamic.DynamicType.match(activity.getXwactivityTypeid())) {
                    case System_Add:
                        content = activity.getXwsendername() + "创建了商机";
                        break;
                    case System_Edit:
                        content = activity.getXwsendername() + "修改了商机基本信息";
                        break;
                    case System_AddMembers:
                        // Matching is against the current contact's username, not the usernumber.
                        // For "x:Ann,Bob" with username "Bob" the text becomes the invitation
                        // wording rather than the list.
                        List<String> addlist = Arrays.asList(activity.getXwcontent().split(":")[1].split(","));
                        if (addlist.contains(contact.getUsername()))
                            content = String.format("%s邀请你加入此商机", activity.getXwsendername());
                        else {
                            content = String.format("%s把%s加入此商机", activity.getXwsendername(), dealMembersEclipse(activity.getXwcontent().split(":")[1]));
                        }
                        break;
                    case System_Concern:
                        content = activity.getXwsendername() + "关注了此商机";
                        break;
                    case System_DeleteMembers:
                        // Same username check as for added members: if the user is in the list,
                        // the "you were removed" wording is used.
                        List<String> deletelist = Arrays.asList(activity.getXwcontent().split(":")[1].split(","));
                        if (deletelist.contains(contact.getUsername()))
                            content = String.format("你被%s移出了此商机", activity.getXwsendername());
                        else
                            content = String.format("%s把%s移出了此商机", activity.getXwsendername(), dealMembersEclipse(activity.getXwcontent().split(":")[1]));
                        break;
                    case System_CancelConcern:
                        content = activity.getXwsendername() + "取消关注此商机";
                        break;
                    case System_Abandon:
                        content = activity.getXwsendername() + "放弃了此商机";
                        break;
                    case System_Tranform:
                        content = activity.getXwcontent();
                        break;
                    case System_AutoAbandon:
                    case System_ClaimAbandon:
                    case System_DelayAbandon:
                        content = activity.getXwcontent();
                        break;
                    default:
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Bounds are 900 inclusive and 1000 exclusive, so type 900 and 999 are system entries and 1000
     * is not.
     */
    public boolean isSystemDynamic(BizDynamicDALEx dalex) {
        return dalex.getXwactivityTypeid() >= 900 && dalex.getXwactivityTypeid() < 1000;
    }

    @Override
    public String getSendtime() {
        return this.xwsendtime;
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

    public String getSyscontent() {
        return syscontent;
    }

    public void setSyscontent(String syscontent) {
        this.syscontent = syscontent;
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

    // Shortens a comma-separated member list to its first three entries, appending "等" if more remain
    private String dealMembersEclipse(String member) {
        // If member is null, split throws, the exception is caught and null is returned unchanged.
        String result = member;
        try {
            // Java's split drops trailing empty strings, so ",," gives zero entries while "" gives
            // one empty entry.
            String[] members = result.split(",");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < members.length; i++) {
                if (i >= 3) {
                    break;
                }
                builder.append(members[i]).append(",");
            }
            // The builder is empty only when there are zero entries, for example ",,", and then
            // the result is "". Otherwise the trailing comma is cut: "A,B" gives "A,B," and then
            // "A,B".
            if (members.length == 0 || builder.length() == 0)
                result = builder.toString();
            else {
                result = builder.substring(0, builder.length() - 1);
            }
            // With "A,B,C,D" the first three are kept as "A,B,C", and the count of 4 adds the
            // suffix, giving "A,B,C等".
            if (members.length > 3) {
                result += "等";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public DynamicRequestParams createParams() {
        // Only the opportunity id, activity id and content are sent. bizType and activityType are
        // fixed constants, and no image fields are included.
        DynamicRequestParams params = new DynamicRequestParams();
        params.bizType = 2;
        params.bizId = xwopporid;
        params.activityId = xwoppor_activityid;
        params.activityType = 2006;
        params.content = xwcontent;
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

    @Override
    public void save() {
        // Delegates to the upsert overload with this object, so calling it repeatedly updates one
        // row.
        save(this);
    }

    @Override
    public void saveSendQueue() {
        // The queue entry shares this entry's id, which is how deleteMessage, getStatus,
        // changeStatus and resendMessage find it later.
        SendQueueDALEx queue = new SendQueueDALEx();
        queue.setQueueid(xwoppor_activityid);
        // The priority is one more than whatever getIdMax("") returns.
        queue.setPriority(queue.getIdMax("") + 1);
        queue.setSendtime(xwsendtime);
        queue.setModelClazz(ISendQueueModel.ModelClazz.BusinessDynamic.code);
        queue.setStatus(ISendQueueModel.Status.Waiting.code);
        SendQueueDALEx.get().save(queue);
    }

    @Override
    public boolean sendMessage() {
        boolean result = false;
        try {
            // Succeeds only when the service returns the string "200". Any other code, or a thrown
            // exception, gives false.
            String code = ServiceFactory.BusinessService.bizActivityAdd(this);
            result = "200".equals(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void deleteMessage() {
        // Removes only the queue entry; this entry's own row stays in its table.
        SendQueueDALEx.get().deleteById(xwoppor_activityid);
    }

    @Override
    public void setPriority() {

    }

    @Override
    public void resendMessage() {
        // Updates the resend priority first, then sets the status back to Waiting, and only then
        // broadcasts, so a receiver reading the queue sees the new status.
        SendQueueDALEx.get().updateResendPrority(xwoppor_activityid);
        changeStatus(ISendQueueModel.Status.Waiting);

        // The broadcast carries this object under the extra "dynamic".
        Intent intent = new Intent("broadcast_refresh_businessdynamic");
        intent.putExtra("dynamic", this);
        CrmAppContext.getContext().sendBroadcast(intent);
    }

    @Override
    public Status getStatus() {
        Status status = null;
        // Returns null when no queue entry exists for this id.
        SendQueueDALEx sendQueue = SendQueueDALEx.get().queryById(xwoppor_activityid);
        if (sendQueue != null)
            status = Status.match(sendQueue.getStatus());
        return status;
    }

    @Override
    public void changeStatus(Status status) {
        // The status is written first. Only a Success status also records the success time, using
        // CommonUtil.getTime().
        SendQueueDALEx.get().updateStatus(xwoppor_activityid, status.code);
        if (status == Status.Success) {
            // 更新成功时间
            SendQueueDALEx.get().updateSuccessTime(xwoppor_activityid, CommonUtil.getTime());
        }
    }

    @Override
    public String getLabel() {
        // Label is the name of the DynamicType matched from this entry's type id.
        return DynamicType.match(getXwactivityTypeid()).name;
    }

    @Override
    public void onSetCursorValueComplete(Cursor c) {
        // Every step runs in one try block, so the first exception skips all later steps. For
        // example, a stage rewrite that fails leaves the image paths and lists unfilled.
        try {
            // Stage and win entries get their content rewritten into display text in place.
            if (getXwactivityTypeid() == DynamicType.BusinessStage.code || getXwactivityTypeid() == DynamicType.BusinessWin.code) {
                ContactDALEx contact = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
                boolean isMe = contact.getUsernumber().equals(String.valueOf(getXwsender()));

                String content;
                // A won opportunity whose content has no ":" keeps its content unchanged.
                // Otherwise "Ann:Proposal" becomes "你把销售阶段改为 Proposal" if the user sent it, or
                // "Ann把销售阶段改为 Proposal" if someone else did.
                if(BusinessDALEx.isWinBusiness(xwopporid) && getXwcontent().split(":").length == 1){
                    content = getXwcontent();
                }else if (isMe)
                    content = "你把销售阶段改为 " + getXwcontent().split(":")[1];
                else
                    content = getXwcontent().split(":")[0] + "把销售阶段改为 " + getXwcontent().split(":")[1];
                setXwcontent(content);
            }

            // Empty ids skip the file query entirely and leave the path at "".
            FileDALEx file1 = TextUtils.isEmpty(getXwimagefile1()) ? null : FileDALEx.get().queryById(getXwimagefile1());
            FileDALEx file2 = TextUtils.isEmpty(getXwimagefile2()) ? null : FileDALEx.get().queryById(getXwimagefile2());
            FileDALEx file3 = TextUtils.isEmpty(getXwimagefile3()) ? null : FileDALEx.get().queryById(getXwimagefile3());
            setXwimageFilePath1(file1 == null ? "" : file1.getPath());
            setXwimageFilePath2(file2 == null ? "" : file2.getPath());
            setXwimageFilePath3(file3 == null ? "" : file3.getPath());

            // Clearing first means that loading the same object again replaces the lists instead
            // of appending duplicates.
            supports.clear();
            commentarray.clear();
            supports.addAll(ApplaudDALEx.get().queryByDynamicId(getXwoppor_activityid()));
            commentarray.addAll(CommentDALEx.get().queryByDynamicId(getXwoppor_activityid()));

            // Runs last, so getSystemContent sees the content as it is after any rewrite above.
            if (isSystemDynamic(BizDynamicDALEx.this)) {
                setSyscontent(getSystemContent(BizDynamicDALEx.this));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getXwpluginname() {
        return xwpluginname;
    }

    public void setXwpluginname(String xwpluginname) {
        this.xwpluginname = xwpluginname;
    }

}
