/*
 * Keeps the send queue in SQLite, with one row per item holding its kind, priority, status and
 * send times, keyed by the item's id. Writers upsert whole rows or change status, success time or
 * priority through single-row updates, each inside its own transaction on the database from getDB.
 * Readers select rows by status, ordered by priority, and turn each row into a full
 * ISendQueueModel by looking up the same id through the DALEx for its kind. A queue row therefore
 * shows up in a list only while its model row also exists. A resent item moves behind every
 * waiting item by taking the highest waiting priority plus one.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.DatabaseField.FieldType;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;
import net.quarora.crm.sendqueue.ISendQueueModel;

public class SendQueueDALEx  extends SqliteBaseDALEx{

	
	/**
	 * Column names used in the SQL built below; each matches the annotated field of the same name.
	 */
	public static final String STATUS = "status";
	public static final String SENDTIME = "sendtime";
	public static final String QUEUEID = "queueid";
	public static final String MODELCLAZZ = "modelClazz";
	public static final String PRIORITY = "priority";
	public static final String IGNORE = "ignore";
	public static final String SENDSUCCESSTIME = "sendSuccessTime";

	private static final long serialVersionUID = 1L;
	
	
	 @DatabaseField(Type=FieldType.INT)
	 private int modelClazz;

     @DatabaseField(Type=FieldType.INT)
	 private int priority;

     @DatabaseField(Type=FieldType.INT)
	 private int ignore;
	
     /**
      * Holds one of the ISendQueueModel.Status codes, which every status query and count here
      * filters on.
      */
     @DatabaseField(Type=FieldType.INT)
	 private int status;

     @DatabaseField(Type=FieldType.VARCHAR)
	 private String sendtime;

     /**
      * Stored as text, so the descending order in querySuccessList is textual, not chronological.
      */
     @DatabaseField(Type=FieldType.VARCHAR)
	 private String sendSuccessTime;

     @DatabaseField(Type=FieldType.VARCHAR,primaryKey=true)
	 private String queueid;
     
    
	public static SendQueueDALEx get(){
		return SqliteDao.getDao(SendQueueDALEx.class);
	}
	
	/**
	 * Upserts by queueid: an existing row is overwritten with all mapped fields, otherwise a new
	 * row is inserted, with the check and the write in one transaction.
	 */
	public void save(SendQueueDALEx queueDALEx){
		EtionDB db = null;
		try{
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues value = queueDALEx.tranform2Values();
			if(isExist(QUEUEID, ""+queueDALEx.getQueueid())){
				db.update(TABLE_NAME, value,  QUEUEID+"=?", new String[]{queueDALEx.getQueueid()});
			}else{
				db.save(TABLE_NAME, value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db != null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	
	/**
	 * Returns the first row with this id, or null when there is no such row, the table is missing
	 * or the query throws.
	 */
	public SendQueueDALEx queryById(String queueId) {
		
		SendQueueDALEx queueDALEx = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = "select * from " + TABLE_NAME + " where queueid=?";
				cursor = db.find(sql, new String[] { queueId });
				while (cursor != null && cursor.moveToNext()) {
					queueDALEx = new SendQueueDALEx();
					queueDALEx.setAnnotationField(cursor);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return queueDALEx;
	}

	/**
	 * Changes only the status column of the matching row; QUEUEID is written with the same value
	 * it is matched on, so the key stays as it is.
	 */
	public void updateStatus(String queueId, int status){
		EtionDB db = null;
		Cursor cursor = null;
		try{
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = new ContentValues();
			values.put(STATUS, status);
			values.put(QUEUEID, queueId);
			db.update(TABLE_NAME, values, QUEUEID+"=? ", new String[]{queueId});
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if(db != null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
		
	}
	
	/**
	 * Moves every row still marked Sending back to Waiting, so queryWaiting lists them again; the
	 * status code is inlined into the clause, hence the empty argument array.
	 */
	public void updateSendingStatus(){
		EtionDB db = null;
		Cursor cursor = null;
		try{
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = new ContentValues();
			values.put(STATUS, ISendQueueModel.Status.Waiting.code);
			db.update(TABLE_NAME, values, STATUS+"="+ISendQueueModel.Status.Sending.code, new String[]{});
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if(db != null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
		
	}
	
	/**
	 * Sets only the success time; the status is changed separately through updateStatus.
	 */
	public void updateSuccessTime(String queueId, String successTime){
		EtionDB db = null;
		Cursor cursor = null;
		try{
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = new ContentValues();
			values.put(SENDSUCCESSTIME, successTime);
			values.put(QUEUEID, queueId);
			db.update(TABLE_NAME, values, QUEUEID+"=? ", new String[]{queueId});
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if(db != null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
		
	}
	/**
	 * 发送队列 - 已发送（查询成功发送成功的列表）
	 * @return List<ISendQueueModel>
	 */
	public List<ISendQueueModel> querySuccessList(){
		String condition = " where " + SendQueueDALEx.STATUS + "=" + ISendQueueModel.Status.Success.code + " order by sendSuccessTime desc ";
		return queryByCondition(condition);
	}
	
	/**
	 * Concatenates three queries in a fixed order, sending first, then waiting, then failed, each
	 * sorted by priority, so success rows are never included.
	 */
	public List<ISendQueueModel> querySendQueueList(){
		List<ISendQueueModel> sendQueueList = new ArrayList<ISendQueueModel>();
		sendQueueList.addAll(querySending()); 	// 发送中
		sendQueueList.addAll(queryWaiting());  	// 待发送
		sendQueueList.addAll(queryFailed());  	// 发送失败
		return sendQueueList;
	}
	
	public List<ISendQueueModel> querySending(){
		// SQLite treats "==" the same as "=".
		String condition = " where " + SendQueueDALEx.STATUS + "==" + ISendQueueModel.Status.Sending.code + " order by "+PRIORITY;
		return queryByCondition(condition);
	}
	
	public List<ISendQueueModel> queryWaiting(){
		String condition = " where " + SendQueueDALEx.STATUS + "==" + ISendQueueModel.Status.Waiting.code + " order by "+PRIORITY;
		return queryByCondition(condition);
	}
	
	public List<ISendQueueModel> queryFailed(){
		String condition = " where " + SendQueueDALEx.STATUS + "=" + ISendQueueModel.Status.Failed.code + " order by " + PRIORITY;
		return queryByCondition(condition);
	}
	
	/**
	 * 发送队列 - 统计还没发送成功的条数
	 * @return int
	 */
	public int countUnSucessed(){
		// Counts every row whose status is not Success, so waiting, sending and failed items all
		// add to the total.
		String sql = "select count(*) from " + TABLE_NAME + " where status<>" + ISendQueueModel.Status.Success.code;
		int count = 0;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find(sql, new String[]{});
				while (cursor != null && cursor.moveToNext()) {
					// The result column is named by the expression text, which is why it is looked
					// up as "count(*)".
					count = cursor.getInt(cursor.getColumnIndex("count(*)"));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return count;
	}
	
	/**
	 * The condition is appended raw after the table name and must include its own "where" and
	 * "order by". Each row is resolved to its model through the DALEx chosen by modelClazz. Rows
	 * with an empty id, an unmatched class or no model found are dropped.
	 */
	private List<ISendQueueModel> queryByCondition(String conditon){
		List<ISendQueueModel> sendQueueModels = new ArrayList<ISendQueueModel>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = "select * from " + TABLE_NAME + " " + conditon;
				cursor = db.find(sql, new String[] {});
				while (cursor != null && cursor.moveToNext()) {
					SendQueueDALEx queueDALEx = new SendQueueDALEx();
					queueDALEx.setAnnotationField(cursor);
					String queueId = queueDALEx.getQueueid();
					if(!TextUtils.isEmpty(queueId)){
						ISendQueueModel sendQueueModel = null;
						// The queue row holds only the id and kind; the payload is read from the
						// kind's own table under the same id, and a kind with no branch here
						// leaves the model null.
						if(queueDALEx.getModelClazz() == ISendQueueModel.ModelClazz.CheckIn.code){
							AttendanceDALEx attendanceDALEx = AttendanceDALEx.get();
							sendQueueModel = attendanceDALEx.queryById(queueId);
						}else if(queueDALEx.getModelClazz() == ISendQueueModel.ModelClazz.BusinessDynamic.code){
							BizDynamicDALEx bizDynamicDALEx = BizDynamicDALEx.get();
							sendQueueModel = bizDynamicDALEx.queryById(queueId);
						}else if(queueDALEx.getModelClazz() == ISendQueueModel.ModelClazz.CustomerDynamic.code){
							CustomerDynamicDALEx customerDynamicDALEx = CustomerDynamicDALEx.get();
							sendQueueModel = customerDynamicDALEx.queryById(queueId);
						}else if(queueDALEx.getModelClazz() == ISendQueueModel.ModelClazz.ChatMessage.code){
							sendQueueModel = ChatMessageDALEx.get().queryMessageById(queueId);
						}
						if(sendQueueModel != null){
							sendQueueModels.add(sendQueueModel);
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception partway through the loop still returns the models collected before it.
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return sendQueueModels;
	}
	

	/**
	 * Example: waiting priorities 3, 5 and 7 give this item priority 8, so it sorts after all of
	 * them in queryWaiting; the max is read before the row is updated.
	 */
	public void updateResendPrority(String queueId){
		EtionDB db = null;  
		Cursor cursor = null;
		try{
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = new ContentValues();
			values.put(PRIORITY, getWaitingIdMax()+1);
			values.put(QUEUEID, queueId);
			db.update(TABLE_NAME, values, QUEUEID+"=? ", new String[]{queueId});
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if(db != null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	
	/**
	 * Highest priority among failed rows, through getIdMax.
	 */
	public int getFailedIdMax(){
		String conditon = " where " + STATUS + "=" + ISendQueueModel.Status.Failed.code;
		return getIdMax(conditon);
	}
	
	public int getWaitingIdMax(){
		String conditon = " where " + STATUS + "=" + ISendQueueModel.Status.Waiting.code;
		return getIdMax(conditon);
	}
	
	/**
	 * The condition is appended raw after the table name and must start with "where"; an empty
	 * string takes the maximum over the whole table. Only the first result row is read, and 0
	 * comes back when the table is missing or the query throws.
	 */
	public int getIdMax(String conditon){
		int maxId = 0;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = "select max("+ PRIORITY +") from " + TABLE_NAME + " " + conditon;
				cursor = db.find(sql, new String[] {});
				while (cursor != null && cursor.moveToNext()) {
					maxId = cursor.getInt(0);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return maxId;
	}
	
	public int getModelClazz() {
		return modelClazz;
	}

	public void setModelClazz(int modelClazz) {
		this.modelClazz = modelClazz;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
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

	public String getQueueid() {
		return queueid;
	}

	public void setQueueid(String queueid) {
		this.queueid = queueid;
	}

	public String getSendSuccessTime() {
		return sendSuccessTime;
	}

	public void setSendSuccessTime(String sendSuccessTime) {
		this.sendSuccessTime = sendSuccessTime;
	}
	

	public int getIgnore() {
		return ignore;
	}

	public void setIgnore(int ignore) {
		this.ignore = ignore;
	}
	
	
	
}
