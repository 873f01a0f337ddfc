/*
 * Formats a date as text, date-only by default or with time for a Timestamp, unless a pattern is
 * passed first.
 */
package net.mitaren.j9.framework.core.convert.support;

import java.sql.Timestamp;
import java.util.Date;

import net.mitaren.j9.framework.core.convert.converter.Converter;
import net.mitaren.j9.framework.util.DateUtil;

@SuppressWarnings("all")
public final class DateToStringConverter implements Converter<Date, String> {
	@Override
	public String convert(Date source, Object... arg) {
		if (source == null) {
			return null;
		}
		String format = "yyyy-MM-dd";
		if (Timestamp.class.isInstance(source)) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		// A caller's pattern overrides both defaults; it must be a String or the cast fails.
		if (arg != null && arg.length > 0) {
			format = (String)arg[0];
		}
		return DateUtil.format(source, format);
	}
}
