/*
 * Stores one row that says whether the sales process is at stage 0 (pre-sale) or stage 1
 * (after-sale). get() fetches the shared DAO and, when the table is empty, seeds the row with 1.
 * The switch methods each save a fresh instance carrying the same default key. getType and
 * getTypeName read the stored row through findById rather than this object's own field.
 */
package net.quarora.crm.data.dalex;

import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

public class AccomplishTypeDALEx extends SqliteBaseDALEx {
    public static final String AFTER_SALE_NAME = "回款";
    public static final String PER_SALE_NAME = "签约";
    public static final int PRE_SALE = 0;
    public static final int AFTER_SALE = 1;

    public static AccomplishTypeDALEx get() {
        AccomplishTypeDALEx dao = SqliteDao.getDao(AccomplishTypeDALEx.class);
        // Seeding here gives getType and getTypeName, which dereference the findById result, a row
        // to read.
        if (dao.isTableEmpty()) {
            AccomplishTypeDALEx dalEx = new AccomplishTypeDALEx();
            dalEx.xwType = 1;
            dalEx.saveOrUpdate();
        }
        return dao;
    }

    public void switchToPreSale() {
        AccomplishTypeDALEx dalEx = new AccomplishTypeDALEx();
        dalEx.xwType = 0;
        dalEx.saveOrUpdate();
    }

    public void switchToAfterSale() {
        AccomplishTypeDALEx dalEx = new AccomplishTypeDALEx();
        dalEx.xwType = 1;
        dalEx.saveOrUpdate();
    }

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwTypeId = "accomplist-type";
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwType;

    /**
     * 获取当前销售进程
     */
    public int getType() {
        AccomplishTypeDALEx dalex = (AccomplishTypeDALEx) findById(xwTypeId);
        return dalex.xwType;
    }

    public String getTypeName() {
        AccomplishTypeDALEx dalex = (AccomplishTypeDALEx) findById(xwTypeId);
        // Any stored value other than 1, such as 0 or 5, keeps the PER_SALE_NAME default.
        String result = PER_SALE_NAME;
        switch (dalex.xwType) {
            case 1:
                result = AFTER_SALE_NAME;
                break;
        }
        return result;
    }

    public int getXwType() {
        return xwType;
    }

    public void setXwType(int xwType) {
        this.xwType = xwType;
    }
}
