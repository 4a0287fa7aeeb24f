/*
 * Stores business contacts in a SQLite table whose columns come from the annotated fields, and
 * reads them back. Each instance is both one row and, through get(), the access object that runs
 * the queries. Saves insert or update by contact id inside a transaction and also store the extra
 * name-value map through BCContactExfieldValueDALEx. List queries match a search term against
 * contact or customer name, order by pinyin, and return letter-initial contacts before those
 * grouped under "#". Two checks join the customer or business tables to decide whether a given
 * user account may edit a contact.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.DatabaseField.FieldType;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;
import net.quarora.crm.data.dalex.exfieldvalue.BCContactExfieldValueDALEx;
import net.quarora.crm.util.PinYin4j;

public class BizCustContactDALEx extends SqliteBaseDALEx{

	private static final long serialVersionUID = 1L;
	/**
	 * Column names, spelled exactly like the annotated fields, used as ContentValues keys and in
	 * the SQL strings below.
	 */
	public static final String 
	XWCONTACTID="xwcontactid",
	XWCONTACTNAME="xwcontactname",
	XWCONTACTTYPE="xwcontacttype",
	XWIMAGEPATH="xwimagepath",
	XWCUSTID="xwcustid",
	XWCUSTNAME = "xwcustname",
	XWOPPORID="xwopporid",
	XWADDRESS="xwaddress",
	XWMOBILE="xwmobile",
	XWTELEPHONE="xwtelephone",
	XWEMAIL="xwemail",
	XWSEX="xwsex",
	XWBIRTHDAY="xwbirthday",
	XWPOSITION="xwposition",
	XWINTEREST="xwinterest",
	XWNATURE="xwnature",
	XWDESC="xwdesc",
	XWCREATETIME="xwcreatetime",
	XWUPDATETIME="xwupdatetime",
	XWCREATEBY="xwcreateby",
	XWUPDATEBY="xwupdateby",
	XWPINYIN="xwpinyin";
	
	public static final String From_Customer = "From_Customer",
							   From_Business = "From_Business";

	/**
	 * Primary key; every update and existence check in this class matches rows on this value.
	 */
	@DatabaseField(Type = FieldType.VARCHAR,primaryKey=true)
	protected String xwcontactid;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwcontactname;
	@DatabaseField(Type = FieldType.INT)
	protected int xwcontacttype;
	@DatabaseField(Type = FieldType.INT)
	protected int xwsex;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwposition;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwimagepath;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwcustid;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwopporid;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwaddress;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwmobile;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwtelephone;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwemail;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwbirthday;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwinterest;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwnature;
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwdesc;
	/**
	 * Written upper-cased by tranform2Values; getXwpinyin reports "#" in place of null, which
	 * sends the contact to the trailing group in list queries.
	 */
	@DatabaseField(Type = FieldType.VARCHAR)
	protected String xwpinyin;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwcreatetime;
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwupdatetime;
	@DatabaseField(Type = FieldType.INT)
	private int xwcreateby;
	@DatabaseField(Type = FieldType.INT)
	private int xwupdateby;
	/**
	 * Left empty by callers, it is copied from the customer table on save when xwcustid is set, so
	 * name searches can match the customer name.
	 */
	@DatabaseField(Type = FieldType.VARCHAR)
	private String xwcustname;
	
	/**
	 * Extra field values outside the table; a null map makes the save methods leave stored extra
	 * values untouched, while queryById fills it and the list queries do not.
	 */
	private Map<String,String> expandfields;

	/**
	 * Sex codes: 1 and 2 as stored in xwsex.
	 */
	public enum Sex{
		
		/*1--男 2--女*/
		Male("男",1), Female("女",2);
		
		public String text;
		public int code;
		
		private Sex(String text,int code){
			this.text = text;
			this.code = code;
		}
		
		/**
		 * Returns the label for a code, or an empty string for any code without a constant, such
		 * as 0 for an unset field.
		 */
		public static String macth(int code){
			
			for(Sex sex : Sex.values()){
				if(sex.code == code)
					return sex.text;
			}
			
			return "";
		}
		
	}
	
	/*
	 * （多选，勾选）
	 * */
	public enum ContactType{
		/*决策者,购买者,技术把关者,使用者,其他*/
		Decision("决策者",1), Payer("购买者",2), Supporter("技术把关者",4), User("使用者",8), Other("其他",16);
		
		public String text;
		/**
		 * Codes are powers of two (1, 2, 4, 8, 16) so several roles can be combined into one
		 * xwcontacttype value.
		 */
		public int code;
		
		private ContactType(String text,int code){
			this.text = text;
			this.code = code;
		}
		
		/**
		 * Matches a single code only: 4 gives the Supporter label, but a combined value such as 3
		 * (1 + 2) matches no constant and returns an empty string.
		 */
		public static String macth(int code){
			
			for(ContactType sex : ContactType.values()){
				if(sex.code == code){
					return sex.text;
				}
			}
			
			return "";
		}
		
	}
	
	/**
	 * Shared access object from SqliteDao; query and save methods are called on it rather than on
	 * a fresh instance.
	 */
	public static BizCustContactDALEx get(){
		return SqliteDao.getDao(BizCustContactDALEx.class);
	}
	
	
	
	
	/**
	 * Builds the row from the annotated fields, then replaces pinyin with the upper-cased getter
	 * value, so null is stored as "#" and "zhang" as "ZHANG".
	 */
	@Override
	protected ContentValues tranform2Values() {
		ContentValues values = super.tranform2Values();
		values.put(BizCustContactDALEx.XWPINYIN, getXwpinyin() == null ? null : getXwpinyin().toUpperCase());
		// The lookup also sets this object's xwcustname, so later saves skip it; if no customer
		// row is found, the name stays empty.
		if(TextUtils.isEmpty(xwcustname) && !TextUtils.isEmpty(xwcustid)){
			CustomerDALEx main_customer = CustomerDALEx.get().queryById(xwcustid);
			if(main_customer != null){
				xwcustname = main_customer.getXwcustname();
				values.put(BizCustContactDALEx.XWCUSTNAME, xwcustname);
			}
		}
		return values;
	}




	/**
	 * Upsert of one contact: the row and its extra values share one transaction, and because
	 * success is marked only after both, an exception rolls both back; the exception is printed,
	 * not rethrown.
	 */
	public void save(BizCustContactDALEx bizcust) {
		Cursor cursor = null;
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues value = bizcust.tranform2Values();
			// Chooses update or insert by checking whether a row with this contact id already
			// exists.
			if (isExist(BizCustContactDALEx.XWCONTACTID, bizcust.getXwcontactid())) {
				db.update(TABLE_NAME, value, XWCONTACTID+"=?", new String[] { bizcust
								.getXwcontactid() });
			} else {
				db.save(TABLE_NAME, value);
			}
			if(bizcust.getExpandfields()!= null){
				BCContactExfieldValueDALEx.get().save(bizcust.getXwcontactid(), bizcust.getExpandfields());
			}
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if(db != null){
				db.getConnection().endTransaction();
			}
		}

	}
	
	
	
	/**
	 * Returns null when the table does not exist, no row matches, or the read throws; a found
	 * contact also gets its extra field map loaded.
	 */
	public BizCustContactDALEx queryById(String contactid) {
		BizCustContactDALEx _dalex = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if(db.isTableExits(TABLE_NAME)){
				cursor = db.find("select * from "
						+ TABLE_NAME + "  where xwcontactid=? ",  new String[]{ contactid});
				if (cursor != null && cursor.moveToNext()) {
					_dalex = new BizCustContactDALEx();
					_dalex.setAnnotationField(cursor);
					_dalex.setExpandfields(BCContactExfieldValueDALEx.get().queryByEntityid(contactid));
				} 
				
			}
				
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return _dalex;
	}
	
	
	
	
	/**
	 * Lists every contact whose contact name or customer name contains the condition, ordered by
	 * pinyin, with the "#" group moved after all others while each group keeps the SQL order.
	 */
	public List<BizCustContactDALEx> queryAll(String condition){
		List<BizCustContactDALEx> contacts = new ArrayList<BizCustContactDALEx>();
		List<BizCustContactDALEx> _listA = new ArrayList<BizCustContactDALEx>();
		List<BizCustContactDALEx> _listB = new ArrayList<BizCustContactDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if(db.isTableExits(TABLE_NAME)){
				// An empty condition gives "%%", which matches any non-null name; a null condition
				// becomes the literal text "%null%" through string concatenation.
				String like = "%" + condition + "%";
				cursor = db.find("select * from "+TABLE_NAME
						+ " where ("+ BizCustContactDALEx.XWCONTACTNAME +" like ?"
						+"  or "+BizCustContactDALEx.XWCUSTNAME + " like ?)"
						+" order by " + BizCustContactDALEx.XWPINYIN 
						,  new String[]{ like, like });
				while (cursor != null && cursor.moveToNext()) {
					BizCustContactDALEx _dalex = new BizCustContactDALEx();
					_dalex.setAnnotationField(cursor);
					// contacts whose pinyin doesn't start with a letter are listed last
					if(PinYin4j.getPinyinFirstAlpha(_dalex.getXwpinyin()).equals("#")){
						_listB.add(_dalex);
					}else{
						_listA.add(_dalex);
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
		// Example: pinyins "#", "LI", "WANG" come back from SQL as #, LI, WANG and leave here as
		// LI, WANG, #.
		contacts.addAll(_listA);
		contacts.addAll(_listB);
		return contacts;
	}

	
	/**
	 * Same search, grouping and ordering as queryAll, limited to contacts of one customer; the
	 * arguments fill the placeholders in order: customer id, then the pattern twice.
	 */
	public List<BizCustContactDALEx> queryCustContact(String xwcustid, String condition){
		List<BizCustContactDALEx> contacts = new ArrayList<BizCustContactDALEx>();
		List<BizCustContactDALEx> _listA = new ArrayList<BizCustContactDALEx>();
		List<BizCustContactDALEx> _listB = new ArrayList<BizCustContactDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if(db.isTableExits(TABLE_NAME)){
				String like = "%" + condition + "%";
				cursor = db.find("select * from "+TABLE_NAME
						+ " where "+BizCustContactDALEx.XWCUSTID +" =?"
						+ " and (" + BizCustContactDALEx.XWCONTACTNAME +" like ?"
						+"  or "+BizCustContactDALEx.XWCUSTNAME + " like ?)"
						+" order by " + BizCustContactDALEx.XWPINYIN 
						,  new String[]{ xwcustid, like, like });
				while (cursor != null && cursor.moveToNext()) {
					BizCustContactDALEx _dalex = new BizCustContactDALEx();
					_dalex.setAnnotationField(cursor);
					if(PinYin4j.getPinyinFirstAlpha(_dalex.getXwpinyin()).equals("#")){
						_listB.add(_dalex);
					}else{
						_listA.add(_dalex);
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
		contacts.addAll(_listA);
		contacts.addAll(_listB);
		return contacts;
	}

	/**
	 * Two steps: collect the contact ids linked to the opportunity in the relation table, then run
	 * the name search limited to those ids.
	 */
	public List<BizCustContactDALEx> queryBusinessContact(String xwopporid, String condition){
		List<BizCustContactDALEx> contacts = new ArrayList<BizCustContactDALEx>();
		List<BizCustContactDALEx> _listA = new ArrayList<BizCustContactDALEx>();
		List<BizCustContactDALEx> _listB = new ArrayList<BizCustContactDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if(db.isTableExits(TABLE_NAME)){
				List<String> contactids = new ArrayList<String>();
				cursor = db.find("select xwcontactid from  "+ BizContactRelationDALEx.get().getTableName() +" where xwopporid =? ", new String[]{xwopporid});
				while(cursor != null && cursor.moveToNext()){
					String contactid = cursor.getString(0);
					contactids.add(contactid);
				}
				// The first cursor is closed here because the variable is reused for the second
				// query; the finally block sees only the second one.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			
				String like = "%" + condition + "%";
				// One "?" per id keeps the IN list bound as parameters; the ids go first in args
				// so they line up with it. Example: ids a, b give "in(?,?)" with args a, b,
				// pattern, pattern. No ids give an empty list that matches no rows.
				List<String> placeholders = new ArrayList<String>();
				List<String> args = new ArrayList<String>(contactids);
				for (int i = 0; i < contactids.size(); i++) {
					placeholders.add("?");
				}
				args.add(like);
				args.add(like);
				cursor = db.find("select * from "+TABLE_NAME
						+ " where "+BizCustContactDALEx.XWCONTACTID +" in("
						+ TextUtils.join(",", placeholders) + ")  and (" + BizCustContactDALEx.XWCONTACTNAME +" like ?"
						+"  or "+BizCustContactDALEx.XWCUSTNAME + " like ?)"
						+" order by " + BizCustContactDALEx.XWPINYIN 
						,  args.toArray(new String[args.size()]));
				while (cursor != null && cursor.moveToNext()) {
					BizCustContactDALEx _dalex = new BizCustContactDALEx();
					_dalex.setAnnotationField(cursor);
					if(PinYin4j.getPinyinFirstAlpha(_dalex.getXwpinyin()).equals("#")){
						_listB.add(_dalex);
					}else{
						_listA.add(_dalex);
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
		contacts.addAll(_listA);
		contacts.addAll(_listB);
		return contacts;
	}
	
	/**
	 * True when the contact's customer has xwprincipal equal to the account; only whether a joined
	 * row exists matters, so the select returns null columns.
	 */
	public boolean customerContactEditable(String bizcontid, String userAccount){
		boolean result = false;
		Cursor cursor = null;
		String sql = "select null  from " + TABLE_NAME + " as contact "  
		+ " inner join " +  CustomerDALEx.get().getTableName() + " as cust  on contact." + XWCUSTID + " = cust.xwcustid" 
		+ " where cust.xwprincipal = ? and " + "contact." + XWCONTACTID + " = ? ";
		try {
			EtionDB db = getDB();
			if(db.isTableExits(TABLE_NAME)){
				cursor = db.find(sql, new String[]{userAccount, bizcontid});
				if (cursor != null && cursor.moveToNext()) {
				    // Returning from inside try still runs the finally block, so the cursor is
				    // closed.
				    return true;
				} 
				
			}
				
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	
	
	
	/**
	 * True when some relation row links the contact to an opportunity whose xwmanager is the
	 * account; the WHERE test on a business column drops relation rows that have no matching
	 * business.
	 */
	public boolean businessContactEditable(String bizcontid, String userAccount){
		boolean result = false;
		Cursor cursor = null;
		String sql = "select relation.* from " + BizContactRelationDALEx.get().getTableName() + " as relation " 
		+ " left join " +  BusinessDALEx.get().getTableName() + " as business  on business.xwopporid = relation.xwopporid"
		+" where relation.xwcontactid = ? and business.xwmanager = ?"
		;
		try {
			EtionDB db = getDB();
			if(db.isTableExits(TABLE_NAME)){
				cursor = db.find(sql, new String[]{bizcontid, userAccount});
				if (cursor != null && cursor.moveToNext()) {
				    return true;
				} 
				
			}
				
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	
	/**
	 * Batch upsert in a single transaction: the first exception ends the loop, and nothing from
	 * the batch is committed.
	 */
	public void save(BizCustContactDALEx[] bizcusts){
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			for(BizCustContactDALEx bizcust : bizcusts){
				ContentValues value = bizcust.tranform2Values();
				if(isExist(BizCustContactDALEx.XWCONTACTID, bizcust.getXwcontactid())){
					db.update(TABLE_NAME, value, XWCONTACTID+"=?", new String[]{bizcust.getXwcontactid()});
				}else{
					db.save(TABLE_NAME, value);
				}
				if(bizcust.getExpandfields()!= null){
					BCContactExfieldValueDALEx.get().save(bizcust.getXwcontactid(), bizcust.getExpandfields());
				}
			}
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.getConnection().endTransaction();		
			}
		}
	}
	
	
	/**
	 * Unlike the batch save, an existing row gets only six list columns rewritten, so other
	 * columns such as address or e-mail keep their stored values and the customer name is not
	 * looked up; new rows get the full mapping.
	 */
	public void saveList(BizCustContactDALEx[] contacts){
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			for(BizCustContactDALEx contact : contacts){
				if(isExist(contact.getXwcontactid())){
					ContentValues values = new ContentValues();
					values.put(XWCONTACTNAME, contact.getXwcontactname());
					values.put(XWCONTACTTYPE, contact.getXwcontacttype());
					values.put(XWIMAGEPATH, contact.getXwimagepath());
					values.put(XWMOBILE, contact.getXwmobile());
					// The getter already upper-cases and replaces null with "#", matching what
					// tranform2Values would store.
					values.put(XWPINYIN, contact.getXwpinyin());
					values.put(XWCUSTNAME, contact.getXwcustname());
					db.update(TABLE_NAME, values, XWCONTACTID+"=?", new String[]{contact.getXwcontactid()});
				}else{
					ContentValues value = contact.tranform2Values();
					db.save(TABLE_NAME, value);
				}
				if(contact.getExpandfields()!= null){
					BCContactExfieldValueDALEx.get().save(contact.getXwcontactid(), contact.getExpandfields());
				}
			}
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.getConnection().endTransaction();		
			}
		}
	}
	
	
	/**
	 * Moves all contacts from old_xwcustid to xwcustid. Success is marked in the finally block, so
	 * the transaction commits whatever the update did even when it threw.
	 */
	public void updateCustid(String xwcustid, String old_xwcustid){
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			ContentValues values = new ContentValues();
			values.put(XWCUSTID, xwcustid);
			db.update(TABLE_NAME, values, XWCUSTID + "=? " , new String[]{old_xwcustid});
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();		
			}
		}
	}
	
	public void deleteAllContacts(){
		getDB().deleteTable(TABLE_NAME);
	}
	
	public String getXwcontactid() {
		return xwcontactid;
	}

	public void setXwcontactid(String xwcontactid) {
		this.xwcontactid = xwcontactid;
	}

	public String getXwcontactname() {
		return xwcontactname;
	}

	public void setXwcontactname(String xwcontactname) {
		this.xwcontactname = xwcontactname;
	}

	public int getXwcontacttype() {
		return xwcontacttype;
	}

	public void setXwcontacttype(int xwcontacttype) {
		this.xwcontacttype = xwcontacttype;
	}

	public int getXwsex() {
		return xwsex;
	}

	public void setXwsex(int xwsex) {
		this.xwsex = xwsex;
	}

	public String getXwposition() {
		return xwposition;
	}

	public void setXwposition(String xwposition) {
		this.xwposition = xwposition;
	}

	public String getXwimagepath() {
		return xwimagepath;
	}

	public void setXwimagepath(String xwimagepath) {
		this.xwimagepath = xwimagepath;
	}

	public String getXwcustid() {
		return xwcustid;
	}

	public void setXwcustid(String xwcustid) {
		this.xwcustid = xwcustid;
	}

	public String getXwopporid() {
		return xwopporid;
	}

	public void setXwopporid(String xwopporid) {
		this.xwopporid = xwopporid;
	}

	public String getXwaddress() {
		return xwaddress;
	}

	public void setXwaddress(String xwaddress) {
		this.xwaddress = xwaddress;
	}

	public String getXwmobile() {
		return xwmobile;
	}

	public void setXwmobile(String xwmobile) {
		this.xwmobile = xwmobile;
	}

	public String getXwtelephone() {
		return xwtelephone;
	}

	public void setXwtelephone(String xwtelephone) {
		this.xwtelephone = xwtelephone;
	}

	public String getXwemail() {
		return xwemail;
	}

	public void setXwemail(String xwemail) {
		this.xwemail = xwemail;
	}

	public String getXwbirthday() {
		return xwbirthday;
	}

	public void setXwbirthday(String xwbirthday) {
		this.xwbirthday = xwbirthday;
	}

	public String getXwinterest() {
		return xwinterest;
	}

	public void setXwinterest(String xwinterest) {
		this.xwinterest = xwinterest;
	}

	public String getXwnature() {
		return xwnature;
	}

	public void setXwnature(String xwnature) {
		this.xwnature = xwnature;
	}

	public String getXwdesc() {
		return xwdesc;
	}

	public void setXwdesc(String xwdesc) {
		this.xwdesc = xwdesc;
	}

	/**
	 * Upper-cased so ordering and first-letter grouping treat "li" and "LI" alike; null becomes
	 * "#", the marker for the trailing group.
	 */
	public String getXwpinyin() {
		return xwpinyin == null ? "#" : xwpinyin.toUpperCase();
	}

	public void setXwpinyin(String xwpinyin) {
		this.xwpinyin = xwpinyin;
	}

	public int getXwcreateby() {
		return xwcreateby;
	}

	public void setXwcreateby(int xwcreateby) {
		this.xwcreateby = xwcreateby;
	}

	public Map<String,String> getExpandfields() {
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

	public int getXwupdateby() {
		return xwupdateby;
	}

	public void setXwupdateby(int xwupdateby) {
		this.xwupdateby = xwupdateby;
	}


	public String getXwcreatetime() {
		return xwcreatetime;
	}

	public void setXwcreatetime(String xwcreatetime) {
		this.xwcreatetime = xwcreatetime;
	}

	
	
	public String getXwcustname() {
		return xwcustname;
	}

	public void setXwcustname(String xwcustname) {
		this.xwcustname = xwcustname;
	}
	
}
