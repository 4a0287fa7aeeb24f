/*
 * Android test case with two tests: one empty and one checking that 1 equals 1.
 */
package net.quarora.crm.test;

import android.test.AndroidTestCase;

public class CreateTableTest extends AndroidTestCase{
    public void test() throws Exception {
    }
    public void test2() throws Exception {
        assertEquals(1,1);
    }
}
