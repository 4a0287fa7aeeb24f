package net.quarora.crm.data.dalex;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.service.ChatMessageService;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.sendqueue.ISendQueueModel;
import net.quarora.crm.task.ChatMessageTask;
import net.quarora.crm.task.FileUploadMesssageTask;
import net.quarora.crm.util.CommonUtil;

/**
 * Persists chat messages in one SQLite table keyed by the generated id column; XWMESSAGEID is the
 * business key used for lookups and upserts.
 */
@SuppressLint("DefaultLocale")
public class ChatMessageDALEx extends SqliteBaseDALEx implements ISendQueueModel {

	private static final long serialVersionUID = 1L;
	protected String xwmessageid;
	protected int xwsender;
	protected String xwsendername;
	protected String xwcontent;
	protected int xwcontenttype;
	protected int xwmessageformattype;
	protected int xwmessagetype;
	protected String xwsendtime;
	protected String xwgroupid;
	protected int messageSendStatus = 0;
	protected String fileid;
	private String xwchateraccount;
	
	public Map<String,String> filedsMap = new HashMap<String, String>();	
	
	public void setMessageExtendFileds(Map<String,String> fileds){
		this.filedsMap.clear();
		this.filedsMap.putAll(fileds);
	}

	protected void setMessageExtendValues(ChatMessageDALEx dalex,Map<String, Object> valuesMap) {
		
	}

    protected static final String XWMESSAGEID="XWMESSAGEID";
    protected static final String XWMESSAGETYPE="XWMESSAGETYPE";
    protected static final String XWMESSAGEFORMATTYPE="XWMESSAGEFORMATTYPE";
    protected static final String XWCONTENT="XWCONTENT";
    protected static final String XWCONTENTTYPE="XWCONTENTTYPE";
    protected static final String XWSENDER="XWSENDER";
    protected static final String XWSENDERNAME="XWSENDERNAME";
    protected static final String XWSENDTIME="XWSENDTIME";
    protected static final String XWGROUPID="XWGROUPID";
    protected static final String XWCHATERACCOOUNT="XWCHATERACCOOUNT";
    protected static final String FILEID="FILEID";
    protected static final String MESSAGESENDSTATUS="MESSAGESENDSTATUS";
    
