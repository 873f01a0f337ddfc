/*
 * Converts a string to its first character; an empty string throws
 * StringIndexOutOfBoundsException.
 */
package net.mitaren.j9.framework.core.convert.support;

import net.mitaren.j9.framework.core.convert.converter.Converter;

public class StringToCharacterConverter implements Converter<String, Character> {
	@Override
	public Character convert(String source, Object... objs) {
		return source.charAt(0);
	}
}
