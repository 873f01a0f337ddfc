/*
 * Checks that ByteUtil.toLong undoes ByteUtil.toByteArray for a positive, a negative and a
 * multi-byte long.
 */
package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilTest {

	/** toLong reads back what toByteArray writes */
	@Test
	public void longSurvivesByteArrayRoundTrip() {
		for (long v : new long[] { 1L, -2L, 0x0102030405060708L }) {
			assertEquals(v, ByteUtil.toLong(ByteUtil.toByteArray(v)));
		}
	}
}
