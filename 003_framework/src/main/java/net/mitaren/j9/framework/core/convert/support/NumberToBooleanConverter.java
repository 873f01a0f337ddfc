package net.mitaren.j9.framework.core.convert.support;

import net.mitaren.j9.framework.core.convert.converter.Converter;

/**
 * Zero gives FALSE and any other number TRUE, like "0" and "1" in StringToBooleanConverter.
 */
public final class NumberToBooleanConverter implements Converter<Number, Boolean> {

	@Override
	public Boolean convert(Number source, Object... arg) {
		return Boolean.valueOf(source.doubleValue() != 0);
	}
}
