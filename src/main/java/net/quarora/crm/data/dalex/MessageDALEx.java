/*
 * Stores message rows in a SQLite table, one per recordid, and runs the queries and writes the
 * message screens need. Listing, counting and clearing unread messages all skip any message whose
 * recordid appears as msgid in the MessageUndealDALEx table; that table is handled only through
 * queryUndealMessage. Read history is paged 20 rows at a time, newest first, by sendtime and then
 * id. Batch deletes take recordid lists gathered either from the business and customer dynamic
 * objects or from chains of SQL lookups on this table. Write methods run in a transaction on the
 * connection from getDB and print exceptions instead of throwing them.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

import org.apache.commons.lang3.ArrayUtils;

public class MessageDALEx extends SqliteBaseDALEx {
    private static final long serialVersionUID = 1L;

    /**
     * Unique message key; the undeal table refers to it as msgid, and the id-list deletes match
     * against it.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String recordid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String entityid;

    /**
     * Read flag: MSG_UNREAD (0) or MSG_READ (1), as written by clearUnread and filtered by the
     * list and count queries.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int status;

    /**
     * Kept as text but always compared and sorted through SQLite datetime(), so it has to be in a
     * format datetime() can parse or those comparisons fail.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String sendtime;

    /**
     * Holds one of the message type codes declared below; the belong arrays passed to the queries
     * are lists of these codes.
     */
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int messagetype;

    /**
     * Free-text link to related records; queryByParamsIds matches it exactly, and queryCustMsgids
     * matches it with LIKE.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String parameters;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int sender;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int receiver;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String content;

    /**
     * table常量
     */
    public static final String RECORDID = "recordid";
    public static final String ENTITYID = "entityid";
    public static final String CONTENT = "content";
    public static final String STATUS = "status";
    public static final String SENDTIME = "sendtime";
    public static final String MESSAGETYPE = "messagetype";
    public static final String PARAMETERS = "parameters";
    public static final String SENDER = "sender";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 单列
     *
     * @return
     */
    public static MessageDALEx get() {
        // Returns the instance that SqliteDao.getDao supplies for this class; the query and delete
        // methods are meant to be called on it.
        return SqliteDao.getDao(MessageDALEx.class);
    }

    /**
     * Saves the dalex passed in, not this instance, by calling saveOrUpdate on it.
     */
    public void save(MessageDALEx dalex) {
        dalex.saveOrUpdate();
    }

    public void save(MessageDALEx[] list) {
        saveOrUpdate(list);
    }

    /**
     * 已读信息,status = 0 未读，1 已读
     *
     * @return
     */
    public List<MessageDALEx> queryReadMsgs(int[] belong, int id, String sendtime) {
        // Read messages are those with status 1; pass id -1 for the first page, or the id and
        // sendtime of the last row already shown for the next page.
        return queryMsgs(belong, id, sendtime, 1);
    }

    private List<MessageDALEx> queryMsgs(int[] belong, int id, String sendtime, int status) {
        String _str = "";
        String[] args = null;
        // With id -1 no cursor clause is added and args stays null, so the query returns the 20
        // newest matching rows.
        if (id == -1) {
            _str = "";
        } else {
            // Takes the rows that come after the last one seen in the sort on sendtime, then
            // id. Sendtime is compared through datetime(), so it has to be a format SQLite can
            // parse.
            _str = " and (datetime(sendtime) < datetime(?) or (datetime(sendtime) = datetime(?) and id < " + id + "))";
            // Both placeholders take the same sendtime. For example, if the last row shown had
            // sendtime 10:00 and id 50, the next page holds rows before 10:00 plus rows at exactly
            // 10:00 whose id is below 50.
            args = new String[]{String.valueOf(sendtime), String.valueOf(sendtime)};
        }
        // Correlated subquery that keeps only messages with no matching msgid in the undeal table,
        // so messages still waiting to be dealt with stay out of the list.
        String _condition = " not exists (select null from " + MessageUndealDALEx.get().getTableName() + " where " + TABLE_NAME + ".recordid = msgid) ";
        // The belong codes are joined into the IN list, so {1, 3} becomes "in (1,3)". The order
        // and limit match the cursor clause above, which keeps the pages from overlapping.
        String sql = "select * from " + TABLE_NAME
                + " where " + _condition
                + " and status=" + status
                + " and messagetype in (" + TextUtils.join(",", ArrayUtils.toObject(belong)) + ") "
                + _str
                + " order by datetime(sendtime)desc, id desc"
                + "  limit 20 ";

        return findList(sql, args);
    }

    /**
     * 未读消息，status = 0 未读
     *
     * @return
     */
    public List<MessageDALEx> queryUnreadMsgs(int[] belong) {
        // Unlike the read query, this one has no paging or limit, so every unread, non-undeal
        // message of the given types is returned, newest first.
        String _condition = " not exists (select null from " + MessageUndealDALEx.get().getTableName() + " where " + TABLE_NAME + ".recordid = msgid) ";
        String sql = "select * from " + TABLE_NAME + " where "
                + _condition
                + " and status=0"
                + " and messagetype in (" + TextUtils.join(",", ArrayUtils.toObject(belong)) + ") "
                + " order by datetime(sendtime)desc,id desc";
        return findList(sql, null);
    }

 
    /**
     * Deletes every message of the given types whose entityid equals id, whether read or not and
     * whether in the undeal table or not.
     */
    public void deleteMessageByEntityid(int[] belong, String id) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            db.delete(TABLE_NAME, "entityid=? and messagetype in( " + TextUtils.join(",", ArrayUtils.toObject(belong)) + ")", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // Reached whenever getDB succeeded, so the transaction is marked successful and
                // ended even after an exception was caught and printed.
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
        }

    }

    public void deleteByMessageIds(List<String> msgids, String sendtime) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            // Binds one placeholder per recordid, so the ids are never spliced into the SQL text.
            String sql = RECORDID + " in (" + placeholders(msgids.size()) + ")";
            db.delete(TABLE_NAME, sql, msgids.toArray(new String[msgids.size()]));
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
     * Same delete as the overload above, without the sendtime argument.
     */
    public void deleteByMessageIds(List<String> msgids) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            String sql = RECORDID + " in (" + placeholders(msgids.size()) + ")";
            db.delete(TABLE_NAME, sql, msgids.toArray(new String[msgids.size()]));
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
     * Builds the comma-separated "?" list for an IN clause: a count of 3 gives "?,?,?" and a count
     * of 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Gathers the recordids tied to one business: each dynamic's activity id, then each dynamic's
     * comment ids, then the recordids of BusinessApplaud messages whose entityid is a support id.
     * The list can contain duplicates.
     */
    public List<String> queryBizMessageIds(String xwbusid) {
        List<String> msgids = new ArrayList<String>();
        List<BizDynamicDALEx> bizDynamices = BizDynamicDALEx.get().queryByBizid(xwbusid);
        for (BizDynamicDALEx dynamicDALEx : bizDynamices) {
            msgids.add(dynamicDALEx.getXwoppor_activityid());
        }
        for (BizDynamicDALEx dynamic : bizDynamices) {
            for (CommentDALEx comment : dynamic.getCommentarray()) {
                msgids.add(comment.getXwcommentid());
            }
            for (ApplaudDALEx applaud : dynamic.getSupports()) {
                // Applauds are found by a separate query on this table, because the message
                // recordid is not stored on the applaud object.
                List<MessageDALEx> list = queryByEntityIds(new int[]{MessageDALEx.BusinessApplaud}, applaud.getXwsupportid());
                for (MessageDALEx messageDALEx : list) {
                    msgids.add(messageDALEx.getRecordid());
                }
            }
        }
        return msgids;
    }

    /**
     * Looks up the business's message ids first, then deletes them in one transaction.
     */
    public void deleteByBizMessages(String xwbusid, String sendtime) {
        deleteByMessageIds(queryBizMessageIds(xwbusid), sendtime);
    }

    /**
     * Customer counterpart of queryBizMessageIds: customer dynamic ids, their comment ids, then
     * the recordids of CustApplaud messages whose entityid is a support id.
     */
    public List<String> queryCustomerMessageIds(String xwcustid) {
        List<String> msgids = new ArrayList<String>();
        List<CustomerDynamicDALEx> custDynamices = CustomerDynamicDALEx.get().queryByCustid(xwcustid);
        for (CustomerDynamicDALEx dynamicDALEx : custDynamices) {
            msgids.add(dynamicDALEx.getXwcustdynamicid());
        }
        for (CustomerDynamicDALEx dynamic : custDynamices) {
            for (CommentDALEx comment : dynamic.getCommentarray()) {
                msgids.add(comment.getXwcommentid());
            }
            for (ApplaudDALEx applaud : dynamic.getSupports()) {
                List<MessageDALEx> list = queryByEntityIds(new int[]{CustApplaud}, applaud.getXwsupportid());
                for (MessageDALEx messageDALEx : list) {
                    msgids.add(messageDALEx.getRecordid());
                }
            }
        }
        return msgids;
    }

    public void deleteByCustomerMessages(String customerid, String sendtime) {
        deleteByMessageIds(queryCustomerMessageIds(customerid), sendtime);
    }
    
    /**
     * Deletes a precomputed id list, such as the result of queryCustMsgids.
     */
    public void deleteByCustomerMessages(List<String> ids, String sendtime) {
        deleteByMessageIds(ids, sendtime);
    }

    /**
     * 根据entityid及消息类型查询
     *
     * @param belong
     * @param entityid
     * @return
     */
    public List<MessageDALEx> queryByEntityIds(int[] belong, String entityid) {
        // Errors are printed and whatever rows were already read are returned, so the caller may
        // get an empty or partial list and no exception.
        List<MessageDALEx> list = new ArrayList<MessageDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            String sql = "select * from " + TABLE_NAME
                    + " where entityid=? and messagetype in (" + TextUtils.join(",", ArrayUtils.toObject(belong)) + ")";
            cursor = db.find(sql, new String[]{entityid});
            while (cursor != null && cursor.moveToNext()) {
                MessageDALEx dalex = new MessageDALEx();
                // Copies the cursor's current row into the new instance's annotated fields.
                dalex.setAnnotationField(cursor);
                list.add(dalex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    
    /**
     * Matches parameters exactly, not by pattern; the message types are filtered the same way as
     * in queryByEntityIds.
     */
    public List<MessageDALEx> queryByParamsIds(int[] belong, String params) {
        List<MessageDALEx> list = new ArrayList<MessageDALEx>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            String sql = "select * from " + TABLE_NAME
                    + " where parameters=? and messagetype in( " + TextUtils.join(",", ArrayUtils.toObject(belong)) + ")";
            cursor = db.find(sql, new String[]{params});
            while (cursor != null && cursor.moveToNext()) {
                MessageDALEx dalex = new MessageDALEx();
                dalex.setAnnotationField(cursor);
                list.add(dalex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;

    }
    
    /**
     * 获得待处理的消息(dealstatus不为2)
     * @param limit
     * @return
     */
    public List<MessageDALEx> queryUndealMessage(int limit){
        // Inner-joins the undeal table and keeps rows whose dealstatus is not 2, ordered by id.
        // limit is written straight into the SQL, so it has to be a row count SQLite accepts.
        String sql = "select * from " + TABLE_NAME + " A "
                + " inner join " + MessageUndealDALEx.get().getTableName() + " B" + " on A.recordid = B.msgid "
                + " where dealstatus<>2 order by id limit " + limit;
        return findList(sql, new String[]{});
    }
    
    /**
     * 设置消息为已读
     * @param belong
     */
    public void clearUnread(int[] belong) {
        // Marks every message of the given types as read (status 1) in one update, skipping
        // messages present in the undeal table.
        String _condition = " not exists (select null from " + MessageUndealDALEx.get().getTableName() + " where " + TABLE_NAME + ".recordid = msgid) ";
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues values = new ContentValues();
            values.put(STATUS, 1);
            // The WHERE clause has no placeholders, so an empty argument array is passed.
            db.update(TABLE_NAME, values, "messagetype in( " + TextUtils.join(",", ArrayUtils.toObject(belong)) + ") and " + _condition, new String[0]);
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
     * Updates only the content column of the row whose recordid matches the message; the other
     * fields of message are ignored.
     */
    public void updateContent(MessageDALEx message) {
        EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            ContentValues values = new ContentValues();
            values.put(CONTENT, message.getContent());
            db.update(TABLE_NAME, values, RECORDID + "=?", new String[]{message.getRecordid()});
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
     * Counts the unread, non-undeal messages of the given types. The result is 0 when the table
     * does not exist yet or when the query throws.
     */
    public int getUnread(int[] belong) {
    	int unread = 0;
    	Cursor cursor = null;
        try {
        	EtionDB db = getDB();
        	// Checking for the table first lets this run before the table has been created,
        	// without raising an SQL error.
        	if (db.isTableExits(TABLE_NAME)) {
        		String _condition = "not exists (select null from " + MessageUndealDALEx.get().getTableName() + " where " + TABLE_NAME + ".recordid = msgid)";
            	String sql = String.format("select count(*) from %s where %s=0 and %s in(%s) and %s ", TABLE_NAME, STATUS, MESSAGETYPE,
                        TextUtils.join(",", ArrayUtils.toObject(belong)), _condition);
                cursor = db.find(sql, new String[0]);
                // count(*) returns one row, so the loop assigns once, reading the column by its
                // literal name "count(*)".
                if (cursor != null)
                    while (cursor.moveToNext())
                    	unread = cursor.getInt(cursor.getColumnIndex("count(*)"));
        	}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unread;
    }

    public String getRecordid() {
        return recordid;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public int getReceiver() {
        return receiver;
    }

    public void setReceiver(int receiver) {
        this.receiver = receiver;
    }

    /**
     * Runs caller-supplied SQL with no bound arguments and returns the first column of each row as
     * a string.
     */
    public List<String> queryMsgidsBySql(String sql) {
        return queryMsgidsBySql(sql, new String[0]);
    }

    // 返回查询结果第一列的值
    private List<String> queryMsgidsBySql(String sql, String[] args) {
        List<String> recordids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            EtionDB db = getDB();
            // Returns an empty list when the table does not exist yet, as getUnread does.
            if (db.isTableExits(TABLE_NAME)) {
                cursor = db.find(sql, args);
                while (cursor != null && cursor.moveToNext()) {
                    // Only column 0 is read, so the SQL should select the wanted id first.
                    recordids.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return recordids;
    }

    /**
     * Message type codes stored in messagetype and passed in belong arrays; queryBizMessageIds,
     * queryCustomerMessageIds and queryCustMsgids choose among them to find related messages.
     */
    public static final int CustDynamic         = 1; //客户动态
    public static final int CustComment         = 2; //客户动态评论
    public static final int CustApplaud         = 3; //客户点赞
    public static final int CustApplaudCancel    = 4; //客户点赞取消
    public static final int BusinessDynamic      = 5; //商机动态
    public static final int BusinessComment      = 6; //商机动态评论
    public static final int BusinessApplaud      = 7; //商机点赞
    public static final int BusinessApplaudCancel = 8;//商机点赞取消
    public static final int WorkflowAffaires = 9;
    public static final int WorkflowCommon = 10;
    public static final int WorkflowCoppy = 11;
    public static final int Weekly = 12;
    public static final int WeeklyComment = 13;
    public static final int Daily = 14;
    public static final int DailyComment = 15;
    public static final int Notice = 16;
    public static final int Remind = 17;
    public static final int WeeklyEdit = 18;
    public static final int WeeklyDelete = 19;
    public static final int DailyEdit = 20;
    public static final int DailyDelete = 21;
    public static final int CustDelete = 22; //删除客户信息
    public static final int CustRemoveMember = 23;//客户移除团队成员
    public static final int CustTransfer = 24;//客户移交
    public static final int BusinessRemoveMe = 25;//商机移除我
    public static final int CustCombine		=	26; //客户合并
    public static final int CustSystemDynamic = 27;//客户系统动态
    public static final int BusinessSystemDynamic = 28;//商机系统动态
    public static final int OfflineTest			= 999;
    
    /**
     * Values of the status column.
     */
    public static final int MSG_UNREAD = 0;
    public static final int MSG_READ = 1;
    
    
    /**
     * Collects message ids by walking this table alone, without the dynamic objects. It starts
     * from the CustDynamic rows for the customer and expands from there, so one id can appear more
     * than once.
     */
    public List<String> queryCustMsgids(String xwcustid) {//与xwcustid有关的消息数据
    	List<String> msgids = new ArrayList<String>();
    	List<String> dynamicids = queryMsgidsBySql("select recordid from " + TABLE_NAME + " where messagetype=" + CustDynamic +" and entityid=?", new String[]{String.valueOf(xwcustid)});
    	msgids.addAll(dynamicids);
    	for (String dynamicid : dynamicids) {
    		// A comment message's entityid holds the recordid of the dynamic it belongs to.
    		List<String> commentids = queryMsgidsBySql("select recordid from " + TABLE_NAME + " where messagetype=" + CustComment + " and entityid=?", new String[]{String.valueOf(dynamicid)});
        	msgids.addAll(commentids); 
        	
        	// Applaud messages point at their dynamic through parameters rather than entityid.
        	List<String> applaudids = queryMsgidsBySql("select recordid from " + TABLE_NAME + " where messagetype=" + CustApplaud + " and parameters=?", new String[]{String.valueOf(dynamicid)});
        	msgids.addAll(applaudids);
		}
    	// LIKE with no wildcard acts as an equality test, except that SQLite compares ASCII
    	// letters without regard to case and treats any % or _ in the id as a wildcard.
    	List<String> optIds = queryMsgidsBySql("select recordid from " + TABLE_NAME + " where (messagetype=" + CustRemoveMember + " or messagetype=" + CustTransfer + ") and parameters like ?", new String[]{String.valueOf(xwcustid)});
    	msgids.addAll(optIds);
    	// Matches parameters that begin with the customer id followed by a comma: for customer
    	// "C1", "C1,C2" matches and "C10,C2" does not.
    	List<String> combineIds = queryMsgidsBySql("select recordid from " + TABLE_NAME + " where messagetype=" + CustCombine + " and parameters like ?", new String[]{xwcustid + ",%"});
    	msgids.addAll(combineIds);
    	return msgids;
    }
}
