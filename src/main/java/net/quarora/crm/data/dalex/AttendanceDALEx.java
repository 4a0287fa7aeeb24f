/*
 * Stores clock-in and clock-out attendance records in a local SQLite table and feeds each one into
 * a send queue for upload. The static get() makes sure the table exists, the save methods insert
 * or update by xwattendanceid, and the query methods read rows and fill the non-column filePath
 * from FileDALEx. As an ISendQueueModel, each record creates a SendQueueDALEx entry keyed by the
 * same xwattendanceid. Every status read, status change, resend and delete goes through that
 * shared id. The object is also Parcelable, so a whole record, filePath included, can be passed
 * between Android components.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.DatabaseField.FieldType;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.sendqueue.ISendQueueModel;
import net.quarora.crm.task.OfficeTask;
import net.quarora.crm.util.CommonUtil;

/**
 * Each instance holds one row and also carries the DAO methods; save, query and resend act on
 * their arguments or on new instances, while the send-queue methods act on this instance's own
 * fields.
 */
public class AttendanceDALEx extends SqliteBaseDALEx implements ISendQueueModel,Parcelable {
    private static final long serialVersionUID = 1L;

    //get 得到dalex对象
    public static AttendanceDALEx get() {
        // createTable is attempted on every call; a failure is only printed and the object is
        // still returned, which is why each query checks isTableExits before reading.
        EtionDB db = getDB();
        AttendanceDALEx dalex = new AttendanceDALEx();
        try {
            dalex.createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dalex;
    }

    //批量保存
    public void save(AttendanceDALEx[] attendanceDALExes){
        EtionDB db = null;
        try{
            db = getDB();
            // All records in the array share one transaction, so the batch is committed once
            // rather than once per row.
            db.getConnection().beginTransaction();
            for(AttendanceDALEx attendanceDALEx: attendanceDALExes) {
                ContentValues cv = attendanceDALEx.tranform2Values();
                // Upsert by id: a record whose xwattendanceid already has a row is updated in
                // place, otherwise inserted, so saving the same record twice leaves a single row.
                if (isExist(XWATTENDANCEID, attendanceDALEx.getXwattendanceid())) {
                    db.update(TABLE_NAME, cv, XWATTENDANCEID + "=?", new String[]{attendanceDALEx.getXwattendanceid()});
                } else {
                    db.save(TABLE_NAME, cv);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (db != null) {
                // This runs in finally whenever getDB returned, so rows written before a caught
                // exception are still committed.
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    //单个保存
    public void save(AttendanceDALEx attendanceDALEx){
        EtionDB db = null;
        try{
            db = getDB();
            // Same upsert as the batch save, wrapped in its own one-record transaction.
            db.getConnection().beginTransaction();
            ContentValues cv = attendanceDALEx.tranform2Values();
            if (isExist(XWATTENDANCEID, attendanceDALEx.getXwattendanceid())) {
                db.update(TABLE_NAME, cv, XWATTENDANCEID + "=?", new String[]{attendanceDALEx.getXwattendanceid()});
            } else{
                db.save(TABLE_NAME, cv);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }
    }

    //根据ID查询
    public AttendanceDALEx queryById(String id){
        AttendanceDALEx attendanceDALEx = null;
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            // With no table the method skips the query and returns null.
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find("select * from " + TABLE_NAME + " where "+ XWATTENDANCEID+" =? ",
                        new String[]{id});
                // Only the first matching row is read; xwattendanceid is declared as the primary
                // key, so at most one row is expected.
                if (cursor != null && cursor.moveToNext()) {
                    attendanceDALEx = new AttendanceDALEx();
                    attendanceDALEx.setAnnotationField(cursor);
                    // filePath is not stored in this table; it is copied from the FileDALEx row
                    // for fileid and stays null when fileid is empty or no such file row exists.
                    if (!TextUtils.isEmpty(attendanceDALEx.getFileid())) {
                        FileDALEx fileDALEx = FileDALEx.get().queryById(attendanceDALEx.getFileid());
                        if (fileDALEx != null) {
                            attendanceDALEx.setFilePath(fileDALEx.getPath());
                        }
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
        // Null means the table is missing, no row matched, or an exception was caught.
        return attendanceDALEx;
    }

    //查询所有
    public List<AttendanceDALEx> queryAll(){
        // The list is never null; it stays empty when the table is missing, and rows read before a
        // caught exception are kept in it.
        List<AttendanceDALEx> dalexList = new ArrayList<AttendanceDALEx>();
        Cursor cursor = null;
        try{
            EtionDB db = getDB();
            if(db.isTableExits(TABLE_NAME)){
                cursor = db.find("select * from " + TABLE_NAME, new String[]{});
                while(cursor != null && cursor.moveToNext()){
                    AttendanceDALEx attendanceDALEx = new AttendanceDALEx();
                    attendanceDALEx.setAnnotationField(cursor);
                    if(!TextUtils.isEmpty(attendanceDALEx.getFileid())){
                        // Each row with a fileid costs one extra FileDALEx lookup, so N such rows
                        // mean N+1 queries in all.
                        FileDALEx fileDALEx = FileDALEx.get().queryById(attendanceDALEx.getFileid());
                        if(fileDALEx != null){
                            attendanceDALEx.setFilePath(fileDALEx.getPath());
                        }
                    }
                    dalexList.add(attendanceDALEx);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return dalexList;
    }

    //查询上个月的
    public List<AttendanceDALEx> queryLastMonth() {
        List<AttendanceDALEx> dalexList = new ArrayList<AttendanceDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                // The modifiers move local now to the first day of its month and then back one
                // month; both sides are cut to '%Y-%m', so only year and month are compared. Run
                // in any January, this matches rows from December of the previous year. A time
                // text SQLite cannot parse gives NULL and never matches.
                String sql = "select * from "
                        + TABLE_NAME
                        + " where strftime('%Y-%m'," + XWATTENDTIME + ") = strftime('%Y-%m', date('now','localtime','start of month','-1 month')) order by date("
                        + XWATTENDTIME + ") desc";
                cursor = db.find(sql, new String[] {});
                while (cursor != null && cursor.moveToNext()) {
                    AttendanceDALEx attendanceDALEx = new AttendanceDALEx();
                    attendanceDALEx.setAnnotationField(cursor);
                    if (!TextUtils.isEmpty(attendanceDALEx.getFileid())) {
                        FileDALEx fileDALEx = FileDALEx.get().queryById(attendanceDALEx.getFileid());
                        if (fileDALEx != null) {
                            attendanceDALEx.setFilePath(fileDALEx.getPath());
                        }
                    }
                    dalexList.add(attendanceDALEx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return dalexList;
    }

    //查询本月的
    public List<AttendanceDALEx> queryThisMonth(){
        List<AttendanceDALEx> dalexList = new ArrayList<AttendanceDALEx>();
        Cursor cursor = null;
        try{
            EtionDB db = getDB();
            if(db.isTableExits(TABLE_NAME)){
                // Uses the local calendar month, like queryLastMonth.
                String sql = "select * from "
                        + TABLE_NAME
                        + " where strftime('%Y-%m'," + XWATTENDTIME + ") = strftime('%Y-%m', 'now', 'localtime') order by datetime("
                        + XWATTENDTIME + ") desc";
                cursor = db.find(sql, new String[]{});
                while(cursor != null && cursor.moveToNext()){
                    AttendanceDALEx attendanceDALEx = new AttendanceDALEx();
                    attendanceDALEx.setAnnotationField(cursor);
                    if(!TextUtils.isEmpty(attendanceDALEx.getFileid())){
                        FileDALEx fileDALEx = FileDALEx.get().queryById(attendanceDALEx.getFileid());
                        if(fileDALEx != null){
                            attendanceDALEx.setFilePath(fileDALEx.getPath());
                        }
                    }
                    dalexList.add(attendanceDALEx);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return dalexList;
    }

    //查询今天的
    public List<AttendanceDALEx> queryToday(){
        List<AttendanceDALEx> dalexList = new ArrayList<AttendanceDALEx>();
        Cursor cursor = null;
        try{
            EtionDB db = getDB();
            if(db.isTableExits(TABLE_NAME)){
                // Uses the local calendar day, like queryLastMonth.
                String sql = "select * from "
                        + TABLE_NAME
                        + " where strftime('%Y-%m-%d'," + XWATTENDTIME + ") = strftime('%Y-%m-%d', 'now', 'localtime') order by datetime("
                        + XWATTENDTIME + ") desc";
                cursor = db.find(sql, new String[]{});
                while(cursor != null && cursor.moveToNext()){
                    AttendanceDALEx attendanceDALEx = new AttendanceDALEx();
                    attendanceDALEx.setAnnotationField(cursor);
                    if(!TextUtils.isEmpty(attendanceDALEx.getFileid())){
                        FileDALEx fileDALEx = FileDALEx.get().queryById(attendanceDALEx.getFileid());
                        if(fileDALEx != null){
                            attendanceDALEx.setFilePath(fileDALEx.getPath());
                        }
                    }
                    dalexList.add(attendanceDALEx);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return dalexList;
    }

    //重新发送
    public void resend(AttendanceDALEx attendanceDALEx){
        // The status is set to 1 and saved before the broadcast, so receivers that re-read the
        // table see the new status; the upload is then handed to OfficeTask with this record as
        // its only argument.
        attendanceDALEx.setSubmitstatus(Status_Submiting);
        AttendanceDALEx.get().save(attendanceDALEx);
        CrmAppContext.getContext().sendBroadcast(new Intent("broadcast_refresh_attendance"));
        OfficeTask officeTask = new OfficeTask(CrmAppContext.getContext(), 100);
        officeTask.startTask(CrmAppContext.getContext(), new Object[]{attendanceDALEx});
    }
    /**
     * 表字段----
     */
    @DatabaseField(Type = FieldType.VARCHAR, primaryKey = true)
    private String xwattendanceid;
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwimage;
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwaddress;
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwgps;
    /**
     * Attendance time as text; the month and day queries pass it to SQLite strftime, so it must be
     * in a form SQLite parses, such as YYYY-MM-DD HH:MM:SS.
     */
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwattendtime;
    /**
     * Type_Onduty (0) or Type_Offduty (1); getLabel treats any value other than 1 as on duty.
     */
    @DatabaseField(Type = FieldType.INT)
    private int xwattendtype;
    @DatabaseField(Type = FieldType.INT)
    private int submitstatus;//提交状态（0--准备提交，1--提交中，2--提交成功，3--提交失败）
    /**
     * Key into FileDALEx; when it is non-empty, the queries use it to fill filePath.
     */
    @DatabaseField(Type = FieldType.VARCHAR)
    private String fileid;
    @DatabaseField(Type = FieldType.VARCHAR)
    private String xwremark;

    public int getXwattendtype() {
        return xwattendtype;
    }

    public void setXwattendtype(int xwattendtype) {
        this.xwattendtype = xwattendtype;
    }

    public String getXwattendtime() {
        return xwattendtime;
    }

    public void setXwattendtime(String xwattendtime) {
        this.xwattendtime = xwattendtime;
    }

    public String getXwgps() {
        return xwgps;
    }

    public void setXwgps(String xwgps) {
        this.xwgps = xwgps;
    }

    public String getXwaddress() {
        return xwaddress;
    }

    public void setXwaddress(String xwaddress) {
        this.xwaddress = xwaddress;
    }

    public String getXwimage() {
        return xwimage;
    }

    public void setXwimage(String xwimage) {
        this.xwimage = xwimage;
    }

    public String getXwattendanceid() {
        return xwattendanceid;
    }

    public void setXwattendanceid(String xwattendanceid) {
        this.xwattendanceid = xwattendanceid;
    }

    public int getSubmitstatus() {
        return submitstatus;
    }

    public void setSubmitstatus(int submitstatus) {
        this.submitstatus = submitstatus;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    /**
     * 不是表字段----
     */
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void saveSendQueue() {
        // The queue entry reuses xwattendanceid as its queueid, and getStatus, changeStatus,
        // resendMessage and deleteMessage all find the entry by that id.
        SendQueueDALEx sendQueueDALEx = new SendQueueDALEx();
        sendQueueDALEx.setQueueid(xwattendanceid);
        // Priority is one above the current maximum from getIdMax(""), e.g. 7 when the highest is
        // 6.
        sendQueueDALEx.setPriority(sendQueueDALEx.getIdMax("")+1);
        sendQueueDALEx.setSendtime(xwattendtime);
        sendQueueDALEx.setModelClazz(ISendQueueModel.ModelClazz.CheckIn.code);
        // A new entry starts as Waiting, and its send time copies the attendance time.
        sendQueueDALEx.setStatus(Status.Waiting.code);
        SendQueueDALEx.get().save(sendQueueDALEx);
    }

    @Override
    public boolean sendMessage() {
        boolean result = false ;
        try {
            // The queue status is set to Sending before the network call, so it stays Sending when
            // the call throws or returns another code.
            changeStatus(Status.Sending);
            OfficeService service = new OfficeService();
            String code = service.attendanceAdd(this);
            // True only when attendanceAdd returns the string "200"; a null code or any caught
            // exception gives false.
            result = "200".equals(code);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void resendMessage() {
        // Bumps the queue priority for this id, returns the entry to Waiting and then broadcasts
        // broadcast_refresh_sendqueue for any listening views.
        SendQueueDALEx.get().updateResendPrority(xwattendanceid);
        changeStatus(Status.Waiting);
        CrmAppContext.getContext().sendBroadcast(new Intent("broadcast_refresh_sendqueue"));
    }

    @Override
    public void deleteMessage() {
        // Only the queue entry is removed; the attendance row itself stays in its table.
        SendQueueDALEx.get().deleteById(xwattendanceid);
    }

    @Override
    public void setPriority() {

    }

    @Override
    public Status getStatus() {
        // Null means no queue entry exists for this id, e.g. before saveSendQueue or after
        // deleteMessage.
        Status status = null;
        SendQueueDALEx sendQueueDALEx = SendQueueDALEx.get().queryById(xwattendanceid);
        if(sendQueueDALEx != null){
            status = Status.match(sendQueueDALEx.getStatus());
        }
        return status;
    }

    @Override
    public void changeStatus(Status status) {
        SendQueueDALEx.get().updateStatus(xwattendanceid,status.code);
        // Only the move to Success also stamps the success time with CommonUtil.getTime().
        if(status == Status.Success) {
            SendQueueDALEx.get().updateSuccessTime(xwattendanceid,CommonUtil.getTime());
        }
    }

    @Override
    public String getLabel() {
        String result = "";
        // Type 1 yields the clock-out label; every other value, including 0, yields the clock-in
        // label.
        if(getXwattendtype() == AttendanceDALEx.Type_Offduty){
            result = "下班打卡";
        }else{
            result = "上班打卡";
        }
        return result;
    }

    @Override
    public String getSendtime() {
        // Returns the attendance time, the same value saveSendQueue stores as the queue send time.
        return xwattendtime;
    }

    public String getXwremark() {
        return xwremark;
    }

    public void setXwremark(String xwremark) {
        this.xwremark = xwremark;
    }

    public static final int Status_Pre = 0;
    /**
     * Of these values, only Status_Submiting is set inside this class, by resend.
     */
    public static final int Status_Submiting = 1;
    public static final int Status_Success = 2;
    public static final int Status_Failed = 3;

    public static final int Type_Onduty = 0;
    public static final int Type_Offduty = 1;

    /**
     * Column names spelled like the annotated fields; they build the WHERE clauses for the id
     * lookup, the update and the time filters.
     */
    private static final String XWATTENDANCEID = "xwattendanceid";
    private static final String XWATTENDTIME = "xwattendtime";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly; filePath is included, so a
        // parcelled copy keeps the path even though it is not a table column.
        dest.writeString(this.xwattendanceid);
        dest.writeString(this.xwimage);
        dest.writeString(this.xwaddress);
        dest.writeString(this.xwgps);
        dest.writeString(this.xwattendtime);
        dest.writeInt(this.xwattendtype);
        dest.writeInt(this.submitstatus);
        dest.writeString(this.fileid);
        dest.writeString(this.xwremark);
        dest.writeString(this.filePath);
    }

    public AttendanceDALEx() {
    }

    /**
     * Reads each field in the same order and with the same type that writeToParcel wrote it.
     */
    protected AttendanceDALEx(Parcel in) {
        this.xwattendanceid = in.readString();
        this.xwimage = in.readString();
        this.xwaddress = in.readString();
        this.xwgps = in.readString();
        this.xwattendtime = in.readString();
        this.xwattendtype = in.readInt();
        this.submitstatus = in.readInt();
        this.fileid = in.readString();
        this.xwremark = in.readString();
        this.filePath = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild instances and typed arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<AttendanceDALEx> CREATOR = new Parcelable.Creator<AttendanceDALEx>() {
        @Override
        public AttendanceDALEx createFromParcel(Parcel source) {
            return new AttendanceDALEx(source);
        }

        @Override
        public AttendanceDALEx[] newArray(int size) {
            return new AttendanceDALEx[size];
        }
    };
}
