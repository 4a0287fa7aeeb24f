/*
 * Exercises the shared table behaviour of the DALEx layer through FormTypeDALEx under Robolectric.
 * Each test signs in as a new account so it starts on an empty table, writes rows with
 * saveOrUpdate, and reads them back with findById, isExist or getFormTypesByEntityId. The rows
 * helper counts with a raw select and no condition, so its count covers the whole table. The
 * transaction test depends on operatorWithTransaction returning the listener's answer and
 * discarding the work of any listener that answers false or throws.
 */
package net.quarora.crm.data.dalex.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.FormTypeDALEx;

/**
 * The table rules every DALEx rests on, through FormTypeDALEx (xwtypeid is its primary key) on the
 * signed-in account's database: save or update by primary key, find by id, a list by a condition
 * with parameters, delete, and the transaction listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteBaseDALExTest {
    /**
     * Static so the counter survives JUnit's new instance per test; each signIn raises it first,
     * so the first test runs as account 9001 and no two tests share an account.
     */
    private static int account = 9000;

    @Before
    public void signIn() {
        // Set before getInstance is called on the next line to write the account preference.
        CrmAppContext.setContext(RuntimeEnvironment.getApplication());
        // A new account per test: its own database file, its tables made afresh.
        CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastAccount, "" + (++account));
        SqliteDao.clear();
    }

    /**
     * Builds an unsaved row. typeid is the primary key, so two rows with the same typeid end up as
     * one row once both are saved.
     */
    private static FormTypeDALEx form(String typeid, String entityid, int status, int order, String name) {
        FormTypeDALEx form = new FormTypeDALEx();
        form.setXwtypeid(typeid);
        form.setXwentityid(entityid);
        form.setXwstatus(status);
        form.setXworder(order);
        form.setXwformname(name);
        return form;
    }

    /**
     * A select of every column with null parameters and no where clause, so the size is the
     * table's full row count.
     */
    private static int rows(FormTypeDALEx dao) {
        return dao.findList("select * from " + dao.getTableName(), null).size();
    }

    @Test
    public void savesOrUpdatesByPrimaryKeyAndFindsById() {
        FormTypeDALEx dao = FormTypeDALEx.get();
        // t1 is saved twice. The second save replaces the first, so findById gives 回访 with order
        // 5, and the table holds 2 rows, not 3.
        form("t1", "e1", 1, 2, "拜访").saveOrUpdate();
        form("t1", "e1", 1, 5, "回访").saveOrUpdate();
        form("t2", "e1", 1, 1, "报价").saveOrUpdate();

        FormTypeDALEx found = dao.findById("t1");
        assertEquals("回访", found.getXwformname());
        assertEquals(5, found.getXworder());
        assertEquals(2, rows(dao));
        // An absent key gives null rather than an empty object.
        assertNull(dao.findById("t9"));
    }

    @Test
    public void listsByConditionWithParameters() {
        FormTypeDALEx dao = FormTypeDALEx.get();
        // The array form of saveOrUpdate writes all four rows in one call.
        dao.saveOrUpdate(new FormTypeDALEx[]{
                form("t1", "e1", 1, 2, "a"), form("t2", "e1", 1, 1, "b"),
                form("t3", "e1", 0, 0, "c"), form("t4", "e2", 1, 0, "d")});

        // Only t1 and t2 have entity e1 and status 1. t3 is e1 with status 0 and t4 is e2, so two
        // rows come back, lowest xworder first: t2 (order 1) before t1 (order 2).
        List<FormTypeDALEx> list = dao.getFormTypesByEntityId("e1");
        assertEquals(2, list.size());
        assertEquals("t2", list.get(0).getXwtypeid());
        assertEquals("t1", list.get(1).getXwtypeid());
        // The value is bound, not read as SQL.
        assertTrue(dao.getFormTypesByEntityId("x' or '1'='1").isEmpty());
    }

    @Test
    public void deletesById() {
        FormTypeDALEx dao = FormTypeDALEx.get();
        dao.saveOrUpdate(new FormTypeDALEx[]{form("t1", "e1", 1, 0, "a"), form("t2", "e1", 1, 0, "b")});

        dao.deleteById("t1");

        assertNull(dao.findById("t1"));
        assertNotNull(dao.findById("t2"));
        // isExist must agree with findById after the delete.
        assertFalse(dao.isExist("t1"));
    }

    @Test
    public void transactionKeepsItsWorkOnlyWhenTheListenerAnswersTrue() {
        FormTypeDALEx dao = FormTypeDALEx.get();

        // Each call returns the listener's answer, or false when the listener throws. Only the
        // third call answers true, so t1 and t2 must not survive even though saveOrUpdate ran
        // inside them.
        assertFalse(dao.operatorWithTransaction(db -> {
            form("t1", "e1", 1, 0, "a").saveOrUpdate();
            return false;
        }));
        assertFalse(dao.operatorWithTransaction(db -> {
            form("t2", "e1", 1, 0, "b").saveOrUpdate();
            throw new IllegalStateException("stop");
        }));
        assertTrue(dao.operatorWithTransaction(db -> {
            form("t3", "e1", 1, 0, "c").saveOrUpdate();
            return true;
        }));

        assertNull(dao.findById("t1"));
        assertNull(dao.findById("t2"));
        assertNotNull(dao.findById("t3"));
        // One row left shows that the two refused transactions left nothing behind.
        assertEquals(1, rows(dao));
    }
}
