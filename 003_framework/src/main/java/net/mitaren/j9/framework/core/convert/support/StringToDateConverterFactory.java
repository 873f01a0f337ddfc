package net.mitaren.j9.framework.core.convert.support;

import java.util.Date;

import net.mitaren.j9.framework.core.convert.converter.Converter;
import net.mitaren.j9.framework.core.convert.converter.ConverterFactory;
import net.mitaren.j9.framework.util.DateUtil;

/**
 * Parses a String as a java.util.Date or a subclass of it. A first argument is the date pattern,
 * as for DateToStringConverter.
 */
public final class StringToDateConverterFactory implements ConverterFactory<String, Date> {

	@Override
	public <T extends Date> Converter<String, T> getConverter(Class<T> targetType) {
		return new StringToDate<T>(targetType);
	}

	private static final class StringToDate<T extends Date> implements Converter<String, T> {

		private final Class<T> targetType;

		public StringToDate(Class<T> targetType) {
			this.targetType = targetType;
		}

		@Override
		public T convert(String source, Object... arg) {
			if (arg != null && arg.length > 0) {
				// Only Date, java.sql.Date and Timestamp; a parse failure throws.
				return DateUtil.parseDate(source, (String) arg[0], this.targetType);
			}
			// Without a pattern, "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" is picked by the length, and
			// text that does not parse gives null.
			Date date = DateUtil.parse(source);
			if (date == null || this.targetType == Date.class) {
				return this.targetType.cast(date);
			}
			try {
				// Subclasses such as Timestamp are built from the milliseconds.
				return this.targetType.getConstructor(long.class).newInstance(date.getTime());
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot convert String [" + source + "] to [" + this.targetType.getName() + "]", e);
			}
		}
	}
}
