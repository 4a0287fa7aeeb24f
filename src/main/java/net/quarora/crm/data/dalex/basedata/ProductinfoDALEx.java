/*
 * Stores product and product-series rows in SQLite and reads them back as a tree: each row carries
 * its own innercode, its parent's pinnercode and an innercodepath. save replaces all rows on a
 * caller-supplied database, queryById finds one product by xwproductid, queryAll returns active
 * rows, and queryByCode lists the active children of one parent with series ahead of products. The
 * object returned by get acts as the DAO, while the instances the queries create hold row data and
 * expose the product name as their navigation label.
 */
package net.quarora.crm.data.dalex.basedata;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;
import net.quarora.crm.util.PinYin4j;
import net.quarora.crm.widget.repository.NavigateAble;

public class ProductinfoDALEx extends SqliteBaseDALEx implements NavigateAble{

	private static final long serialVersionUID = 1L;
	/*
	 * 物理列名
	 */
	public static final String XWPRODUCTID = "xwproductid";
	public static final String XWPRODUCTNAME = "xwproductname";
	public static final String XWPRODUCTCODE = "xwproductcode";
	public static final String XWCREATETIME = "xwcreatetime";
	public static final String XWSTATUS = "xwstatus";
	public static final String XWISSERIES = "xwisseries";
	public static final String XWPINYIN = "xwpinyin";
	public static final String INNERCODEPATH = "innercodepath";
	public static final String INNERCODE = "innercode";
	public static final String PINNERCODE = "pinnercode";
	public static final String XWPRODUCTDESC = "xwproductdesc";
	public static final int DefaultCode = 0;
	/**
	 * TYPE_PRODUCT and TYPE_SERIES equal the 0 and 1 values that xwisseries uses to mark a plain
	 * product or a series.
	 */
	public static final int TYPE_PRODUCT = 0;
	public static final int TYPE_SERIES = 1;
	/**
	 * 类变量
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwproductid;//产品id
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwproductname;//产品名称
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwproductcode;//产品代码
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwcreatetime;//生产日期
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwpinyin;//产品名称的拼音
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwstatus;//产品状态
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int xwisseries;//是否为产品系列:0不是,1是
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String innercodepath;//层次逻辑,格式如:8-17-28-37
	/**
	 * Parent node id; queryByCode matches it against the code it is given to find that node's
	 * children.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int pinnercode;//父节点的id
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int innercode;//自身节点的id
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String xwproductdesc;//产品描述
	
	public ProductinfoDALEx() {
	}
	
	public static ProductinfoDALEx get(){
		return SqliteDao.getDao(ProductinfoDALEx.class);
	}
	
	/**
	 * Runs on the db the caller passes in and opens no transaction of its own. All existing rows
	 * are deleted first, and an exception ends the loop and is only printed, so the caller is not
	 * told.
	 */
	public void save(ProductinfoDALEx[] list, EtionDB db) {
		try {

			db.execSQL("delete from " + TABLE_NAME);
			for (ProductinfoDALEx dalex : list) {
				ContentValues values = dalex.tranform2Values();
				db.save(TABLE_NAME, values);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	
	
	/**
	 * Returns null when the table does not exist, no row matches, or an exception occurs;
	 * otherwise it returns the first matching row. The cursor is closed in finally either way.
	 */
	public ProductinfoDALEx queryById(String id) {
		ProductinfoDALEx dalex = null;
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				cursor = db.find("select * from " + TABLE_NAME + " where xwproductid =? ", new String[] { id });
				if (cursor != null && cursor.moveToNext()) {
					dalex = new ProductinfoDALEx();
					dalex.setAnnotationField(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return dalex;

	}
	
	
	/**
	 * Selects only status-1 rows whose pinnercode equals code; code is an int, so concatenating it
	 * into the SQL needs no quoting.
	 */
	public List<ProductinfoDALEx> queryByCode(int code) {
		List<ProductinfoDALEx> result = new ArrayList<ProductinfoDALEx>();
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if (db.isTableExits(TABLE_NAME)) {
				String sql = "select * from " + TABLE_NAME + " where xwstatus=1 and pinnercode="
						+ code
						+ " order by xwisseries desc,xwpinyin";
				cursor = db.find(sql, new String[0]);
				List<ProductinfoDALEx> otherSeriesList = new ArrayList<ProductinfoDALEx>();
				List<ProductinfoDALEx> serieslist = new ArrayList<ProductinfoDALEx>();
				List<ProductinfoDALEx> otherAlphaList = new ArrayList<ProductinfoDALEx>();
				List<ProductinfoDALEx> list = new ArrayList<ProductinfoDALEx>();
				// Rows are split into four buckets by series flag and by whether the pinyin's
				// first alpha is "#"; any xwisseries other than 0 counts as a series.
				while (cursor != null && cursor.moveToNext()) {
					ProductinfoDALEx dalex = new ProductinfoDALEx();
					dalex.setAnnotationField(cursor);
					if (dalex.getXwisseries() == 0) {
						if (PinYin4j.getPinyinFirstAlpha(dalex.getXwpinyin()).equals("#")) {
							otherAlphaList.add(dalex);
						} else {
							list.add(dalex);
						}
					} else {
						if (PinYin4j.getPinyinFirstAlpha(dalex.getXwpinyin()).equals("#"))
							otherSeriesList.add(dalex);
						else {
							serieslist.add(dalex);
						}
					}
				}
				// The result order is series with a letter, then series under "#", then products
				// with a letter, then products under "#", each keeping the SQL pinyin order. For
				// example, series S1 ("#"), series S2 ("b"), product P1 ("a") and product P2 ("#")
				// come out as S2, S1, P1, P2.
				result.addAll(serieslist);
				result.addAll(otherSeriesList);
				result.addAll(list);
				result.addAll(otherAlphaList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// An exception while reading rows skips the addAll calls, so the list comes back empty
		// rather than partial; a missing table also gives an empty list.
		return result;
	}
	
	public List<ProductinfoDALEx> queryAll() {
		String sql = "select * from " + TABLE_NAME + " where xwstatus =1 ";
		return findList(sql, new String[0]);
	}

	
	public String getXwproductid() {
		return xwproductid;
	}

	public void setXwproductid(String xwproductid) {
		this.xwproductid = xwproductid;
	}

	public String getXwproductname() {
		return xwproductname;
	}

	public void setXwproductname(String xwproductname) {
		this.xwproductname = xwproductname;
	}

	public String getXwproductcode() {
		return xwproductcode;
	}

	public void setXwproductcode(String xwproductcode) {
		this.xwproductcode = xwproductcode;
	}

	public String getXwcreatetime() {
		return xwcreatetime;
	}

	public void setXwcreatetime(String xwcreatetime) {
		this.xwcreatetime = xwcreatetime;
	}

	public int getXwstatus() {
		return xwstatus;
	}

	public void setXwstatus(int xwstatus) {
		this.xwstatus = xwstatus;
	}

	public int getXwisseries() {
		return xwisseries;
	}

	public void setXwisseries(int xwisseries) {
		this.xwisseries = xwisseries;
	}

	public String getXwpinyin() {
		return xwpinyin;
	}

	public void setXwpinyin(String xwpinyin) {
		this.xwpinyin = xwpinyin;
	}

	public String getInnercodepath() {
		return innercodepath;
	}

	public void setInnercodepath(String innercodepath) {
		this.innercodepath = innercodepath;
	}

	public int getPinnercode() {
		return pinnercode;
	}

	public void setPinnercode(int pinnercode) {
		this.pinnercode = pinnercode;
	}

	public String getXwproductdesc() {
		return xwproductdesc;
	}

	public void setXwproductdesc(String xwproductdesc) {
		this.xwproductdesc = xwproductdesc;
	}

	public int getInnercode() {
		return innercode;
	}

	public void setInnercode(int innercode) {
		this.innercode = innercode;
	}

	/**
	 * Supplies the product name as the label NavigateAble asks for; it is null until the name is
	 * set or read from a row.
	 */
	@Override
	public String getNavigateLabel() {
		return xwproductname;
	}

}
