/*
 * Checks ClassUtil's reflection helpers: which types count as simple values, how getter and setter
 * names become property names, and how a property's declared generic type yields its element type.
 */
package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ClassUtilTest {

	public static class Bean {
		public List<Date2> getItems() {
			return null;
		}

		public String getOrgId() {
			return null;
		}
	}

	public static class Date2 {
	}

	@Test
	public void simpleValueTypes() {
		// isPrimitive accepts wrappers, String, BigDecimal and Timestamp as well as real
		// primitives, while a bean class and a collection interface are refused.
		for (Class<?> c : new Class<?>[] { int.class, Integer.class, String.class, BigDecimal.class, Timestamp.class }) {
			assertTrue(c.getName(), ClassUtil.isPrimitive(c));
		}
		assertFalse(ClassUtil.isPrimitive(Bean.class));
		assertFalse(ClassUtil.isPrimitive(List.class));
	}

	@Test
	public void propertyNamesAndElementTypes() throws Exception {
		assertEquals("orgId", ClassUtil.removeGSflag("getOrgId"));
		assertEquals("orgId", ClassUtil.getPropertyName("setOrgId", "set", false));
		// A prefix that doesn't match the method name gives null rather than a name.
		assertNull(ClassUtil.getPropertyName("getOrgId", "set", false));
		Map<String, java.lang.reflect.Type> props = ClassUtil.getClassAllPropertNames(Bean.class);
		assertEquals(String.class, props.get("orgId"));
		assertEquals(Date2.class, ClassUtil.getExtractType(props.get("items")));
		assertNull(ClassUtil.getExtractType(String.class));
	}
}
