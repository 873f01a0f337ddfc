package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class BeanUtilTest {

	public static class B {
		public Integer getX() {
			return 1;
		}
	}

	public static class A {
		public B getB() {
			return new B();
		}

		public Integer getY() {
			return 2;
		}
	}

	/** a nested bean two levels deep, then later fields (a map keeps the order) */
	private static Map<String, Object> root() {
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("a", new A());
		root.put("z", 3);
		root.put("n", null);
		return root;
	}

	@Test
	public void toMapAllDataLvNestsEachFieldUnderItsOwnBean() {
		assertEquals("{a={b={x=1}, y=2}, z=3}", BeanUtil.toMapAllDataLv(root(), null, false).toString());
		// a list whose element holds a nested bean, then a later field
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		list.put("l", Arrays.asList(new A()));
		list.put("z", 3);
		assertEquals("{z=3, l=[{b={x=1}, y=2}]}", BeanUtil.toMapAllDataLv(list, null, false).toString());
	}

	@Test
	public void keepNullKeepsNestedValuesAndNullFields() {
		assertEquals("{a={b={x=1}, y=2}, z=3, n=null}", BeanUtil.toMapAllDataLv(root(), null, true).toString());
	}
}
