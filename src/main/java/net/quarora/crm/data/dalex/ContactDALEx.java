package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.util.PinYin4j;
import net.quarora.crm.util.PinYinUtil;

/**
 * 通讯录（同事）数据存储类，以用户编号为主键
 */
public class ContactDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	public static final String USERNUMBER = "usernumber";		//用户编号
	public static final String USERNAME = "username";			//姓名
	public static final String PINYIN = "pinyin";				//姓名拼音
	public static final String MOBILEPHONE = "mobilephone";		//手机

	/** 用户编号 */
	@DatabaseField(primaryKey = true, Type = DatabaseField.FieldType.VARCHAR)
	private String usernumber;

	/** 姓名 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String username;

	/** 姓名拼音 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String pinyin;

	/** 头像 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String logourl;

	/** 部门名称 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String departmentname;

	/** 职位 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String positionjob;

	/** 手机 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String mobilephone;

	/** 电话 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String tel;

	/** 邮箱 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String email;

	/** 增量操作类型：1新增，2修改，其它为删除 */
	private String optype;

	/**
	 * A new instance on every call, with the table created, so callers can also fill it as a row.
	 */
	public static ContactDALEx get() {
		ContactDALEx dalex = new ContactDALEx();
		try {
			dalex.createTable(getDB());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dalex;
	}

	/**
	 * A contact without pinyin gets the pinyin of its name, so that sorting and searching by
	 * pinyin also find it.
	 */
	@Override
	protected ContentValues tranform2Values() {
		ContentValues values = super.tranform2Values();
		if (TextUtils.isEmpty(pinyin) && !TextUtils.isEmpty(username)) {
			pinyin = new PinYinUtil().getPinYin(username);
			values.put(PINYIN, pinyin);
		}
		return values;
	}

	/**
	 * 保存联系人：存在则更新，否则插入
	 */
	public void save(ContactDALEx dalex) {
		dalex.saveOrUpdate();
	}

	/**
	 * 保存增量同步的联系人：optype 为1或2（或未给出）时新增或更新，其它值删除该联系人
	 */
	public void save(ContactDALEx[] list) {
		if (list == null) {
			return;
		}
		EtionDB db = null;
		try {
			db = getDB();
			db.getConnection().beginTransaction();
			for (ContactDALEx dalex : list) {
				String op = dalex.getOptype();
				if (TextUtils.isEmpty(op) || "1".equals(op) || "2".equals(op)) {
					ContentValues values = dalex.tranform2Values();
					if (isExist(USERNUMBER, dalex.getUsernumber())) {
						db.update(TABLE_NAME, values, USERNUMBER + "=?", new String[]{dalex.getUsernumber()});
					} else {
						db.save(TABLE_NAME, values);
					}
				} else {
					db.delete(TABLE_NAME, USERNUMBER + "=?", new String[]{dalex.getUsernumber()});
				}
			}
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.getConnection().endTransaction();
			}
		}
	}

	/**
	 * Returns null when the table is missing, no row has this number, or the query fails.
	 */
	public ContactDALEx queryByUsernumber(String usernumber) {
		return queryOne("select * from " + TABLE_NAME + " where " + USERNUMBER + "=?", new String[]{usernumber});
	}

	/**
	 * The first contact with exactly this name, or null.
	 */
	public ContactDALEx queryByUsername(String username) {
		return queryOne("select * from " + TABLE_NAME + " where " + USERNAME + "=?", new String[]{username});
	}

	/**
	 * @param usernumbers comma separated numbers, e.g. "101,102"
	 */
	public List<ContactDALEx> queryByUsernumbers(String usernumbers) {
		return queryByUsernumbers(splitValues(usernumbers));
	}

	public List<ContactDALEx> queryByUsernumbers(int[] usernumbers) {
		List<String> numbers = new ArrayList<String>();
		if (usernumbers != null) {
			for (int number : usernumbers) {
				numbers.add(String.valueOf(number));
			}
		}
		return queryByUsernumbers(numbers);
	}

	public List<ContactDALEx> queryByUsernumbers(String[] usernumbers) {
		List<String> numbers = new ArrayList<String>();
		if (usernumbers != null) {
			for (String number : usernumbers) {
				numbers.add(number);
			}
		}
		return queryByUsernumbers(numbers);
	}

	/**
	 * The contacts in the order the numbers are given; numbers without a local contact are
	 * skipped, a number given twice gives its contact twice.
	 */
	public List<ContactDALEx> queryByUsernumbers(List<String> usernumbers) {
		List<ContactDALEx> result = new ArrayList<ContactDALEx>();
		if (usernumbers == null || usernumbers.size() == 0) {
			return result;
		}
		List<String> numbers = new ArrayList<String>();
		for (String number : usernumbers) {
			if (number != null && number.trim().length() != 0) {
				numbers.add(number.trim());
			}
		}
		if (numbers.size() == 0) {
			return result;
		}
		List<ContactDALEx> found = queryList("select * from " + TABLE_NAME + " where " + USERNUMBER
				+ " in (" + placeholders(numbers.size()) + ")", numbers.toArray(new String[numbers.size()]));
		Map<String, ContactDALEx> byNumber = new HashMap<String, ContactDALEx>();
		for (ContactDALEx contact : found) {
			byNumber.put(contact.getUsernumber(), contact);
		}
		for (String number : numbers) {
			ContactDALEx contact = byNumber.get(number);
			if (contact != null) {
				result.add(contact);
			}
		}
		return result;
	}

	/**
	 * 所有联系人，按拼音排序，拼音不以字母开头的排在最后
	 */
	public List<ContactDALEx> queryAllContact() {
		return sortByAlpha(queryList("select * from " + TABLE_NAME + " order by " + PINYIN, null));
	}

	/**
	 * 按姓名或拼音搜索联系人；空的搜索内容得到全部联系人
	 */
	public List<ContactDALEx> queryBySearch(String search) {
		String like = like(search);
		return sortByAlpha(queryList("select * from " + TABLE_NAME + " where (" + USERNAME + " like ? or "
				+ PINYIN + " like ?) order by " + PINYIN, new String[]{like, like}));
	}

	/**
	 * 在给定的用户编号之内搜索
	 *
	 * @param usernumbers comma separated numbers, e.g. "12,-1,30"
	 */
	public List<ContactDALEx> queryBySearch(String search, String usernumbers) {
		return searchWithNumbers(search, splitValues(usernumbers), true);
	}

	/**
	 * 搜索给定用户编号之外的联系人
	 *
	 * @param usernumbers comma separated numbers to leave out; empty leaves out nobody
	 */
	public List<ContactDALEx> queryOtherBySearch(String search, String usernumbers) {
		return searchWithNumbers(search, splitValues(usernumbers), false);
	}

	/**
	 * 只在限定的用户编号之内搜索
	 *
	 * @param limit comma separated numbers, plain ("a,b") or quoted as for an SQL list ("'a','b'")
	 */
	public List<ContactDALEx> queryByLimitSearch(String search, String limit) {
		return searchWithNumbers(search, splitValues(limit), true);
	}

	private List<ContactDALEx> searchWithNumbers(String search, List<String> numbers, boolean inside) {
		if (numbers.size() == 0) {
			return inside ? new ArrayList<ContactDALEx>() : queryBySearch(search);
		}
		String like = like(search);
		List<String> args = new ArrayList<String>();
		args.add(like);
		args.add(like);
		args.addAll(numbers);
		String sql = "select * from " + TABLE_NAME + " where (" + USERNAME + " like ? or " + PINYIN + " like ?) and "
				+ USERNUMBER + (inside ? " in (" : " not in (") + placeholders(numbers.size()) + ") order by " + PINYIN;
		return sortByAlpha(queryList(sql, args.toArray(new String[args.size()])));
	}

	private static String like(String search) {
		return "%" + (search == null ? "" : search.trim()) + "%";
	}

	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/**
	 * Splits "a,b" or "'a','b'" into its values; a quoted value has its doubled quotes undone.
	 */
	private static List<String> splitValues(String values) {
		List<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(values)) {
			return list;
		}
		for (String value : values.split(",")) {
			value = value.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1).replace("''", "'");
			}
			if (value.length() != 0) {
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * Keeps the pinyin order, with the contacts whose pinyin doesn't start with a letter last.
	 */
	private static List<ContactDALEx> sortByAlpha(List<ContactDALEx> list) {
		List<ContactDALEx> letters = new ArrayList<ContactDALEx>();
		List<ContactDALEx> others = new ArrayList<ContactDALEx>();
		for (ContactDALEx contact : list) {
			if ("#".equals(PinYin4j.getPinyinFirstAlpha(contact.getPinyin()))) {
				others.add(contact);
			} else {
				letters.add(contact);
			}
		}
		letters.addAll(others);
		return letters;
	}

	private ContactDALEx queryOne(String sql, String[] args) {
		List<ContactDALEx> list = queryList(sql + " limit 1", args);
		return list.size() == 0 ? null : list.get(0);
	}

	private List<ContactDALEx> queryList(String sql, String[] args) {
		List<ContactDALEx> list = new ArrayList<ContactDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find(sql, args);
				while (cursor != null && cursor.moveToNext()) {
					ContactDALEx dalex = new ContactDALEx();
					dalex.setAnnotationField(cursor);
					list.add(dalex);
				}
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

/********************************GETTER AND SETTER***************************************/
	public String getUsernumber() {
		return usernumber;
	}

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getPositionjob() {
		return positionjob;
	}

	public void setPositionjob(String positionjob) {
		this.positionjob = positionjob;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOptype() {
		return optype;
	}

	public void setOptype(String optype) {
		this.optype = optype;
	}
}