    /**
     * Skips all work if the table already exists; a later change to the column list will not reach
     * existing installs.
     */
    @Override
  	public void createTable(EtionDB db){
       if(db.isTableExits(TABLE_NAME)){
    	    return;
       }
      	// Extension columns are reset to none before building the statement; any that are added
      	// are placed between the id column and the fixed columns.
      	setMessageExtendFileds(new HashMap<String, String>());
  		StringBuilder sb = new StringBuilder();
  		sb.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME);
  		sb.append(" (id integer primary key autoincrement, ");
  		if (filedsMap.size() != 0) {
  			Iterator<String> iter = this.filedsMap.keySet().iterator();
  			while (iter.hasNext()) {
  				String filed = iter.next();
  				String type = this.filedsMap.get(filed);
  				sb.append(filed + " " + type + ",");
  			}

  		}
  		sb.append(XWMESSAGEID+" VARCHAR,"+
                  XWMESSAGETYPE+" INT,"+
                  XWMESSAGEFORMATTYPE+" INT,"+
                  XWCONTENT+" VARCHAR,"+
                  XWCONTENTTYPE+" INT,"+
                  XWSENDER+" INT,"+
                  XWSENDERNAME+" VARCHAR,"+
                  XWSENDTIME+" VARCHAR,"+
                  XWGROUPID+" VARCHAR,"+
                  XWCHATERACCOOUNT+" VARCHAR,"+
                  FILEID+" VARCHAR,"+
                  MESSAGESENDSTATUS+" INT");
  		sb.append(" )");
  		db.creatTable(sb.toString(),TABLE_NAME);
  	}
	
	public static String ChatType_Group="ChatType_Group";
	public static String ChatType_SingleChat="ChatType_SingleChat";
	public static String ChatType_BusinessChat="ChatType_BusinessChat";	
	public static final int Status_Pending=0;
	public static final int Status_Sending=1;
	public static final int Status_Success=2;
	public static final int Status_Failed=3;
	
	public static final int ContentType_Text=1;
	public static final int ContentType_Pic=2;
	public static final int ContentType_Voice=3;
	public static final int ContentType_Location=4;
	public static final int ContentType_File=5;
	public static final int ContentType_System=6;
	public static final int MessageFormatType_Message=0;
	
	public static final int MessageType_Department=1;
	public static final int MessageType_Group=2;
	public static final int MessageType_Business=3;
	public static final int MessageType_Private=4;
	
	public static ChatMessageDALEx get() {
		EtionDB db = getDB();
		ChatMessageDALEx dalex = new ChatMessageDALEx();
		try {
			dalex.createTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dalex;
	}

	public String getXwmessageid() {
		return xwmessageid;
	}
	public void setXwmessageid(String xwmessageid) {
		this.xwmessageid = xwmessageid;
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
	public String getXwcontent() {
		return xwcontent;
	}
	public void setXwcontent(String xwcontent) {
		this.xwcontent = xwcontent;
	}
	
	public int getXwcontenttype() {
		return xwcontenttype;
	}
	public void setXwcontenttype(int xwcontenttype) {
		this.xwcontenttype = xwcontenttype;
	}
	
	public int getXwmessageformattype() {
		return xwmessageformattype;
	}
	public void setXwmessageformattype(int xwmessageformattype) {
		this.xwmessageformattype = xwmessageformattype;
	}

	public int getXwmessagetype() {
		return xwmessagetype;
	}
	public void setXwmessagetype(int xwmessagetype) {
		this.xwmessagetype = xwmessagetype;
	}
	
	public String getXwsendtime() {
		return xwsendtime;
	}
	public void setXwsendtime(String xwsendtime) {
		this.xwsendtime = xwsendtime;
	}
	
	public String getXwgroupid() {
		return xwgroupid;
	}

    public void setXwgroupid(String xwgroupid) {
		this.xwgroupid = xwgroupid;
	}
    
    public int getMessageSendStatus() {
		return messageSendStatus;
	}
	public void setMessageSendStatus(int messageSendStatus) {
		this.messageSendStatus = messageSendStatus;
	}

	public String getXwchateraccount() {
		return xwchateraccount;
	}

	public void setXwchateraccount(String xwchateraccount) {
		this.xwchateraccount = xwchateraccount;
	}
	/**
	 * Builds the row for insert or update. A null or empty group id makes the message private: the
	 * type is forced to MessageType_Private on both the values and the passed message.
	 */
	public ContentValues tranform2ContentValues(ChatMessageDALEx message){
		ContentValues values=new ContentValues();
		values.put(XWMESSAGEID, message.getXwmessageid());		
		values.put(XWMESSAGETYPE, message.getXwmessagetype());
		values.put(XWMESSAGEFORMATTYPE, message.getXwmessageformattype());
		values.put(XWCONTENT, message.getXwcontent());
		values.put(XWCONTENTTYPE, message.getXwcontenttype());
		values.put(XWSENDER, message.getXwsender());
		values.put(XWSENDERNAME, message.getXwsendername());
		values.put(XWSENDTIME, message.getXwsendtime());
		values.put(MESSAGESENDSTATUS, message.getMessageSendStatus());
		// Group messages carry no XWCHATERACCOOUNT value here, so they never match a single-chat
		// query.
		if(message.getXwgroupid()!=null&&!message.getXwgroupid().equals("")){
			values.put(XWGROUPID, message.getXwgroupid());
		}else{
			// without a group the message is a private chat
			values.put(XWMESSAGETYPE, MessageType_Private);
			message.setXwmessagetype(MessageType_Private);
			// With no explicit chat partner the sender id is used, so an incoming private message
			// is filed under the account that sent it.
			String chaterAccount=message.getXwchateraccount();
			if(chaterAccount==null){
				values.put(XWCHATERACCOOUNT, ""+message.getXwsender());
			}else{
				values.put(XWCHATERACCOOUNT, chaterAccount);
			}
		}	
		values.put(FILEID, message.getFileid());
		return values;	
	}	
	/**
	 * Copies one cursor row into the given message; returns false if reading any column throws,
	 * leaving the message partly filled.
	 */
	public boolean setPropertyByCursor(ChatMessageDALEx message,Cursor cursor){
		boolean result=true;
		try{
			if(cursor!=null&&!cursor.isClosed()){
				String messageid=cursor.getString(cursor.getColumnIndex(XWMESSAGEID));
				message.setXwmessageid(messageid);				
				message.setXwmessagetype(cursor.getInt(cursor.getColumnIndex(XWMESSAGETYPE)));
				message.setXwmessageformattype(cursor.getInt(cursor.getColumnIndex(XWMESSAGEFORMATTYPE)));	
				message.setXwgroupid(cursor.getString(cursor.getColumnIndex(XWGROUPID)));
				message.setXwchateraccount(cursor.getString(cursor.getColumnIndex(XWCHATERACCOOUNT)));		
				message.setXwcontent(cursor.getString(cursor.getColumnIndex(XWCONTENT)));
				message.setXwcontenttype(cursor.getInt(cursor.getColumnIndex(XWCONTENTTYPE)));
				message.setXwsender(cursor.getInt(cursor.getColumnIndex(XWSENDER)));
				message.setXwsendername(cursor.getString(cursor.getColumnIndex(XWSENDERNAME)));
				message.setXwsendtime(cursor.getString(cursor.getColumnIndex(XWSENDTIME)));
				message.setMessageSendStatus(cursor.getInt(cursor.getColumnIndex(MESSAGESENDSTATUS)));
				message.setFileid(cursor.getString(cursor.getColumnIndex(FILEID)));
				// Only extension columns declared as VARCHAR are read back; other types are
				// ignored, and the hook is called only when at least one was read.
				if (filedsMap.size() != 0) {
					Map<String, Object> valuesMap = new HashMap<String, Object>();
					Iterator<String> iter = this.filedsMap.keySet().iterator();
					while (iter.hasNext()) {
						String filed = iter.next();						
						if (filedsMap.get(filed).equals("VARCHAR")) {
							String value = cursor.getString(cursor.getColumnIndex(filed));
							valuesMap.put(filed, value);
						}
					}	
					if(valuesMap.size()!=0){
						setMessageExtendValues(message, valuesMap);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			result=false;
		}
		return result;
	}	
	public void save(ChatMessageDALEx message) {
		EtionDB db = null;
        try {
            db = getDB();
            db.getConnection().beginTransaction();
            Cursor cursor = null;
            try {
				ContentValues values = tranform2ContentValues(message);
                StringBuilder builder = new StringBuilder();
                builder.append("select * from  ");
                builder.append(TABLE_NAME);
                builder.append(" where  XWMESSAGEID=?  ");

                cursor = db.find(builder.toString(), new String[] { message.getXwmessageid() });

                // On an existing row the stored FILEID and XWCHATERACCOOUNT win over the incoming
                // values, so a resend or server echo cannot wipe the local file link or chat
                // partner.
                if (cursor != null && cursor.moveToNext()) {
                    String fileid = cursor.getString(cursor.getColumnIndex(FILEID));
                    values.put(FILEID, fileid);
                    String chaterAccount = cursor.getString(cursor.getColumnIndex(XWCHATERACCOOUNT));
                    values.put(XWCHATERACCOOUNT, chaterAccount);
					db.update(TABLE_NAME, values, XWMESSAGEID+"=?", new String[] { message.getXwmessageid() });
                } else {
                    // A voice read-status row is created only when the message is new and came
                    // from someone else, so replays of an already stored message do not reset it
                    // to unread.
                    db.save(TABLE_NAME, values);
                    boolean senderIsMe = CrmAppContext.getInstance().getLastAccount().equals(message.getXwsender() + "");
                    boolean voice = message.getXwcontenttype() == ChatMessageDALEx.ContentType_Voice;
                    if(!senderIsMe && voice){
                        VoiceReadStatusDALEx readStatusDALEx = new VoiceReadStatusDALEx();
                        readStatusDALEx.setMsgid(message.getXwmessageid());
                        readStatusDALEx.setStatus(0);
                        readStatusDALEx.saveOrUpdate();
                    }
                }
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The transaction is always marked successful here, so whatever was written before an
			// exception is still committed; errors are only printed, never rethrown.
			if(db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
		}
	}
	/**
	 * Batch upsert in a single transaction; every item is forced to Status_Success first, and the
	 * items themselves also get the stored fileid and chater account copied back.
	 */
	public void save(ChatMessageDALEx[] items) {
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			for (ChatMessageDALEx message : items) {
				message.setMessageSendStatus(Status_Success);
				ContentValues values = tranform2ContentValues(message);
				Cursor cursor = null;
				StringBuilder builder = null;
				try {
					builder = new StringBuilder();
					builder.append("select * from  ");
					builder.append(TABLE_NAME);
					builder.append(" where  XWMESSAGEID=? ");
					
					cursor = db.find(builder.toString(), new String[] { message.getXwmessageid()});
					if (cursor != null && cursor.moveToNext()) {
						String fileid = cursor.getString(cursor.getColumnIndex(FILEID));
						message.setFileid(fileid);
						values.put(FILEID, fileid);
						String chaterAccount = cursor.getString(cursor.getColumnIndex(XWCHATERACCOOUNT));
						message.setXwchateraccount(chaterAccount);
						values.put(XWCHATERACCOOUNT, chaterAccount);
						db.update(TABLE_NAME, values, XWMESSAGEID+"=?", new String[] { message.getXwmessageid() });
					} else {
						db.save(TABLE_NAME, values);
						boolean senderIsMe = CrmAppContext.getInstance().getLastAccount().equals(message.getXwsender() + "");
						boolean voice = message.getXwcontenttype() == ChatMessageDALEx.ContentType_Voice;
						if(!senderIsMe && voice){
							VoiceReadStatusDALEx readStatusDALEx = new VoiceReadStatusDALEx();
							readStatusDALEx.setMsgid(message.getXwmessageid());
							readStatusDALEx.setStatus(0);
							readStatusDALEx.saveOrUpdate();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
			// As in the single save, the batch commits even if an item failed.
			if(db != null) {
                db.getConnection().setTransactionSuccessful();
                db.getConnection().endTransaction();
            }
		}
	}
	
	public void saveBusinessUnread(ChatMessageDALEx message){
		String businessid=message.getXwgroupid();
		ChatUnreadDALEx.get().increaseUnread(businessid);
	}
	public void saveGroupUnread(ChatMessageDALEx message){
		String id=message.getXwgroupid();
		ChatUnreadDALEx.get().increaseUnread(id);
	}
	/**
	 * Private unread counts are keyed by the sender id, matching the chater account fallback used
	 * when saving.
	 */
	public void savePrivateUnread(ChatMessageDALEx message){
		String id=""+message.getXwsender();
		ChatUnreadDALEx.get().increaseUnread(id);
	}
	
	
	/**
	 * Returns at most limit of the newest messages of one chat, oldest first. The inner query
	 * takes the newest rows in descending order and the outer one flips them, e.g. 120 rows and
	 * limit 50 give rows 71 to 120 in ascending time.
	 */
	public List<ChatMessageDALEx> queryLast50(String chatType,String chaterid,int limit){
		List<ChatMessageDALEx> list=new ArrayList<ChatMessageDALEx>();
		Cursor cursor=null;
		try{
			   EtionDB db=getDB();
			   if(!db.isTableExits(TABLE_NAME)){
				   return list;
			   }
			   // An unrecognised chat type leaves the key empty, so the statement fails and the
			   // caught exception yields an empty list.
			   String key="";
			   String value="";
			   if(chatType.equals(ChatType_SingleChat)){
		           key="XWCHATERACCOOUNT";
		           value=chaterid;
			   }else if(chatType.equals(ChatType_Group)){
		           key="XWGROUPID";
		           value=chaterid;
			   }else if(chatType.equals(ChatType_BusinessChat)){
		           key="XWGROUPID";
		           value=chaterid;
			   }
               StringBuilder builder = new StringBuilder();
               builder.append("select * from  ");
               builder.append(TABLE_NAME);
               builder.append(" where "+key+" =? ");
                builder.append(" ");
               // Ordering goes through datetime(), so XWSENDTIME must hold a format SQLite can
               // parse; unparsable values sort as NULL.
               builder.append(" ORDER BY datetime(XWSENDTIME) desc ");
               builder.append(" limit " + limit);
               
               // newest messages, returned in ascending time order
               String select = "select * from (" + builder.toString() + ") order by datetime(XWSENDTIME) asc";
               cursor=db.find(select, new String[]{value});
               while(cursor!=null&&cursor.moveToNext()){
            	   	ChatMessageDALEx message=new ChatMessageDALEx();
            	   	setPropertyByCursor(message, cursor);
        			if (!TextUtils.isEmpty(message.getFileid())) {
        				FileDALEx fileDALEx = FileDALEx.get().queryById(message.getFileid());
        				message.setFileDALEx(fileDALEx);
        			}
            	   	list.add(message);
			   }
               
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return list;
	}
	

	/**
	 * Paging step for older history: same as the latest query, but only messages strictly earlier
	 * than time, so the message at exactly time is not repeated.
	 */
	public List<ChatMessageDALEx> queryMessages(String time,String chatType,String chaterid,int limit){
		List<ChatMessageDALEx> list=new ArrayList<ChatMessageDALEx>();
		Cursor cursor=null;
		try{
			   EtionDB db=getDB();
			   if(!db.isTableExits(TABLE_NAME)){
				   return list;
			   }
			   String key="";
			   String value="";
			   if(chatType.equals(ChatType_SingleChat)){
		           key="XWCHATERACCOOUNT";
		           value=chaterid;
			   }else if(chatType.equals(ChatType_Group)){
		           key="XWGROUPID";
		           value=chaterid;
			   }else if(chatType.equals(ChatType_BusinessChat)){
		           key="XWGROUPID";
		           value=chaterid;
			   }
               StringBuilder builder = new StringBuilder();
               builder.append("select * from  ");
               builder.append(TABLE_NAME);
               builder.append(" where "+key+" =? ");
               builder.append(" and "+" datetime(XWSENDTIME) < datetime(?) ");
               builder.append(" ");
               builder.append(" ORDER BY datetime(XWSENDTIME) desc ");
               builder.append(" limit " + limit);
               
               String select = "select * from (" + builder.toString() + ") order by datetime(XWSENDTIME) asc";
               cursor=db.find(select, new String[]{value,time});
               while(cursor!=null&&cursor.moveToNext()){
            	   	ChatMessageDALEx message=new ChatMessageDALEx();
            	   	setPropertyByCursor(message, cursor);
        			if (!TextUtils.isEmpty(message.getFileid())) {
        				FileDALEx fileDALEx = FileDALEx.get().queryById(message.getFileid());
        				message.setFileDALEx(fileDALEx);
        			}
            	   	list.add(message);
			   }
               
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * Returns the first row with this message id with its file attached, or null when the table or
	 * row is missing.
	 */
	public ChatMessageDALEx queryMessageById(String msg_key) {
		Cursor cursor=null;
		ChatMessageDALEx message = null;
		try {
			EtionDB db = getDB();
			if (!db.isTableExits(TABLE_NAME)) {
				return message;
			}
			StringBuilder builder = new StringBuilder();
			builder.append("select * from ");
			builder.append(TABLE_NAME);
			builder.append("  where "+XWMESSAGEID+"=? ");
			cursor = db.find(builder.toString(), new String[] { msg_key });
			while (cursor != null && cursor.moveToNext()) {
				message = new ChatMessageDALEx();
				setPropertyByCursor(message, cursor);
				if (!TextUtils.isEmpty(message.getFileid())) {
					FileDALEx fileDALEx = FileDALEx.get().queryById(message.getFileid());
					message.setFileDALEx(fileDALEx);
				}
				return message;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return message;
	}
		
	/**
	 * Splits the stored content by type. Voice is "seconds;url", e.g. "12;u" gives Second "12" and
	 * URL "u". Location is "longitude;latitude;street".
	 */
	public Map<String,Object> paresContent(ChatMessageDALEx dalex){
		Map<String,Object> result=new HashMap<String, Object>();
		String content=dalex.getXwcontent();		
		switch (dalex.getXwcontenttype()) {
		case 1:
			 result.put("content", content);
			break;
		case 2:
			result.put("URL", content);
			break;
		case 3:
			// Content with more parts than the cases handle leaves the values null rather than
			// empty; a null content throws here.
			String[] arrayVoice=content.split(";");		
			String second=null;
			String voiceurl=null;
			switch (arrayVoice.length){
				case 0:
					second="";
					voiceurl="";
					break;
				case 1:
					second=arrayVoice[0];
					voiceurl="";
					break;
				case 2:
					second=arrayVoice[0];
					voiceurl=arrayVoice[1];
					break;
			}
			result.put("Second", second);
			result.put("URL", voiceurl);
			break;
			
		case 4:
			String[] arrayLocation=content.split(";");		
			String longitude=null;
			String latitude=null;
			String street=null;
			switch (arrayLocation.length){
				case 0:
					longitude="";
					latitude="";
					street="";
					break;
				case 1:
					longitude=arrayLocation[0];					
					latitude="";
					street="";
					break;
				case 2:
					longitude=arrayLocation[0];					
					latitude=arrayLocation[1];
					street="";
					break;
				case 3:
					longitude=arrayLocation[0];					
					latitude=arrayLocation[1];
					street=arrayLocation[2];
					break;
		   }	
			result.put(ContentFiled_Longitude, longitude);
			result.put(ContentFiled_latitude, latitude);
			result.put(ContentFiled_street, street);
			break;

		default:
			break;
		}
		return result;
	}
	public static final String ContentFiled_url="URL";
	public static final String ContentFiled_second="Second";
	public static final String ContentFiled_url_s="URL_s";
	public static final String ContentFiled_Longitude="Longitude";
	public static final String ContentFiled_latitude="Latitude";
	public static final String ContentFiled_street="Street";
	public String getFileid() {
		return fileid;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	
	//消息的重新发送
	public void reSentMessage(Context context,final ChatMessageDALEx dalex){
		if(dalex.messageSendStatus==ChatMessageDALEx.Status_Failed){
			dalex.setMessageSendStatus(ChatMessageDALEx.Status_Sending);
			ChatMessageDALEx.get().save(dalex);
			// Text goes through the message task; pictures and voice are re-uploaded from their
			// file record. Other content types are saved as Sending but not dispatched.
			switch (dalex.getXwcontenttype()) {
			case ChatMessageDALEx.ContentType_Text:
				ChatMessageTask sendTask = new ChatMessageTask(context, "TASK_SendMessage");
				sendTask.startTask(context, new Object[]{ dalex });
				break;
			case ChatMessageDALEx.ContentType_Pic:
				if(getFileid()!=null){
					FileDALEx fileDalex = FileDALEx.get().queryById(getFileid());
                    FileUploadMesssageTask uploadfmpTask = new FileUploadMesssageTask(context, true);
                    uploadfmpTask.startTask(context, new Object[]{fileDalex.getFileid(), dalex.getXwmessageid()});
				}
				break;
			case ChatMessageDALEx.ContentType_Voice:
				if(getFileid()!=null){
					FileDALEx fileDalex = FileDALEx.get().queryById(getFileid());
					FileUploadMesssageTask uploadfmvTask = new FileUploadMesssageTask(context, true);
                    uploadfmvTask.startTask(context, new Object[]{fileDalex.getFileid(), dalex.getXwmessageid()});
				}
				break;
			}
		}
	}
	
	//获取RemoteNotification的显示内容
	public String getMessageNotificationContent(ChatMessageDALEx dalex){
		String content=null;
		String lastAccount=CrmAppContext.getInstance().getLastAccount();
		if (dalex.getXwmessageformattype() >= 100) {
			content=ChatMessageDALEx.get().dealSystemMessage(dalex);
		} else if(String.valueOf(dalex.getXwsender()).equals(lastAccount)||dalex.getXwgroupid()==null||dalex.getXwgroupid().equals("")){
			switch (dalex.getXwcontenttype()) {
			case ContentType_Text:
				content=dalex.getXwcontent();	
				break;
			case ContentType_Pic:
				content="[图片]";
				break;
			case ContentType_Voice:
				content="[语音]";
				break;
			case ContentType_Location:
				content="[位置]";
				break;
			case ContentType_File:
				content="[文件]";
				break;
			}
		}else{
			switch (dalex.getXwcontenttype()) {
			case ContentType_Text:				
				content=dalex.getXwsendername()+":"+dalex.getXwcontent();	
				break;
			case ContentType_Pic:
				content=dalex.getXwsendername()+":"+"[图片]";
				break;
			case ContentType_Voice:
				content=dalex.getXwsendername()+":"+"[语音]";
				break;
			case ContentType_Location:
				content=dalex.getXwsendername()+":"+"[位置]";
				break;
			case ContentType_File:
				content=dalex.getXwsendername()+":"+"[文件]";
				break;
			}
		}
		return content;
	}

	//消息匹配system的处理
	public String dealSystemMessage(ChatMessageDALEx dalex){
		String lastAccount=CrmAppContext.getInstance().getLastAccount();
		String result="";
		String content=dalex.getXwcontent();
		try{
			String[] contentMsg=content.split(":");
			// Messages sent by the current account are worded in second person from the sender's
			// side; others are checked for whether the current user is the target.
			if((dalex.getXwsender()+"").equals(lastAccount)){
				switch (dalex.getXwmessageformattype()) {
				case 100:
					String[] mArray=contentMsg[1].split(",");
					String ms="";
					for (int i = 0; i < mArray.length && i<3; i++) {
						String contactName=mArray[i];
						ms=ms+contactName+",";
					}
					if(mArray.length!=0&&ms.length()!=0){
						ms=ms.substring(0, ms.length()-1);
					}
					if(mArray.length>3){
						ms=ms+"等";
					}
					result="你邀请"+ms+"加入了群聊";					
					break;
				case 101:
					result="你将"+contentMsg[1]+"移出了群聊";
					break;
					
				case 102:
					result=content+"已退出群聊";
					break;
				case 103:
					result="你修改群名为\""+contentMsg[1]+"\"";
					break;
				case 104:
					result=content+"已退出群聊";
					break;
				case 105:
					result=contentMsg[0]+"邀请"+contentMsg[1]+"加入了群聊";
					break;
				default:
					result=content;
					break;
				}
			}else{
				switch (dalex.getXwmessageformattype()) {
				case 100:
					ContactDALEx mContactMe =ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
					if(mContactMe==null){
						result=contentMsg[0]+"邀请"+contentMsg[1]+"加入了群聊";
					}else{
						String[] mArray=contentMsg[1].split(",");
						String mThree="";
						boolean isContainMe=false;
						// Every name is checked for the current user, not only the first three
						// shown, so being fifth in the list still yields the "邀请你" wording.
						for (int i = 0; i < mArray.length; i++) {
					         if(i<3){
					        	 String contactName=mArray[i];
							     mThree=mThree+contactName+",";
							     if(mContactMe.getUsername().equals(contactName)){
							        isContainMe=true;
							     }												    
					         }else{
					        	 if(mContactMe.getUsername().equals(mArray[i])){
								    isContainMe=true;
								 }	
					         }
						}
						if(mArray.length!=0&&mThree.length()!=0){
							mThree=mThree.substring(0, mThree.length()-1);
						}
						if(mArray.length>3){
							mThree=mThree+"等";
						}
						if(isContainMe){
							result=contentMsg[0]+"邀请你加入了群聊";
						}else{
							result=contentMsg[0]+"邀请"+mThree+"加入了群聊";
						}
					}
					
					break;
				case 101:
					ContactDALEx me=ContactDALEx.get().queryByUsernumber(lastAccount);
					
					   if(me==null){
						   result=contentMsg[1]+"已退出群聊";
						 
					   }else if(me.getUsername()!=null&&me.getUsername().equals(contentMsg[1])){
						   result="你被"+contentMsg[0]+"移除群聊";
						  
					   }else{
						   result=contentMsg[1]+"已退出群聊";
						   
					   }
					   break;
				case 102:
					result=content+"已退出群聊";
					break;
				case 103:
					result=contentMsg[0]+"修改了群名为\""+contentMsg[1]+"\"";
					break;
				case 104:
					result=contentMsg[0]+"已退出群聊";
					break;
				case 105:
					ContactDALEx myAccount=ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
					if(myAccount==null){
						result=contentMsg[0]+"邀请"+contentMsg[1]+"加入了群聊";
					}else{	

						   if(contentMsg[1].equals(myAccount.getUsername())){
				    		   result=contentMsg[0]+"邀请你加入了群聊";
				    	   }else{
				    		   result=contentMsg[0]+"邀请"+contentMsg[1]+"加入了群聊";
				    	   }
					   
					}
				    break;
				default:
					result=content;
					break;
				}
			}
		}catch (Exception e) {
			result=content;
			e.printStackTrace();
		}
		return result;
	}	

	public void deleteByGroupid(String groupid){
		try {
			EtionDB db=getDB();
			if(!db.isTableExits(TABLE_NAME)){
				return;
			}
			db.delete(TABLE_NAME, "XWGROUPID=?", new String[]{groupid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteByContactAccount(String eAccount){
		try {
			EtionDB db=getDB();
			if(!db.isTableExits(TABLE_NAME)){
				return;
			}
			db.delete(TABLE_NAME, "XWCHATERACCOOUNT=?", new String[]{eAccount});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns every message still marked Sending into Failed, so sends cut off earlier can be
	 * offered for resend.
	 */
	public void setSendingMessageFailed(){
		try {
			EtionDB db = getDB();
			if(!db.isTableExits(TABLE_NAME)){
	           return;
	        }
			ContentValues values=new ContentValues();
			values.put(MESSAGESENDSTATUS, Status_Failed);
			db.update(TABLE_NAME, values, MESSAGESENDSTATUS+"=?", new String[]{Status_Sending+""});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
    /**
     * Builds an unsaved outgoing message with a random UUID id. Returns null when the current
     * account has no contact record.
     */
    public ChatMessageDALEx createSendMessage(String content, int contentType,String fileid,int messageType,String chaterid) {

		ChatMessageDALEx dalex=null;
		String messageid = UUID.randomUUID().toString();
		try {
			dalex = new ChatMessageDALEx();
			ContactDALEx me=ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
			if(me==null){
				return null;
			}
			// Private messages are keyed by partner account and group ones by group id; the other
			// field is cleared so transform picks the right branch.
			if(messageType==ChatMessageDALEx.MessageType_Private){
				dalex.setXwchateraccount(chaterid);
				dalex.setXwgroupid(null);
			}else{
				dalex.setXwchateraccount(null);
				dalex.setXwgroupid(chaterid);
			}
			dalex.setXwmessagetype(messageType);
			dalex.setMessageSendStatus(ChatMessageDALEx.Status_Sending);
			dalex.setXwcontent(content);
			dalex.setXwcontenttype(contentType);
			dalex.setXwsendtime(CommonUtil.getTime());
			// A non-numeric account makes this throw; the exception is printed and the partly
			// filled message is still returned.
			dalex.setXwsender(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
			dalex.setXwsendername(me.getUsername());
			dalex.setXwmessageformattype(ChatMessageDALEx.MessageFormatType_Message);
			dalex.setXwmessageid(messageid);
			dalex.setFileid(fileid);
		} catch (Exception e) {
            e.printStackTrace();
        }
		return dalex;
    }
    
    private FileDALEx fileDALEx;
    
	public FileDALEx getFileDALEx() {
		return fileDALEx;
	}

	public void setFileDALEx(FileDALEx fileDALEx) {
		this.fileDALEx = fileDALEx;
	}

	/**
	 * Existence check by business id only, independent of the table's primary key.
	 */
	public boolean isMessageExsit(String msg_key) {
		return super.isExist(XWMESSAGEID, msg_key);
	}

	/* ---------------- 发送队列：发不出去的消息 ---------------- */

	@Override
	public void saveSendQueue() {
		SendQueueDALEx queue = new SendQueueDALEx();
		queue.setQueueid(xwmessageid);
		queue.setPriority(queue.getIdMax("") + 1);
		queue.setSendtime(xwsendtime);
		queue.setModelClazz(ISendQueueModel.ModelClazz.ChatMessage.code);
		queue.setStatus(ISendQueueModel.Status.Waiting.code);
		SendQueueDALEx.get().save(queue);
	}

	/**
	 * A photo or voice clip goes up first (a photo's content is then its address); sent when the
	 * service answers "200".
	 */
	@Override
	public boolean sendMessage() {
		try {
			if (!TextUtils.isEmpty(fileid)) {
				if (!"200".equals(new FileService().uploadFile(fileid))) {
					return false;
				}
				if (xwcontenttype == ContentType_Pic) {
					xwcontent = FileDALEx.get().queryById(fileid).getUrl();
				}
			}
			return "200".equals(new ChatMessageService().sendMessage(this));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void resendMessage() {
		SendQueueDALEx.get().updateResendPrority(xwmessageid);
		changeStatus(ISendQueueModel.Status.Waiting);
	}

	@Override
	public void deleteMessage() {
		SendQueueDALEx.get().deleteById(xwmessageid);
	}

	@Override
	public void setPriority() {
	}

	@Override
	public ISendQueueModel.Status getStatus() {
		SendQueueDALEx queue = SendQueueDALEx.get().queryById(xwmessageid);
		return queue == null ? null : ISendQueueModel.Status.match(queue.getStatus());
	}

	@Override
	public void changeStatus(ISendQueueModel.Status status) {
		SendQueueDALEx.get().updateStatus(xwmessageid, status.code);
		if (status == ISendQueueModel.Status.Success) {
			SendQueueDALEx.get().updateSuccessTime(xwmessageid, CommonUtil.getTime());
		}
	}

	/** 聊天消息的内容（图片、语音等以其类型示之） */
	@Override
	public String getLabel() {
		return getMessageNotificationContent(this);
	}

	@Override
	public String getSendtime() {
		return xwsendtime;
	}
}
