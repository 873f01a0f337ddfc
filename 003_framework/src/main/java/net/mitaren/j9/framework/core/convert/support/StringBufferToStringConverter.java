/*
 * Returns a String holding the buffer's current characters, through StringBuffer.toString.
 */
package net.mitaren.j9.framework.core.convert.support;

import net.mitaren.j9.framework.core.convert.converter.Converter;

public final class StringBufferToStringConverter implements Converter<StringBuffer, String> {

	@Override
	public String convert(StringBuffer source, Object... arg) {
		return source.toString();
	}
}
