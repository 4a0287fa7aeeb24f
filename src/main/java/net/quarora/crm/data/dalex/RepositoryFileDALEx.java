/*
 * Stores knowledge-base entries, both folders and documents, in one SQLite table through annotated
 * fields, and provides the queries the rest of the app runs against that table. The entries form a
 * tree: each row's xwpcode holds the xwcode of its parent, and the root is the row whose xwcode
 * equals ROOT_CODE. The listing and counting queries drop rows flagged as deleted on the server
 * and separate folders (foldtype 0) from documents (foldtype 1). The download-state queries join
 * to the FileDALEx table on fileId. Most readers open a cursor, fill a new instance for each row
 * with setAnnotationField, close the cursor in finally, and return an empty list or zero when the
 * table is missing or a query throws.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * 知识库文件数据表
 */
public class RepositoryFileDALEx extends SqliteBaseDALEx {

    /** 数据库存储键 */
    public static final String XWID = "xwid";
    public static final String XWNAME = "xwname";
    public static final String XWCODE = "xwcode";
    public static final String XWPCODE = "xwpcode";
    public static final String XWLEVEL = "xwlevel";
    public static final String XWUPDATETIME = "xwupdatetime";
    public static final String XWFOLDTYPE = "xwfoldtype";// 0:文件夹,1文件
    public static final String XWURl = "xwurl";
    public static final String XWSIZE = "xwsize";
    public static final String XWEXTENSION = "xwextension";// 文件的类型后缀
    public static final String XWDOWNLOADCOUNT = "xwdownloadcount";//下载次数
    public static final String XWSUPPORTCOUNT = "xwsupportcount";//赞的数量
    public static final String XWSELFSUPPORT = "xwselfsupport";//是否支持  0,不支持, 1, 支持

    /**
     * Join key: the state queries match this column against the fileid column of the FileDALEx
     * table.
     */
    public static final String FILEID = "fileId";
    /**
     * The listing, search and child-count queries keep only rows where this is 0.
     */
    public static final String DELETEDINSERVER = "deletedInServer";// 服务端删除表示 0,正常 1,删除
    public static final String PROGRESS = "progress";
    /**
     * Compared with xwfoldtype; queryAll(file) descends only into entries equal to FILE_TYPE_DIR.
     */
    public static final int FILE_TYPE_DIR = 0;// 0:文件夹
    public static final int FILE_TYPE_DOC = 1;// 1文件

    /**
     * The xwcode of the root folder row, which queryRootDir looks up.
     */
    private final static String ROOT_CODE = "98630335-be88-4e81-ad86-418ad85fe4e2";
    private static final long serialVersionUID = 1L;

    /**
     * Returns the DAO for this class from SqliteDao; callers run the query methods on it, and each
     * result row comes back as a new instance.
     */
    public static RepositoryFileDALEx get() {
        return SqliteDao.getDao(RepositoryFileDALEx.class);
    }

    /**
     * Primary key; save and deleteById both locate rows by this value.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
    private String xwid;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwname;

    /**
     * This entry's own code; children point to it through xwpcode, which is how the tree is
     * walked.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwcode;

    /**
     * Code of the parent entry; queryDirChildFiles, queryDocChildFiles and the child counts filter
     * on it.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwpcode;

    // 当前所在的层级
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwlevel;

    /**
     * Stored as VARCHAR, so the "order by xwupdatetime" clauses compare it as text, not as a date.
     */
    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwupdatetime;

    // 0:文件夹,1文件
    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwfoldtype;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwurl;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwsize;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String xwextension;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwdownloadcount;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwsupportcount;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int xwselfsupport;

    @DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
    private String fileId;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int deletedInServer;

    @DatabaseField(Type = DatabaseField.FieldType.INT)
    private int progress;

    /**
     * Returns whatever findOne yields for the row whose primary key equals xwid, cast to this
     * type.
     */
    public RepositoryFileDALEx queryById(String xwid) {
        RepositoryFileDALEx dalEx = new RepositoryFileDALEx();
        String sql = "select * from " + TABLE_NAME + "  where xwid=? ";
        String[] params = new String[]{xwid};
        dalEx = (RepositoryFileDALEx) findOne(sql, params);
        return dalEx;
    }


