package net.mitaren.j9.framework.core.convert.support;

import net.mitaren.j9.framework.core.convert.converter.Converter;

/**
 * Converts any Object to a String by calling its toString(). More specific converters, such as
 * DateToStringConverter, are found first.
 */
public final class ObjectToStringConverter implements Converter<Object, String> {

	@Override
	public String convert(Object source, Object... arg) {
		return source.toString();
	}
}
