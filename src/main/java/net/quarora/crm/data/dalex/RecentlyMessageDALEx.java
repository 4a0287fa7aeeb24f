/*
 * Keeps one row per chat conversation, holding that conversation's latest message id, content and
 * send time, so a recent-chats list can be built. A row is keyed by GROUPID when a group id is
 * present, otherwise by USERNUMBER. Each save method first looks the key up and then updates or
 * inserts. The ChatMessageDALEx paths store a message only when the matching contact, chat group
 * or business still exists. queryRecentlyMessage reads rows newest first and applies the same
 * existence filter.
 */
package net.quarora.crm.data.dalex;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.util.CommonUtil;

/**
 * 聊天最近消息记录dalex
 */
@SuppressLint("DefaultLocale") public class RecentlyMessageDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	
	private String messageid;
	private String usernumber;
	private String groupid;
	private String messagecontent;
	private String sendtime;
	
	private static final String MESSAGEID = "MESSAGEID";
	private static final String USERNUMBER = "USERNUMBER";
	private static final String GROUPID = "GROUPID";
	private static final String MESSAGECONTENT = "MESSAGECONTENT";
	private static final String SENDTIME = "SENDTIME";
	
	/**
	 * The local is always null, so each call builds a fresh instance and runs createTable first; a
	 * failure there is printed and the instance is still returned.
	 */
	public static RecentlyMessageDALEx get() {
		RecentlyMessageDALEx entity = null;
		if (null == entity) {
			EtionDB db = RecentlyMessageDALEx.getDB();
			entity = new RecentlyMessageDALEx();
			try {
				// 创建表
				entity.createTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}
	
	/**
	 * The table has no unique constraint on the key columns, so one row per conversation is kept
	 * only by the save methods' look-up-then-update logic.
	 */
	@Override protected void createTable(EtionDB db) {
		if(!db.isTableExits(TABLE_NAME)){
			String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (id integer primary key autoincrement, MESSAGEID VARCHAR,"
					+ USERNUMBER +" VARCHAR,"+GROUPID+" VARCHAR,"+MESSAGECONTENT+" VARCHAR,"+SENDTIME+" VARCHAR )";
			db.creatTable(sql, TABLE_NAME);
		}
	}
	
	/**
	 * The autoincrement id is left out, so an insert lets the database assign it.
	 */
	public ContentValues tranform2Values(RecentlyMessageDALEx entity) {
		ContentValues values = new ContentValues();
		values.put(USERNUMBER, entity.getUsernumber());
		values.put(GROUPID, entity.getGroupid());
		values.put(SENDTIME, entity.getSendtime());
		values.put(MESSAGECONTENT, entity.getMessagecontent());
		values.put(MESSAGEID, entity.getMessageid());
		return values;
	}
	
	/**
	 * Message content comes from ChatMessageDALEx's notification text rather than the raw message.
	 * chaterid becomes the key: for a group message with chaterid "g1", the row gets GROUPID="g1"
	 * and USERNUMBER="", so it matches only a group lookup.
	 */
	public ContentValues tranform2Values(ChatMessageDALEx entity, String chaterid) {
		ContentValues values = new ContentValues();
		values.put(SENDTIME, entity.getXwsendtime());
		values.put(MESSAGEID, entity.getXwmessageid());
		String content = ChatMessageDALEx.get().getMessageNotificationContent(entity);
		values.put(MESSAGECONTENT, content);
		if(entity.getXwgroupid()!=null&&!entity.getXwgroupid().equals("")){
			values.put(GROUPID, chaterid);
			values.put(USERNUMBER, "");
		}else{
			values.put(USERNUMBER, chaterid);
			values.put(GROUPID, "");
		}
		return values;
	}
	
	/**
	 * Columns are read by name, so column order does not matter. It returns false only when
	 * reading throws; a null or closed cursor leaves the entity untouched and still returns true.
	 */
	public boolean setPropertyByCursor(RecentlyMessageDALEx entity, Cursor cursor) {
		try {
			if (null != cursor && !cursor.isClosed()) {
				entity.setUsernumber(cursor.getString(cursor.getColumnIndex(USERNUMBER)));
				entity.setGroupid(cursor.getString(cursor.getColumnIndex(GROUPID)));
				entity.setMessagecontent(cursor.getString(cursor.getColumnIndex(MESSAGECONTENT)));
				entity.setSendtime(cursor.getString(cursor.getColumnIndex(SENDTIME)));
				entity.setMessageid(cursor.getString(cursor.getColumnIndex(MESSAGEID)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Upserts a row keyed by group id when that id is non-empty, otherwise by user number. Unlike
	 * the chat-message paths, it does no existence or time check.
	 */
	public void save(RecentlyMessageDALEx entity) {
		EtionDB db = null;
		Cursor cursor = null;
		try {
			// 保存数据
			db = RecentlyMessageDALEx.getDB();
			// The finally block marks the transaction successful and ends it even after an
			// exception, so any write done before the failure is committed.
			db.getConnection().beginTransaction();
			// 检查(查)数据是否已经存在
			String queryByFiled = null;
			String queryByValue = null;
			if(entity.getGroupid()!=null&&!entity.getGroupid().equals("")){
				queryByFiled = GROUPID ;
				queryByValue = entity.getGroupid();
			}else{
				queryByFiled = USERNUMBER;
				queryByValue = entity.getUsernumber();
			}
			ContentValues contentValues = tranform2Values(entity);
			// Only SENDTIME is selected because the query just tests whether a row for this key
			// exists.
			String sql = "select "+SENDTIME+" from  "+TABLE_NAME+" where  "+queryByFiled+"=?  " ;
			cursor = db.find(sql,new String[]{queryByValue});
			if(null != cursor && cursor.moveToNext())
			{
				// Updates every row with this key, which keeps duplicates in step if any exist.
				db.update(TABLE_NAME,contentValues," "+queryByFiled+"=?",new String[]{queryByValue});
			} else {
				// 保存数据
				db.save(TABLE_NAME, contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
			if(null!=db){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	
	/**
	 * Same lookup and existence rules as save(ChatMessageDALEx), but it runs inside
	 * operatorWithTransaction and has no send-time comparison, so an existing row is always
	 * overwritten.
	 */
	public void savePushMessage(final ChatMessageDALEx entity){
		operatorWithTransaction(new OnTransactionListener() {
			
			@Override
			public boolean onTransaction(EtionDB db) {
				boolean isExsit = false;
				String queryByFiled = null;
				String queryByValue = null;
				if(TextUtils.isEmpty(entity.getXwgroupid())){
					queryByFiled = USERNUMBER;
					queryByValue = entity.getXwchateraccount();
					// With no chat account, the sender id is used as a string; for example, sender
					// 1024 gives the key "1024".
					if(queryByValue==null){
						queryByValue = entity.getXwsender()+"";
					}
					// A one-to-one message is stored only when the contact exists.
					if(ContactDALEx.get().queryByUsernumber(queryByValue)!=null){
						isExsit = true;
					}
				}else{
					queryByFiled = GROUPID;
					queryByValue = entity.getXwgroupid();
					// A group key is accepted if either a chat group or a business with that id
					// exists.
					if(ChatGroupDALEx.get().queryById(queryByValue)!=null || BusinessDALEx.get().isExist(queryByValue)){
						isExsit = true;
					}
				}
				if(isExsit){
					ContentValues contentValues = tranform2Values(entity,queryByValue);
					String sql = "select "+SENDTIME+" from  "+TABLE_NAME+" where  "+queryByFiled+"=?  " ;
					Cursor cursor = db.find(sql,new String[]{queryByValue});
					if(null != cursor && cursor.moveToNext())
					{
						db.update(TABLE_NAME,contentValues," "+queryByFiled+"=?",new String[]{queryByValue});
					} else {
						db.save(TABLE_NAME, contentValues);
					}
					// The cursor is closed here only on the normal path.
					if (null != cursor && !cursor.isClosed()) {
						cursor.close();
					}
				}
				
				return true;
			}
		});
	}
	
	/**
	 * Like savePushMessage, but an existing row is replaced only when the new message's send time
	 * compares as later.
	 */
	public void save(ChatMessageDALEx entity) {
		EtionDB db = null;
		Cursor cursor = null;
		try {
			// 保存数据
			db = RecentlyMessageDALEx.getDB();
			db.getConnection().beginTransaction();
			// 检查(查)数据是否已经存在
			boolean isExsit = false;
			String queryByFiled = null;
			String queryByValue = null;
			if(TextUtils.isEmpty(entity.getXwgroupid())){
				queryByFiled = USERNUMBER;
				queryByValue = entity.getXwchateraccount();
				if(queryByValue==null){
					queryByValue = entity.getXwsender()+"";
					
				}
				if(ContactDALEx.get().queryByUsernumber(queryByValue)!=null){
					isExsit = true;
				}
			}else{
				queryByFiled = GROUPID;
				queryByValue = entity.getXwgroupid();
				if(ChatGroupDALEx.get().queryById(queryByValue)!=null || BusinessDALEx.get().isExist(queryByValue)){
					isExsit = true;
				}
			}
			if(isExsit){
				ContentValues contentValues = tranform2Values(entity,queryByValue);
				String sql = "select "+SENDTIME+" from  "+TABLE_NAME+" where  "+queryByFiled+"=?  " ;
				cursor = db.find(sql,new String[]{queryByValue});
				if(null != cursor && cursor.moveToNext())
				{
					String lasttime = cursor.getString(cursor.getColumnIndex(SENDTIME));
					/**比较时间，如果新的消息时间更晚才进行更新操作*/
					if(CommonUtil.compare_date(entity.getXwsendtime(), lasttime)==1){
						db.update(TABLE_NAME,contentValues," "+queryByFiled+"=?",new String[]{queryByValue});
					}
				} else {
					// 保存数据
					db.save(TABLE_NAME, contentValues);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
			if(null!=db){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	
	/**
	 * Returns an empty list when the table is missing or a query fails; rows read before a failure
	 * are still returned.
	 */
	public List<RecentlyMessageDALEx> queryRecentlyMessage(){
		List<RecentlyMessageDALEx> list = new ArrayList<RecentlyMessageDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = RecentlyMessageDALEx.getDB();
			if(db.isTableExits(TABLE_NAME)){
				// SQLite's datetime() parses SENDTIME; a value it cannot parse yields NULL, which
				// sorts last under DESC.
				String sql = "select * from  " + TABLE_NAME + " ORDER BY datetime("+SENDTIME+") desc ";
				cursor = db.find(sql, new String[]{});
				while (null != cursor && cursor.moveToNext()) {
					RecentlyMessageDALEx temp = new RecentlyMessageDALEx();
					setPropertyByCursor(temp, cursor);
					boolean isExsit = false;
					if(temp.getGroupid()!=null&&!temp.getGroupid().equals("")){
						if(ChatGroupDALEx.get().queryById(temp.getGroupid())!=null || BusinessDALEx.get().isExist(temp.getGroupid())){
							isExsit = true;
						}
					}else{
						if(ContactDALEx.get().queryByUsernumber(temp.getUsernumber())!=null){
							isExsit = true;
						}
					}
					// Looks up the original chat message so its send status can mark the entry.
					ChatMessageDALEx msg = ChatMessageDALEx.get().queryMessageById(temp.getMessageid());
					// A message with send status 3 gets "!" prepended to its content in the
					// returned object only; the stored row is not changed.
					if(null != msg && msg.getMessageSendStatus() ==3)
					{
						temp.setMessagecontent("!"+temp.getMessagecontent());
					}
					// Rows whose contact, group or business is gone are skipped but stay in the
					// table.
					if(isExsit){
						list.add(temp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Does nothing when the table does not exist; errors are printed and swallowed.
	 */
	public void deleteByGroupid(String groupid) {
		try {
			EtionDB db = RecentlyMessageDALEx.getDB();
			if (db.isTableExits(TABLE_NAME)) {
				db.delete(TABLE_NAME, GROUPID+"=?", new String[] { groupid });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the one-to-one conversation rows for this account; a missing table is a no-op.
	 */
	public void deleteByContactAccount(String eAccount) {
		try {
			EtionDB db = RecentlyMessageDALEx.getDB();
			if (db.isTableExits(TABLE_NAME)) {
				db.delete(TABLE_NAME, USERNUMBER+"=?", new String[] { eAccount });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getUsernumber() {
		return usernumber;
	}

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getMessagecontent() {
		return messagecontent;
	}

	public void setMessagecontent(String messagecontent) {
		this.messagecontent = messagecontent;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String string) {
		this.sendtime = string;
	}
}
