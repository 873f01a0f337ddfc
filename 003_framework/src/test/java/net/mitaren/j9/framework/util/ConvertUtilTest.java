/*
 * Checks ConvertUtil's conversions between text, numbers, booleans, dates, arrays and base64
 * bytes, with its default formats and with an explicit pattern, and how invalid input either
 * throws ConversionException or falls back to a default the caller gives.
 */
package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import net.mitaren.j9.framework.core.convert.ConversionException;

import org.junit.Test;

public class ConvertUtilTest {

	@Test
	public void convertsTextToValues() {
		assertEquals(Integer.valueOf(12), ConvertUtil.toInteger("12"));
		// Surrounding spaces are trimmed before parsing, and "1" counts as true.
		assertEquals(Long.valueOf(12), ConvertUtil.toLong(" 12 "));
		assertEquals(Boolean.TRUE, ConvertUtil.toBoolean("1"));
		assertEquals(Boolean.FALSE, ConvertUtil.toBoolean("false"));
		assertEquals(Integer.valueOf(5), ConvertUtil.convert(5L, Integer.class));
		assertNull(ConvertUtil.toString(null));
		// A null source gives null even for a primitive target type, not a zero default.
		assertNull(ConvertUtil.convert(null, int.class));
	}

	@Test
	public void convertsDatesBothWays() {
		// A date-only text parses to midnight, as the formatted output on the next line shows.
		Date day = ConvertUtil.convert("2024-01-02", Date.class);
		assertEquals("2024-01-02 00:00:00", ConvertUtil.convert(day, String.class, "yyyy-MM-dd HH:mm:ss"));
		Date time = ConvertUtil.convert("2024-01-02 03:04:05", Date.class);
		assertEquals("2024-01-02 03:04:05", ConvertUtil.convert(time, String.class, "yyyy-MM-dd HH:mm:ss"));
		assertEquals(time, ConvertUtil.convert("02/01/2024 03:04:05", Date.class, "dd/MM/yyyy HH:mm:ss"));
		// Without a pattern, toString formats a date as the day only and drops the time.
		assertEquals("2024-01-02", ConvertUtil.toString(time));
	}

	@Test
	public void joinsAndSplitsLists() {
		assertEquals("a,b,c", ConvertUtil.toString(Arrays.asList("a", "b", "c")));
		assertEquals("a,b,c", ConvertUtil.toString(new String[] { "a", "b", "c" }));
		assertArrayEquals(new String[] { "a", "b" }, ConvertUtil.convert("a,b", String[].class));
	}

	@Test
	public void base64BothWays() {
		// A byte array becomes base64 text, and converting that text to byte[] decodes it back.
		String text = ConvertUtil.toString("hi".getBytes());
		assertEquals("aGk=", text);
		assertArrayEquals("hi".getBytes(), ConvertUtil.convert(text, byte[].class));
	}

	@Test
	public void invalidValuesGiveConversionErrorOrDefault() {
		for (Class<?> type : new Class<?>[] { Integer.class, Boolean.class }) {
			try {
				ConvertUtil.convert("abc", type);
				fail(type.getName());
			} catch (ConversionException e) {
				// expected
			}
		}
		assertEquals(Integer.valueOf(-1), ConvertUtil.toInteger("abc", -1));
		assertEquals(Boolean.TRUE, ConvertUtil.toBoolean(null, true));
	}
}
