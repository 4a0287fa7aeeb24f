/*
 * Keeps one row per user who signed in on this device, keyed by user number, and answers lookups
 * by number or by account. get makes sure the table exists before handing back a fresh instance,
 * save writes a whole user, and the two update methods change a single column in place.
 * isSimpleLogin reads the stored enterprise type to pick the simple home page. Lookups and updates
 * quietly do nothing, or return null, when the table is missing or the database call fails.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

/**
 * 本机登录过的用户，以用户编号为主键；离线登录用它核对帐号和密码
 */
public class UserDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	/**
	 * Column names passed to update and queryOne; they must match the annotated field names.
	 */
	public static final String USERNUMBER = "usernumber";		//用户编号
	public static final String ACCOUNTNO = "accountno";			//登录帐号
	public static final String LOGINSUCCESS = "loginSuccess";	//是否登录成功过
	public static final String ENTERPRISETYPE = "enterprisetype";	//企业类型

	/** 企业类型：简易版，登录后进入简易主页 */
	public static final int EnterpriseType_Simple = 1;

	/** 用户编号 */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String usernumber;

	/** 登录帐号 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String accountno;

	/** 密码 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String password;

	/** 姓名 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String username;

	/** 手机 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String mobilephone;

	/** 头像 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String logourl;

	/** 职位 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String position;

	/** 部门 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String departmentid;

	/** 企业名称 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String enterprisename;

	/** 邮箱 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String email;

	/** 电话 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String tel;

	/** 性别 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String sex;

	/** 企业类型 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int enterprisetype;

	/** 1 once a login with this user went through to the end, else 0 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int loginSuccess;

	/**
	 * A new instance on every call, with the table created, so callers can also fill it as a row.
	 */
	public static UserDALEx get() {
		UserDALEx dalex = new UserDALEx();
		try {
			// A failure to create the table is only printed; the instance is still returned, and
			// later reads see no table and return null.
			dalex.createTable(getDB());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dalex;
	}

	/**
	 * 保存用户：存在则更新，否则插入
	 */
	public void save(UserDALEx user) {
		user.saveOrUpdate();
	}

	/**
	 * Returns null when the table is missing or no user has this number.
	 */
	public UserDALEx getUserByUsernumber(String usernumber) {
		return queryOne(USERNUMBER, usernumber);
	}

	/**
	 * Returns null when the table is missing or no user has this account.
	 */
	public UserDALEx getUserByAccount(String accountno) {
		return queryOne(ACCOUNTNO, accountno);
	}

	/**
	 * 记录该帐号已成功登录过
	 */
	public void updateLoginSuccess(String accountno) {
		// Only the loginSuccess column is written, so the rest of the row stays as saved; every
		// row with this account is set, and none is added if the account is unknown.
		ContentValues values = new ContentValues();
		values.put(LOGINSUCCESS, 1);
		update(values, ACCOUNTNO, accountno);
	}

	public void updateEnterprisetype(String usernumber, int enterprisetype) {
		ContentValues values = new ContentValues();
		values.put(ENTERPRISETYPE, enterprisetype);
		// Keyed by user number, not account. Example: setting 1 (EnterpriseType_Simple) makes
		// isSimpleLogin true for that user.
		update(values, USERNUMBER, usernumber);
	}

	/**
	 * 是否简易版企业的用户；本机没有该用户时为否
	 */
	public boolean isSimpleLogin(String usernumber) {
		UserDALEx user = getUserByUsernumber(usernumber);
		// Example: a stored type 1 gives true, 0 or any other value false, and an unknown user
		// false.
		return user != null && user.getEnterprisetype() == EnterpriseType_Simple;
	}

	private void update(ContentValues values, String column, String value) {
		try {
			EtionDB db = getDB();
			// Checks the table first so nothing runs before any user was saved; exceptions are
			// printed, not thrown.
			if (db.isTableExits(TABLE_NAME)) {
				db.update(TABLE_NAME, values, column + "=?", new String[]{value});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private UserDALEx queryOne(String column, String value) {
		UserDALEx user = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				// Only the first row counts; accountno is not the primary key, so if several users
				// share an account the first one the query returns is used.
				cursor = db.find("select * from " + TABLE_NAME + " where " + column + "=?", new String[]{value});
				if (cursor != null && cursor.moveToNext()) {
					user = new UserDALEx();
					// The row is handed to setAnnotationField on a new instance rather than on
					// this one, which callers may be using as a row.
					user.setAnnotationField(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released on both the found and the failed path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return user;
	}

/********************************GETTER AND SETTER***************************************/
	public String getUsernumber() {
		return usernumber;
	}

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}

	public String getAccountno() {
		return accountno;
	}

	public void setAccountno(String accountno) {
		this.accountno = accountno;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(String departmentid) {
		this.departmentid = departmentid;
	}

	public String getEnterprisename() {
		return enterprisename;
	}

	public void setEnterprisename(String enterprisename) {
		this.enterprisename = enterprisename;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getEnterprisetype() {
		return enterprisetype;
	}

	public void setEnterprisetype(int enterprisetype) {
		this.enterprisetype = enterprisetype;
	}

	public int getLoginSuccess() {
		return loginSuccess;
	}

	public void setLoginSuccess(int loginSuccess) {
		this.loginSuccess = loginSuccess;
	}
}
