package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

 /**
 * 消息处理状态
 */
public class MessageUndealDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	
	public static final String DEALSTATUS = "dealstatus";
	public static final String MSGID = "msgid";
	public static final int UNDEAL = 0;//未处理
	public static final int DEAL = 1;//已处理
	public static final int FAILED = 2; //加载失败
	
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int dealstatus;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR,primaryKey=true)
	private String msgid;
	
	public static MessageUndealDALEx get() {
		return SqliteDao.getDao(MessageUndealDALEx.class);
	}
	
	/**
	 * 更新status状态
	 */
	public void updateStatus(String msgid,int status){
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = new ContentValues();
			values.put(DEALSTATUS, status);
			db.update(TABLE_NAME, values, MSGID+"=?", new String[] { msgid });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}
	}
	
	public int countUndeal(){
		int num = 0;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = "select count(*) from "+TABLE_NAME+" A inner join "+MessageDALEx.get().getTableName()+" B on B.recordid = A.msgid where dealstatus <> "+FAILED;  
				cursor = db.find(sql, new String[0]);
				if (cursor != null && cursor.moveToNext()) {
					num = cursor.getInt(cursor.getColumnIndex("count(*)"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return num;
	}
	

	public int getDealstatus() {
		return dealstatus;
	}

	public void setDealstatus(int dealstatus) {
		this.dealstatus = dealstatus;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	
}
