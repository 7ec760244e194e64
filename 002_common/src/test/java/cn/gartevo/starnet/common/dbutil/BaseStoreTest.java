/*
 * Tests BaseStore against real tables built on its own data source. Before each test, setUp
 * recreates store_item and store_tagged with fresh sequences and seeds store_item with five rows.
 * The tests check generated ids, annotation-based table lookup, filtered and paged reads, partial
 * updates, raw SQL updates and map-based deletes. Failures come back as return values: 0 from
 * CreateModel and null from GetModel.
 */
package cn.gartevo.starnet.common.dbutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import cn.gartevo.starnet.common.model.Page;

public class BaseStoreTest {

	/**
	 * Public fields named after the columns; rows are read into them and written from them by
	 * name.
	 */
	public static class Item {
		public int id;
		public String name;
		public int age;
		public Date created;
	}

	@TableAnnotation(tableName = "store_tagged")
	public static class Tagged {
		public int id;
		public String name;
	}

	private static final Date CREATED = new Date(1000000000000L);
	/**
	 * The store supplies both the data under test and the data source that the checking
	 * JdbcTemplate uses.
	 */
	private BaseStore store = new BaseStore();
	private JdbcTemplate db;

	private static Item item(String name, int age) {
		Item item = new Item();
		item.name = name;
		item.age = age;
		item.created = CREATED;
		return item;
	}

	@Before
	public void setUp() {
		db = new JdbcTemplate(store.getDataSource());
		// Dropping and recreating each SEQ_ sequence restarts ids at 1, and the id assertions
		// below depend on that.
		for (String table : new String[] { "store_item", "store_tagged" }) {
			db.execute("drop table if exists " + table);
			db.execute("drop sequence if exists SEQ_" + table.toUpperCase());
			db.execute("create sequence SEQ_" + table.toUpperCase());
			db.execute("create table " + table
					+ " (id int primary key, name varchar(50), age int, created datetime)");
		}
		// Seeds ids 1 to 5 with names n1 to n5 and ages 21 to 25.
		for (int i = 1; i <= 5; i++) {
			store.CreateModel(item("n" + i, 20 + i), "store_item");
		}
	}

	private String names(String where) {
		return db.queryForList("select name from store_item where " + where
				+ " order by id", String.class).toString();
	}

	@Test
	public void createModel() {
		// The sixth insert returns its new id, 6. An insert into a missing table returns 0 instead
		// of throwing.
		assertEquals(6, store.CreateModel(item("n6", 26), "store_item"));
		assertEquals("[n1, n2, n3, n4, n5, n6]", names("age > 20"));
		assertEquals(0, store.CreateModel(item("x", 1), "no_such_table"));
	}

	@Test
	public void createModelTakesAnnotatedTable() {
		Tagged tagged = new Tagged();
		tagged.name = "t";
		// Both an empty and a null table name fall back to the @TableAnnotation table, and its
		// sequence hands out 1 and then 2.
		assertEquals(1, store.CreateModel(tagged, ""));
		assertEquals(2, store.CreateModel(tagged, null));
		assertEquals("[1, 2]", db.queryForList(
				"select id from store_tagged order by id", Integer.class).toString());
	}

	@Test
	public void readAndUpdateTakeAnnotatedTableWhenNoneIsNamed() {
		Tagged tagged = new Tagged();
		tagged.name = "t";
		store.CreateModel(tagged, null);
		store.CreateModel(tagged, null);
		tagged.name = "u";
		// Only the name column is written, and only row 2 matches the condition.
		assertEquals(1, store.updateModel(tagged, new String[] { "name" }, "id = 2", null));
		// get(1) is the row with id 2 because the results are ordered by id.
		assertEquals("u", store.GetModel(Tagged.class, "", "id", null).get(1).name);
		assertEquals(2, store.GetModelPage(Tagged.class, "", "id", "", 1, 10).count);
	}

	@Test
	public void getModel() {
		List<Item> items = store.GetModel(Item.class, "age > 23", "age desc", "store_item");
		assertEquals(2, items.size());
		assertEquals(5, items.get(0).id);
		assertEquals("n5", items.get(0).name);
		assertEquals(25, items.get(0).age);
		assertEquals(CREATED, items.get(0).created);
		assertEquals("n4", items.get(1).name);
		// A query that fails returns null rather than an empty list.
		assertNull(store.GetModel(Item.class, "no_such_column = 1", "", "store_item"));
	}

	@Test
	public void getModelPage() {
		// Five matching rows at two per page give count 5 and pagecount 3. Page 2 skips two rows,
		// so it holds n3 and n4.
		Page<Item> page = store.GetModelPage(Item.class, "age > 20", "id", "store_item", 2, 2);
		assertEquals(5, page.count);
		assertEquals(3, page.pagecount);
		assertEquals(2, page.data.size());
		assertEquals("n3", page.data.get(0).name);
		assertEquals("n4", page.data.get(1).name);
	}

	@Test
	public void updateModel() {
		// Only the listed age column is written, so row 2 keeps the name n2 even though the item
		// carries "x".
		assertEquals(1, store.updateModel(item("x", 99),
				new String[] { "age" }, "id = 2", "store_item"));
		assertEquals("[n2]", names("age = 99"));
		assertEquals("[n1, n3, n4, n5]", names("age < 99"));
	}

	@Test
	public void updateModelBySql() {
		assertEquals(2, store.updateModelBySql("update store_item set age = 0 where id < 3"));
		assertEquals("[n1, n2]", names("age = 0"));
	}

	@Test
	public void deleteModel() {
		// The map entry gives the column and the value to match; only one row has the name n3.
		assertEquals(1, store.DeleteModel(Collections.singletonMap("name", "n3"), "store_item"));
		assertEquals("[n1, n2, n4, n5]", names("age > 0"));
	}
}
