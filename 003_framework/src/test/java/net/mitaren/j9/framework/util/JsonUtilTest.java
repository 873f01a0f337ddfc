package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.google.gson.JsonObject;

public class JsonUtilTest {

	public static class Item {
		public String getName() {
			return null;
		}
	}

	public static class Inner {
		public List<Item> getItems() {
			return null;
		}
	}

	public static class Outer {
		public Inner getInner() {
			return null;
		}
	}

	/** a nested bean's getter returning a list of a bean type not yet described gets its extractType */
	@Test
	public void classToJsonDescribesElementTypeOfNestedList() {
		JsonObject items = JsonUtil.classToJson(Outer.class).getAsJsonObject("inner").getAsJsonObject("fields").getAsJsonObject("Items");
		assertEquals("{\"class\":\"java.util.List\",\"extractType\":{\"fields\":{\"Name\":{\"class\":\"java.lang.String\"}},\"class\":\""
				+ Item.class.getName() + "\"}}", items.toString());
	}
}
