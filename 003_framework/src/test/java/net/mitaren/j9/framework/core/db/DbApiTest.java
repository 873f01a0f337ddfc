/*
 * Runs DbApi against a real table. Each test starts from the five rows saved in seed: ann 10, bob
 * 20, cid 30 and dan 40 of kind x, and eve 50 of kind y. It then reaches them through HQL, SQL,
 * Criteria and stored procedures, and checks the rows returned, the FlipInfo totals and the effect
 * of writes. seed hands the Spring context to SpringContextUtil before the first DbApi call, and
 * release clears it afterwards.
 */
package net.mitaren.j9.framework.core.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.util.SpringContextUtil;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

/** DbApi on MariaDB (database j9 on 127.0.0.1:3306, user j9/j9); each test runs in a rolled-back HibernateTransactionManagerEx transaction. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:dbapi-test.xml")
@Transactional
public class DbApiTest {

	/**
	 * Entity named TItem, so HQL refers to it by that name, mapped to table t_dbapi_item. Its id
	 * is generated by the database, so save returns the new key.
	 */
	@Entity(name = "TItem")
	@Table(name = "t_dbapi_item")
	public static class Item {
		@Id
		@GeneratedValue(strategy = GenerationType.IDENTITY)
		private Long id;
		private String name;
		private Integer age;
		private String kind;

		public Item() {
		}

		/**
		 * Leaves id null so that save assigns it.
		 */
		Item(String name, Integer age, String kind) {
			this.name = name;
			this.age = age;
			this.kind = kind;
		}

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getAge() { return age; }
		public void setAge(Integer age) { this.age = age; }
		public String getKind() { return kind; }
		public void setKind(String kind) { this.kind = kind; }
	}

	@Autowired
	private ApplicationContext ctx;
	/**
	 * Looked up by the session factory bean name, which the tests' transaction also uses.
	 */
	private final DbApi db = DbApi.getInstance("dbApiTestSessionFactory");

	@Before
	public void seed() {
		SpringContextUtil.getInstance().setApplicationContext(ctx);
		// The four kind-x rows with ages 10 to 40 and the one kind-y row at 50 are the basis of
		// every expected name list and count below.
		db.save(null, Arrays.asList(new Item("ann", 10, "x"), new Item("bob", 20, "x"), new Item("cid", 30, "x"),
				new Item("dan", 40, "x"), new Item("eve", 50, "y")));
	}

	@After
	public void release() {
		// Clears the process-wide context so it does not outlive this test.
		SpringContextUtil.getInstance().setApplicationContext(null);
	}

	/**
	 * Builds a map from alternating key and value arguments. An odd count fails on the last key
	 * with ArrayIndexOutOfBoundsException, and a non-String key fails with ClassCastException.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * startNo behaves as a zero-based row offset. Over bob, cid and dan, flip(1, 2) gives cid and
	 * dan.
	 */
	private static FlipInfo flip(int start, int size) {
		FlipInfo f = new FlipInfo();
		f.setStartNo(start);
		f.setSize(size);
		f.setNeedTotal(true);
		return f;
	}

	/**
	 * Joins each row's name with commas, reading a Map row's "name" entry or an Item's getter. An
	 * empty list gives "".
	 */
	@SuppressWarnings("unchecked")
	private static String names(List<?> rows) {
		String s = "";
		for (Object r : rows) {
			s += (s.isEmpty() ? "" : ",") + (r instanceof Map ? ((Map<String, Object>) r).get("name") : ((Item) r).getName());
		}
		return s;
	}

	/**
	 * Bracketed keys become conditions in place of {$condi}, while plain keys bind named
	 * parameters. Here kind x with age between 20 and 50 matches bob, cid and dan, for a total of
	 * 3.
	 */
	@Test
	public void hqlQueriesPageAndTakeTheConditionGrammar() {
		FlipInfo f = flip(1, 2);
		List<?> items = db.queryHQL("from TItem i where i.kind = :kind {$condi} order by i.age",
				map("kind", "x", "i.age[between]", new Object[] { 20, 50 }), f);
		assertEquals("cid,dan", names(items));
		assertEquals(3L, (long) f.getTotal());
		// The returned page is the same list object that FlipInfo holds as its data.
		assertSame(items, f.getData());

		f = flip(0, 10);
		// Aliased columns come back as map rows keyed by alias. With no kind filter, age >= 40
		// matches dan and eve.
		List<?> rows = db.queryHQL("select i.name as name, i.age as age from TItem i where 1=1 {$condi} order by i.age",
				map("i.age[>=]", 40), f);
		assertEquals("dan,eve", names(rows));
		assertEquals(2L, (long) f.getTotal());

		assertEquals(20, (int) ((Item) db.queryHQLUniqueResult("from TItem where name = :name", map("name", "bob"))).getAge());
	}

	/**
	 * The surrounding transaction does not cover otherSessionFactory, so findByPK through that
	 * factory must throw InfrastructureException.
	 */
	@Test(expected = InfrastructureException.class)
	public void aCallWithoutItsOwnTransactionIsRefused() {
		DbApi.getInstance("otherSessionFactory").findByPK(Item.class, 1L);
	}

	@Test
	public void sqlQueriesPageMapRowsToBeansAndGiveUniqueResults() {
		FlipInfo f = flip(0, 1);
		// kind x with age in 10, 30 or 50 matches ann and cid, since eve is kind y. The total is
		// 2, and a page of one gives ann.
		List<Map<String, Object>> rows = db.querySQL("select name, age from t_dbapi_item where kind = :kind {$condi} order by age",
				map("kind", "x", "age[in]", Arrays.asList(10, 30, 50)), f);
		assertEquals("ann", names(rows));
		assertEquals(2L, (long) f.getTotal());

		// Positional ? parameters come from a List, and a null FlipInfo returns every row.
		rows = db.querySQL("select name from t_dbapi_item where age > ? and kind = ? order by age", Arrays.<Object> asList(15, "x"), null);
		assertEquals("bob,cid,dan", names(rows));

		f = flip(0, 10);
		// The like template %$v% with "n" matches names containing n, which are ann and dan.
		// Item.class maps the columns onto beans, so dan's age reads 40.
		List<Item> beans = db.querySQL("select name, age from t_dbapi_item where 1=1 {$condi} order by age", map("name[like]%$v%", "n"), f, Item.class);
		assertEquals("ann,dan", names(beans));
		assertEquals(40, (int) beans.get(1).getAge());
		assertSame(beans, f.getData());

		assertEquals(4L, ((Number) db.querySQLUniqueResultMap("select count(*) as c from t_dbapi_item where kind = :kind", map("kind", "x")).get("c")).longValue());
		assertEquals(50, (int) db.querySQLUniqueResult("select name, age from t_dbapi_item where name = :name", map("name", "eve"), Item.class).getAge());
	}

	@Test
	public void executesStatementsAndBatches() {
		List<Object> rows = new ArrayList<Object>();
		rows.add(map("name", "fay", "age", 60, "kind", "z"));
		rows.add(new Item("gus", 70, "z"));
		// A map row and an Item bean are both bound by parameter name, inserting fay 60 and gus 70
		// of kind z.
		db.executeSQLBatch("insert into t_dbapi_item(name, age, kind) values (:name, :age, :kind)", rows);
		assertEquals(2, db.executeHQL("update TItem set age = age + 1 where kind = :kind", map("kind", "z")));
		// After the update the ages are 61 and 71. The bracketed age[>] 65 narrows the delete even
		// without {$condi}, so only gus goes.
		assertEquals(1, db.executeSQL("delete from t_dbapi_item where kind = :kind", map("kind", "z", "age[>]", 65)));
		// Both statements take the same map: fay's kind becomes w (1 row), then the kind-w rows
		// are deleted (1 row).
		assertArrayEquals(new Integer[] { 1, 1 }, db.executeBatchSQLs(new String[] { "update t_dbapi_item set kind = :kind where name = :name",
				"delete from t_dbapi_item where kind = :kind" }, map("kind", "w", "name", "fay")));
		assertEquals("ann,bob,cid,dan,eve", names(db.querySQL("select name from t_dbapi_item order by age", null)));
	}

	@Test
	public void writesEntitiesAndFindsThemByCriteria() {
		Item it = new Item("hal", 80, "e");
		// save returns the generated key. findByPK then returns the very instance the session
		// already holds.
		Long id = (Long) db.save(null, (Object) it);
		assertSame(it, db.findByPK(Item.class, id));
		it.setAge(81);
		db.update(null, (Object) it);
		Item copy = new Item("hal", 82, "e");
		copy.setId(id);
		// A separate copy carrying the same id is written with saveOrUpdate, and the SQL read sees
		// its age 82.
		db.saveOrUpdate(null, (Object) copy);
		assertEquals(82, ((Number) db.querySQLUniqueResultMap("select age from t_dbapi_item where id = :id", map("id", id)).get("age")).intValue());
		db.delete(null, (Object) it);
		// A unique-result query matching no row gives null.
		assertNull(db.querySQLUniqueResultMap("select age from t_dbapi_item where id = :id", map("id", id)));

		Map<String, Object> removed = map("age[>=]", 1);
		// __removeKey names conditions to drop, so age[>=] is ignored. kind x with name not cid
		// leaves ann, bob and dan (total 3), and offset 1 with size 2 gives bob and dan.
		Map<String, Object> req = map("kind", "x", "age[>=]", 20, "name[!=]", "cid", "__removeKey", removed);
		FlipInfo f = flip(1, 2);
		List<Item> found = db.find(Item.class, req, Collections.singletonList(Order.asc("age")), f);
		assertEquals("bob,dan", names(found));
		assertEquals(3L, (long) f.getTotal());
		// The caller's map still holds the dropped key afterwards.
		assertEquals(20, req.get("age[>=]"));
		assertEquals("dan", names(db.find(Item.class, map("kind", "x", "age[>=]", 35), null)));

		f = flip(0, 2);
		// With a name-only projection, the kind-x rows ordered by age give ann and bob on a page
		// of 2, and the total is 4.
		assertEquals("ann,bob", names(db.find(Item.class, map("kind", "x"), Projections.projectionList().add(Projections.property("name"), "name"),
				Collections.singletonList(Order.asc("age")), f)));
		assertEquals(4L, (long) f.getTotal());
	}

	@Test
	public void updateSimpleSetsTheKeyedRowAndRefusesAMapWithoutTheKey() {
		Object id = db.querySQLUniqueResultMap("select id from t_dbapi_item where name = :name", map("name", "bob")).get("id");
		// The map holding the key id updates only the columns given, setting bob's age to 21.
		db.updateSimple(Item.class, map("id", id, "age", 21));
		try {
			db.updateSimple(Item.class, map("name", "zed", "age", 1));
			fail("an update without the key must be refused");
		} catch (IllegalArgumentException e) {
		}
		// Ages 10, 21, 30, 40 and 50 under the original names show that the refused update changed
		// nothing.
		assertEquals("ann,bob,cid,dan,eve", names(db.querySQL("select name from t_dbapi_item where age in (10, 21, 30, 40, 50) order by age", null)));
	}

	@Test
	public void callsStoredProcedures() {
		Map<String, Integer> out = new HashMap<String, Integer>();
		// Output parameters are declared by name with a java.sql.Types code.
		out.put("n", Types.INTEGER);
		List<List<Map<String, Object>>> rt = db.executeProcSql("{call t_dbapi_count(:lo, :hi, :n)}", map("lo", 20, "hi", 40), out, false);
		// Ages 20 to 40 count 3. With false, the out values come back in the first list, under
		// procOutPutDefaultFieldName.
		assertEquals(3, ((Number) rt.get(0).get(0).get(DbApi.procOutPutDefaultFieldName)).intValue());

		// Positional arguments are given as an array, inserting ivy at 90.
		db.executeProcSql("{call t_dbapi_add(?, ?)}", new Object[] { "ivy", 90 }, false);
		assertEquals(90, ((Number) db.querySQLUniqueResultMap("select age from t_dbapi_item where name = :name", map("name", "ivy")).get("age")).intValue());

		// With true, the procedure's result set comes first and the out values follow in the next
		// list. Ages from 40 match dan, eve and ivy.
		rt = db.executeProcSql("{call t_dbapi_list(:lo, :n)}", map("lo", 40), out, true);
		assertEquals("dan,eve,ivy", names(rt.get(0)));
		assertEquals(3, ((Number) rt.get(1).get(0).get(DbApi.procOutPutDefaultFieldName)).intValue());
	}
}
