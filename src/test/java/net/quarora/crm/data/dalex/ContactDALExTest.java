/*
 * Checks ContactDALEx's colleague queries against five contacts saved before each test: one saved
 * with no pinyin, and one whose name and pinyin start with an underscore. Each test writes a new
 * last-account number before saving, so it starts from that account's own database. Results are
 * compared as lists of user numbers, which checks their order as well as their contents.
 */
package net.quarora.crm.data.dalex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.annotation.SqliteDao;

/**
 * The colleague queries the screens and entities rest on (by user number, by several, by search,
 * all), on the signed-in account's database.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDALExTest {
	/**
	 * Pre-incremented in signIn, so the first account used is 7001.
	 */
	private static int account = 7000;

	@Before
	public void signIn() {
		CrmAppContext.setContext(RuntimeEnvironment.getApplication());
		// A new account per test: its own database file.
		CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastAccount, "" + (++account));
		SqliteDao.clear();
		// All five are saved with optype 1; 1002 has a null pinyin and 1004 has a non-letter name.
		ContactDALEx.get().save(new ContactDALEx[]{
				contact("1001", "张三", "zhangsan", "1"),
				contact("1002", "李四", null, "1"),
				contact("1003", "王五", "wangwu", "1"),
				contact("1004", "_bot", "_bot", "1"),
				contact("1005", "赵六", "zhaoliu", "1")});
	}

	private static ContactDALEx contact(String number, String name, String pinyin, String optype) {
		ContactDALEx contact = new ContactDALEx();
		contact.setUsernumber(number);
		contact.setUsername(name);
		contact.setPinyin(pinyin);
		contact.setOptype(optype);
		return contact;
	}

	/**
	 * Keeps the query's order, so the asserts below check ordering too.
	 */
	private static List<String> numbers(List<ContactDALEx> contacts) {
		List<String> numbers = new ArrayList<String>();
		for (ContactDALEx contact : contacts) {
			numbers.add(contact.getUsernumber());
		}
		return numbers;
	}

	@Test
	public void findsByUsernumberAndAppliesIncrements() {
		ContactDALEx found = ContactDALEx.get().queryByUsernumber("1002");
		assertEquals("李四", found.getUsername());
		// A contact saved without pinyin gets the pinyin of its name.
		assertEquals("lisi", found.getPinyin());
		assertEquals("1003", ((ContactDALEx) ContactDALEx.get().findById("1003")).getUsernumber());
		// An unknown number gives null rather than throwing.
		assertNull(ContactDALEx.get().queryByUsernumber("9999"));

		// An increment updates optype 2 rows in place and deletes the others (optype 3).
		ContactDALEx.get().save(new ContactDALEx[]{
				contact("1001", "张三丰", "zhangsanfeng", "2"), contact("1005", "赵六", "zhaoliu", "3")});
		assertEquals("张三丰", ContactDALEx.get().queryByUsernumber("1001").getUsername());
		assertNull(ContactDALEx.get().queryByUsernumber("1005"));
		// Five saved, 1005 deleted by the optype 3 increment, so four remain.
		assertEquals(4, ContactDALEx.get().queryAllContact().size());
		assertEquals("1001", ContactDALEx.get().queryByUsername("张三丰").getUsernumber());
	}

	@Test
	public void findsSeveralInTheOrderGiven() {
		// The result follows the order given ("1003" before "1001"), and the unknown 9999 is left
		// out.
		assertEquals(Arrays.asList("1003", "1001"), numbers(ContactDALEx.get().queryByUsernumbers("1003,1001,9999")));
		assertEquals(Arrays.asList("1002", "1005"), numbers(ContactDALEx.get().queryByUsernumbers(new String[]{"1002", "1005"})));
		assertEquals(Arrays.asList("1004", "1001"), numbers(ContactDALEx.get().queryByUsernumbers(new int[]{1004, 1001})));
		assertEquals(Arrays.asList("1003"), numbers(ContactDALEx.get().queryByUsernumbers(Arrays.asList("1003"))));
		// An empty number list yields an empty list, not null.
		assertTrue(ContactDALEx.get().queryByUsernumbers("").isEmpty());
	}

	@Test
	public void searchesByNameOrPinyinWithinOrOutsideNumbers() {
		// "zha" matches the pinyin of zhangsan and zhaoliu, giving 1001 then 1005.
		assertEquals(Arrays.asList("1001", "1005"), numbers(ContactDALEx.get().queryBySearch("zha")));
		assertEquals(Arrays.asList("1002"), numbers(ContactDALEx.get().queryBySearch("李")));

		// Within the approvers "12,-1,1003,1005", outside the copy users "1001,1002".
		assertEquals(Arrays.asList("1003", "1005"), numbers(ContactDALEx.get().queryBySearch("", "12,-1,1003,1005")));
		// Excluding 1001 and 1002 leaves 1003, 1005 and 1004, with the underscore name last.
		assertEquals(Arrays.asList("1003", "1005", "1004"), numbers(ContactDALEx.get().queryOtherBySearch("", "1001,1002")));

		// The limit list comes plain or quoted as for SQL; its values are bound, not read as SQL.
		assertEquals(Arrays.asList("1003", "1001"), numbers(ContactDALEx.get().queryByLimitSearch("", "'1001','1003'")));
		// Of the limit 1001,1003, only wangwu's pinyin contains "wang".
		assertEquals(Arrays.asList("1003"), numbers(ContactDALEx.get().queryByLimitSearch("wang", "1001,1003")));
		// A value shaped like SQL is matched only as a literal number, so nothing is found.
		assertTrue(ContactDALEx.get().queryByLimitSearch("", "'x'' or ''1''=''1'").isEmpty());
	}

	@Test
	public void listsAllByPinyinWithNonLettersLast() {
		List<ContactDALEx> all = ContactDALEx.get().queryAllContact();
		// By pinyin: lisi, wangwu, zhangsan, zhaoliu, then _bot last.
		assertEquals(Arrays.asList("1002", "1003", "1001", "1005", "1004"), numbers(all));
		assertNotNull(all.get(0).getUsername());
	}
}
