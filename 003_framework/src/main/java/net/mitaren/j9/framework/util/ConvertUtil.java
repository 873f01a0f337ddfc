package net.mitaren.j9.framework.util;

import net.mitaren.j9.framework.core.convert.ConversionException;
import net.mitaren.j9.framework.core.convert.support.ConversionServiceAbs;

/**
 * <pre>
 * 类型转换工具类
 * </pre>
 * All methods go through one ConversionServiceAbs with the default converters. A null value
 * gives null, and a failed conversion throws ConversionException, except where a default value
 * is given.
 */
public abstract class ConvertUtil {

	private static final ConversionServiceAbs conversionService = new ConversionServiceAbs();

	/**
	 * @param args
	 *            optional conversion arguments, such as the pattern for a Date to or from a
	 *            String
	 */
	public static <T> T convert(Object source, Class<T> targetType, Object... args) {
		return conversionService.convert(source, targetType, args);
	}

	/** Null stays null, unlike ObjectUtil.toString. A Date gives "yyyy-MM-dd". */
	public static String toString(Object value) {
		return convert(value, String.class);
	}

	public static Boolean toBoolean(Object value) {
		return convert(value, Boolean.class);
	}

	public static Boolean toBoolean(Object value, boolean defaultValue) {
		return convertOrDefault(value, Boolean.class, defaultValue);
	}

	public static Integer toInteger(Object value) {
		return convert(value, Integer.class);
	}

	public static Integer toInteger(Object value, int defaultValue) {
		return convertOrDefault(value, Integer.class, defaultValue);
	}

	public static Long toLong(Object value) {
		return convert(value, Long.class);
	}

	public static Long toLong(Object value, long defaultValue) {
		return convertOrDefault(value, Long.class, defaultValue);
	}

	/** The default is given for a null result and for a failed conversion. */
	private static <T> T convertOrDefault(Object value, Class<T> targetType, T defaultValue) {
		try {
			T result = convert(value, targetType);
			return result == null ? defaultValue : result;
		} catch (ConversionException e) {
			return defaultValue;
		}
	}
}
