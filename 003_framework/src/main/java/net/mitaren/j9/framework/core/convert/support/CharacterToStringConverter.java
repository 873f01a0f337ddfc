package net.mitaren.j9.framework.core.convert.support;

import net.mitaren.j9.framework.core.convert.converter.Converter;

/**
 * A converter that converts from a Character to a String by calling
 * {@link Character#toString()}.
 */
public class CharacterToStringConverter implements Converter<Character, String> {

	@Override
	public String convert(Character source, Object... arg) {
		// A null source throws NullPointerException here; 'a' becomes "a".
		return source.toString();
	}
}
