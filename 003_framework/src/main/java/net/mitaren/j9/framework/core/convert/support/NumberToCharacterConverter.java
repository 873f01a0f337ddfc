package net.mitaren.j9.framework.core.convert.support;

import net.mitaren.j9.framework.core.convert.converter.Converter;

/**
 * Converts a Number to the Character with that code, so 65 gives 'A'.
 */
public final class NumberToCharacterConverter implements Converter<Number, Character> {

	@Override
	public Character convert(Number source, Object... arg) {
		return Character.valueOf((char) source.intValue());
	}
}
