/*
 * Gives the service one converter for String to any Number subclass. getConverter builds a
 * StringToNumber bound to the requested class, and its convert dispatches on that class to the
 * matching parse call.
 */
package net.mitaren.j9.framework.core.convert.support;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.mitaren.j9.framework.core.convert.converter.Converter;
import net.mitaren.j9.framework.core.convert.converter.ConverterFactory;

/**
 * Parses a String as the target Number class. Surrounding whitespace is ignored, a blank String
 * gives null, and text that is not a number of that class throws NumberFormatException.
 */
public final class StringToNumberConverterFactory implements ConverterFactory<String, Number> {

	@Override
	public <T extends Number> Converter<String, T> getConverter(Class<T> targetType) {
		return new StringToNumber<T>(targetType);
	}

	private static final class StringToNumber<T extends Number> implements Converter<String, T> {

		private final Class<T> targetType;

		public StringToNumber(Class<T> targetType) {
			this.targetType = targetType;
		}

		@Override
		public T convert(String source, Object... arg) {
			// Trimming comes first, so " 12 " parses as 12 and "   " gives null.
			String value = source.trim();
			if (value.length() == 0) {
				return null;
			}
			Number number;
			// The classes are compared exactly, so a Number subclass outside these eight, such as
			// AtomicInteger, reaches the IllegalArgumentException below.
			if (this.targetType == Byte.class) {
				number = Byte.valueOf(value);
			} else if (this.targetType == Short.class) {
				number = Short.valueOf(value);
			} else if (this.targetType == Integer.class) {
				// Integer.valueOf takes only decimal digits with an optional sign, so "1.5" and
				// "1e3" throw NumberFormatException here, while Double.valueOf accepts both.
				number = Integer.valueOf(value);
			} else if (this.targetType == Long.class) {
				number = Long.valueOf(value);
			} else if (this.targetType == Float.class) {
				number = Float.valueOf(value);
			} else if (this.targetType == Double.class) {
				number = Double.valueOf(value);
			} else if (this.targetType == BigInteger.class) {
				number = new BigInteger(value);
			} else if (this.targetType == BigDecimal.class) {
				number = new BigDecimal(value);
			} else {
				throw new IllegalArgumentException("Cannot convert String [" + source + "] to [" + this.targetType.getName() + "]");
			}
			// Each branch already built an instance of targetType, so the cast only satisfies the
			// generic return type.
			return this.targetType.cast(number);
		}
	}
}