    /**
     * Fills a fresh instance from the cursor in the listener; when no row matches, or onException
     * swallows an error, xwid stays unset and the method returns null.
     */
    public RepositoryFileDALEx queryRootDir() {
        final RepositoryFileDALEx dalEx = new RepositoryFileDALEx();
        String sql = "select * from " + TABLE_NAME + " where xwcode=?";
        String[] params = new String[]{ROOT_CODE};
        queryByCursor(sql, params, new OnQueryListener() {
            @Override
            public void onResult(Cursor cursor) {
                dalEx.setAnnotationField(cursor);
            }

            @Override
            public void onException(Exception ex) {
            }
        });

        // Both a null xwid and an empty xwid mean no usable root row, so either one returns null.
        if(dalEx.getXwid() == null){
            return null;
        }

        if(TextUtils.isEmpty(dalEx.getXwid()))
            return null;
        else
            dalEx.setXwname("知识库");
        return dalEx;
    }

    /**
     * Finds non-deleted documents (never folders) whose name contains fileName anywhere, newest
     * first; because fileName is wrapped in % on both sides, any % or _ it contains acts as a LIKE
     * wildcard.
     */
    public List<RepositoryFileDALEx> queryFileBySearch(String fileName) {
        List<RepositoryFileDALEx> files = new ArrayList<RepositoryFileDALEx>();
        EtionDB db = null;
        Cursor cursor = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                // FILE_TYPE_DOC goes through %s, so it appears in the SQL as the literal 1, while
                // the name pattern stays a bound parameter.
                String sql = String.format("select * from %s  where %s=%s and %s = 0 and %s like ?" +
                                "order by %s desc", TABLE_NAME, XWFOLDTYPE, FILE_TYPE_DOC, DELETEDINSERVER,
                        XWNAME, XWUPDATETIME);
                // String concatenation turns a null fileName into the pattern "%null%".
                cursor = db.find(sql, new String[]{"%" + fileName + "%"});
                while (cursor != null && cursor.moveToNext()) {
                    RepositoryFileDALEx file = new RepositoryFileDALEx();
                    file.setAnnotationField(cursor);
                    files.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * 根据下载状态查询文件列表
     *
     * @param state We should download Integer array.
     * @param order 0 startTime asc else finishTime desc
     */
    public List<RepositoryFileDALEx> queryFilesByStates(Integer[] state, int order) {
        List<RepositoryFileDALEx> files = new ArrayList<RepositoryFileDALEx>();
        EtionDB db = null;
        Cursor cursor = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String by = "startTime";
                if (order != 0) {
                    by = "finishTime desc";
                }

                StringBuffer sqBuffer = new StringBuffer();

                // The states are joined with commas straight into the SQL; for example, {1, 3}
                // produces "in(1,3)".
                sqBuffer.append("select * from ").append(TABLE_NAME).append(" a inner join ").append
                        (FileDALEx.get().getTableName())
                        .append(" b on a.").append(RepositoryFileDALEx.FILEID).append("= b.").append("fileid")
                        .append(" where ").append("downloadstate").append(" in(").append(TextUtils.join(",", state)).append(") order by ").append(by);
                String sql = sqBuffer.toString();

                cursor = db.find(sql, null);

                while (cursor != null && cursor.moveToNext()) {
                    RepositoryFileDALEx file = new RepositoryFileDALEx();
                    file.setAnnotationField(cursor);
                    files.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * 根据下载状态查询文件列表
     *
     * @param state 下载状态
     * @param order 0 startTime asc else finishTime desc
     */
    public List<RepositoryFileDALEx> queryFilesByState(int state, int order) {
        List<RepositoryFileDALEx> files = new ArrayList<RepositoryFileDALEx>();
        EtionDB db = null;
        Cursor cursor = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String by = "startTime";
                if (order != 0) {
                    by = "finishTime desc";
                }

                StringBuffer sqBuffer = new StringBuffer();

                sqBuffer.append("select * from ").append(TABLE_NAME).append(" a inner join ").append(FileDALEx.get()
                        .getTableName())
                        .append(" b on a.").append(FILEID).append("= b.").append("fileid")
                        .append(" where ").append("downloadstate").append("=").append(state)
                        .append(" order by ").append(by);
                String sql = sqBuffer.toString();

                cursor = db.find(sql, null);

                while (cursor != null && cursor.moveToNext()) {
                    RepositoryFileDALEx file = new RepositoryFileDALEx();
                    file.setAnnotationField(cursor);
                    files.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * Upsert inside a transaction: when a row with this xwid exists it is updated with the values
     * from tranform2Values, otherwise a new row is inserted; the helper receives true whichever
     * branch ran.
     */
    public void save(final RepositoryFileDALEx dalEx) {
        operatorWithTransaction(new OnTransactionListener() {

            @Override
            public boolean onTransaction(EtionDB db) {
                ContentValues values = dalEx.tranform2Values();
                if (isExist(XWID, dalEx.getXwid())) {
                    db.update(TABLE_NAME, values, XWID + "=?",
                            new String[]{dalEx.getXwid()});
                } else {
                    db.save(TABLE_NAME, values);
                }
                return true;
            }
        });
    }

    /**
     * Each element is saved in its own transaction, one after another, so rows saved before a
     * failing element stay saved.
     */
    public void save(RepositoryFileDALEx[] dalExs) {
        for (int i = 0; i < dalExs.length; i++) {
            save(dalExs[i]);
        }
    }

    /**
     * 统计表中的文件数量
     *
     * @return 文件总数, 表不存在或出错时为0
     */
    public int countFiles() {
        EtionDB db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = "select count(*) from " + TABLE_NAME;
                cursor = db.find(sql, new String[]{});
                if (cursor != null && cursor.moveToNext()) {
                    // Returns 0 when the table does not exist or the query throws, because count
                    // keeps its initial value.
                    count = cursor.getInt(cursor.getColumnIndex("count(*)"));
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
     * 查找所有的子文件
     */
    public List<RepositoryFileDALEx> queryAll(RepositoryFileDALEx file) {
        List<RepositoryFileDALEx> returnList = new ArrayList<RepositoryFileDALEx>();
        if (file != null) {
            returnList.addAll(queryChildFiles(file));
            for (int i = 0; i < returnList.size(); i++) {
                if (returnList.get(i).xwfoldtype == FILE_TYPE_DIR) {
                    returnList.addAll(queryChildFiles(returnList.get(i)));
                }
            }
        }
        return returnList;

    }

    /**
     * 查找下一层所有的子文件
     */
    public List<RepositoryFileDALEx> queryChildFiles(RepositoryFileDALEx file) {
        List<RepositoryFileDALEx> files = new ArrayList<RepositoryFileDALEx>();
        if (file != null) {
            files.addAll(queryDirChildFiles(file));
            files.addAll(queryDocChildFiles(file));
        }
        return files;
    }

    /**
     * Non-deleted direct subfolders whose xwpcode equals file's xwcode, sorted by update time in
     * ascending text order.
     */
    public List<RepositoryFileDALEx> queryDirChildFiles(RepositoryFileDALEx file) {
        List<RepositoryFileDALEx> files = new ArrayList<RepositoryFileDALEx>();
        EtionDB db = null;
        Cursor cursor = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = String.format("select * from %s  where %s = ? and %s=0 and %s=0" +
                                " order by %s", TABLE_NAME, XWPCODE, XWFOLDTYPE, DELETEDINSERVER,
                        XWUPDATETIME);
                cursor = db.find(sql, new String[]{file.getXwcode()});

                while (cursor != null && cursor.moveToNext()) {
                    RepositoryFileDALEx childFile = new RepositoryFileDALEx();
                    childFile.setAnnotationField(cursor);
                    files.add(childFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * Non-deleted direct documents under file, sorted by update time in descending text order, the
     * opposite direction from the folder listing.
     */
    public List<RepositoryFileDALEx> queryDocChildFiles(RepositoryFileDALEx file) {
        List<RepositoryFileDALEx> files = new ArrayList<RepositoryFileDALEx>();
        EtionDB db = null;
        Cursor cursor = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = String.format("select * from %s  where %s = ? and %s=1 and %s=0 order by" +
                                " %s desc", TABLE_NAME, XWPCODE, XWFOLDTYPE, DELETEDINSERVER,
                        XWUPDATETIME);
                cursor = db.find(sql, new String[]{file.getXwcode()});

                while (cursor != null && cursor.moveToNext()) {
                    RepositoryFileDALEx childFile = new RepositoryFileDALEx();
                    childFile.setAnnotationField(cursor);
                    files.add(childFile);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * 查询所有的文件
     */
    public List<RepositoryFileDALEx> queryAll() {
        List<RepositoryFileDALEx> files = new ArrayList<RepositoryFileDALEx>();
        EtionDB db = null;
        Cursor cursor = null;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = "select * from " + TABLE_NAME + " order by xwfoldtype, xwupdatetime desc";
                String[] params = new String[]{};

                cursor = db.find(sql, params);
                while (cursor != null && cursor.moveToNext()) {
                    RepositoryFileDALEx file = new RepositoryFileDALEx();
                    file.setAnnotationField(cursor);
                    files.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * Changes the flag only on this object; the row changes when the object is passed to save,
     * after which the listing queries skip it.
     */
    public void markDeleted(RepositoryFileDALEx file) {
        file.deletedInServer = 1;
    }

    @Override
    public void deleteById(String primaryKey) {
        EtionDB db = null;
        try {
            db = getDB();
            db.delete(TABLE_NAME, XWID + "=?", new String[]{primaryKey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts non-deleted documents whose xwpcode equals parentCode; the type and the deleted flag
     * are formatted in as %d integers, and only the parent code is bound.
     */
    public int countChildDoc(String parentCode) {
        EtionDB db = null;
        Cursor cursor = null;
        int result = 0;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s=%d" +
                                " and %s=%d and %s=?",
                        TABLE_NAME, XWFOLDTYPE, FILE_TYPE_DOC, DELETEDINSERVER, 0, XWPCODE);
                cursor = db.find(sql, new String[]{parentCode});
                if (cursor != null && cursor.moveToNext()) {
                    result = cursor.getInt(cursor.getColumnIndex("count(*)"));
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
     * Same as countChildDoc but counts folders, with FILE_TYPE_DIR in place of FILE_TYPE_DOC.
     */
    public int countChildDir(String parentCode) {
        EtionDB db = null;
        Cursor cursor = null;
        int result = 0;
        try {
            db = getDB();
            if (db.isTableExits(TABLE_NAME)) {
                String sql = String.format(Locale.getDefault(), "select count(*) from %s where %s=%d" +
                                " and %s=%d and %s=?",
                        TABLE_NAME, XWFOLDTYPE, FILE_TYPE_DIR, DELETEDINSERVER, 0, XWPCODE);
                cursor = db.find(sql, new String[]{parentCode});
                if (cursor != null && cursor.moveToNext()) {
                    result = cursor.getInt(cursor.getColumnIndex("count(*)"));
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

    public String getXwid() {
        return xwid;
    }

    public void setXwid(String xwid) {
        this.xwid = xwid;
    }

    public String getXwname() {
        return xwname;
    }

    public void setXwname(String xwname) {
        this.xwname = xwname;
    }

    public String getXwcode() {
        return xwcode;
    }

    public void setXwcode(String xwcode) {
        this.xwcode = xwcode;
    }

    public String getXwpcode() {
        return xwpcode;
    }

    public void setXwpcode(String xwpcode) {
        this.xwpcode = xwpcode;
    }

    public int getXwlevel() {
        return xwlevel;
    }

    public void setXwlevel(int xwlevel) {
        this.xwlevel = xwlevel;
    }

    public String getXwupdatetime() {
        return xwupdatetime;
    }

    public void setXwupdatetime(String xwupdatetime) {
        this.xwupdatetime = xwupdatetime;
    }

    public int getXwfoldtype() {
        return xwfoldtype;
    }

    public void setXwfoldtype(int xwfoldtype) {
        this.xwfoldtype = xwfoldtype;
    }

    public String getXwurl() {
        return xwurl;
    }

    public void setXwurl(String xwurl) {
        this.xwurl = xwurl;
    }

    public String getXwsize() {
        return xwsize;
    }

    /**
     * Formats the byte count in xwsize to at most two decimals, truncating rather than rounding,
     * because the value is scaled by 100 and divided as a long. For "1536": 153600 / 1024 = 150,
     * then 1.5, giving "1.5KB". For "1500": 146, giving "1.46KB". xwsize must be a decimal integer
     * string, or Long.valueOf throws NumberFormatException.
     */
    public String getUnitedSize() {
        Long size = Long.valueOf(xwsize);
        long newSize;
        String strSize;
        // The comparisons are strict, so exactly 1024 stays in the byte branch ("1024B") and
        // exactly 1048576 becomes "1024KB".
        if (size > (1024L * 1024L)) {
            newSize = size * 100 / 1024 / 1024;
            strSize = "MB";
        } else if (size > 1024L) {
            newSize = size * 100 / 1024 ;
            strSize = "KB";
        } else {
            newSize = size * 100;
            strSize = "B";
        }
        String result = String.valueOf(newSize / 100.0);
        // Removes a trailing ".0" so whole values print without decimals; for example, 2048 bytes
        // gives 2.0, which becomes "2KB".
        if (result.endsWith(".0")) {
            result = result.substring(0, result.length() - 2);
        }
        return result + strSize;
    }

    public void setXwsize(String xwsize) {
        this.xwsize = xwsize;
    }

    public String getXwextension() {
        return xwextension;
    }

    public void setXwextension(String xwextension) {
        this.xwextension = xwextension;
    }

    public int getXwdownloadcount() {
        return xwdownloadcount;
    }

    public void setXwdownloadcount(int xwdownloadcount) {
        this.xwdownloadcount = xwdownloadcount;
    }

    public int getXwsupportcount() {
        return xwsupportcount;
    }

    public void setXwsupportcount(int xwsupportcount) {
        this.xwsupportcount = xwsupportcount;
    }

    public int getXwselfsupport() {
        return xwselfsupport;
    }

    public void setXwselfsupport(int xwselfsupport) {
        this.xwselfsupport = xwselfsupport;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
