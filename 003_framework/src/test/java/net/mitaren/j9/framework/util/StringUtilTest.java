package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

	/** an empty search string or separator matches nothing, so the text comes back whole */
	@Test(timeout = 5000)
	public void emptySearchStringLeavesTextWhole() {
		assertEquals("abc", StringUtil.replace("abc", "", "x"));
		assertArrayEquals(new String[] { "a,b" }, StringUtil.split("a,b", "", false));
		assertArrayEquals(new String[] { "a", "b" }, StringUtil.split("a,b", ",", false));
	}
}
