package net.quarora.crm.data.dalex.annotation;

/**
 * Hands out one DALEx instance per class, its table already created in the account's database
 * (through OrmSqliteDALEx.getInstance). clear() drops them, e.g. when the account changes.
 */
public class SqliteDao {

    /**
     * Null when the instance or its table could not be made; the next call tries again. Not
     * synchronized: a caller inside a database transaction (BasicDataDALEx.save) calls it, and a
     * lock held here while another thread waits for that database would deadlock both.
     */
    @SuppressWarnings("unchecked")
    public static <T extends SqliteBaseDALEx> T getDao(Class<T> clazz) {
        return (T) OrmSqliteDALEx.getInstance(clazz.getName());
    }

    /**
     * Drops every instance handed out so far, so the next getDao builds a fresh one against the
     * current account's database.
     */
    public static void clear() {
        OrmSqliteDALEx.clearInstances();
    }
}
