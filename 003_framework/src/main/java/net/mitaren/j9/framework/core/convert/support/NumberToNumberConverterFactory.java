package net.mitaren.j9.framework.core.convert.support;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.mitaren.j9.framework.core.convert.converter.Converter;
import net.mitaren.j9.framework.core.convert.converter.ConverterFactory;

/**
 * Converts a Number to another Number class. Narrowing works as a Java cast does, so a Long out
 * of the int range wraps around and a fraction is cut off.
 */
public final class NumberToNumberConverterFactory implements ConverterFactory<Number, Number> {

	@Override
	public <T extends Number> Converter<Number, T> getConverter(Class<T> targetType) {
		return new NumberToNumber<T>(targetType);
	}

	private static final class NumberToNumber<T extends Number> implements Converter<Number, T> {

		private final Class<T> targetType;

		public NumberToNumber(Class<T> targetType) {
			this.targetType = targetType;
		}

		@Override
		public T convert(Number source, Object... arg) {
			Number value;
			if (this.targetType.isInstance(source)) {
				value = source;
			} else if (this.targetType == Byte.class) {
				value = Byte.valueOf(source.byteValue());
			} else if (this.targetType == Short.class) {
				value = Short.valueOf(source.shortValue());
			} else if (this.targetType == Integer.class) {
				value = Integer.valueOf(source.intValue());
			} else if (this.targetType == Long.class) {
				value = Long.valueOf(source.longValue());
			} else if (this.targetType == Float.class) {
				value = Float.valueOf(source.floatValue());
			} else if (this.targetType == Double.class) {
				value = Double.valueOf(source.doubleValue());
			} else if (this.targetType == BigInteger.class) {
				value = source instanceof BigDecimal ? ((BigDecimal) source).toBigInteger() : BigInteger.valueOf(source.longValue());
			} else if (this.targetType == BigDecimal.class) {
				// Through the text, so 0.1d gives 0.1 and a BigInteger keeps every digit.
				value = new BigDecimal(source.toString());
			} else {
				throw new IllegalArgumentException("Cannot convert [" + source + "] of type ["
						+ source.getClass().getName() + "] to [" + this.targetType.getName() + "]");
			}
			return this.targetType.cast(value);
		}
	}
}
