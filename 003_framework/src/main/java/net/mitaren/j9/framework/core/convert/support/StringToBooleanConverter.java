/*
 * Parses text into a Boolean using fixed, case-sensitive word lists, after trimming surrounding
 * whitespace.
 */
package net.mitaren.j9.framework.core.convert.support;

import java.util.HashSet;
import java.util.Set;

import net.mitaren.j9.framework.core.convert.converter.Converter;

public final class StringToBooleanConverter implements Converter<String, Boolean> {

	/**
	 * Each set holds eight spellings and matching is exact, so " True" trims to "True", which is
	 * in neither set, and the call throws.
	 */
	private static final Set<String> trueValues = new HashSet<String>(9);
	private static final Set<String> falseValues = new HashSet<String>(9);

	static {
		trueValues.add("true");
		falseValues.add("false");
		trueValues.add("TRUE");
		falseValues.add("FALSE");
		trueValues.add("on");
		falseValues.add("off");
		trueValues.add("ON");
		falseValues.add("OFF");
		trueValues.add("yes");
		falseValues.add("no");
		trueValues.add("YES");
		falseValues.add("NO");
		trueValues.add("y");
		falseValues.add("n");
		trueValues.add("Y");
		falseValues.add("N");
		trueValues.add("1");
		falseValues.add("0");
	}

	@Override
	public Boolean convert(String source, Object... objs) {
		String value = source.trim();
		// Blank or whitespace-only input means no value, so null is returned rather than FALSE.
		if (value.length() == 0) {
			return null;
		}
		// The error message quotes the untrimmed source, so " maybe " is reported with its spaces.
		if (trueValues.contains(value))         return Boolean.TRUE;
		else if (falseValues.contains(value))   return Boolean.FALSE;
		else
			throw new IllegalArgumentException("Invalid boolean value '" + source + "'");
	}
}
