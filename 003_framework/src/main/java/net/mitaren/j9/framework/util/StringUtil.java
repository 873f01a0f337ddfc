package net.mitaren.j9.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * <pre>
 * 字符串处理工具类
 * </pre>
 *
 * @file net.mitaren.j9.framework.util.StringUtil.java
 */
public abstract class StringUtil {

	/**
	 * Pad counts up to this limit use one char[] of exact size. Larger counts take the
	 * String-based leftPad.
	 */
	private static final int PAD_LIMIT = 8192;

	/**
	 * <pre>
	 * 过滤前台传入的空字符串
	 * </pre>
	 *
	 * @param data
	 * @return
	 */
	public static String filterNull(String data) {
		// A fresh empty instance is returned each time, so callers must compare with equals, not
		// ==.
		return data == null ? new String() : data;
	}

	/**
	 * <pre>
	 * 过滤前台传入的空字符串
	 * </pre>
	 *
	 * @param data
	 * @return
	 */
	public static String filterNullObject(Object data) {
		return (data == null) ? new String() : data.toString();
	}

	/**
	 * 字符串空判断
	 * 
	 * @param str
	 *            要判断的字符串
	 * @return 如果参数字符串为null则返回空字符串，否则返回原来的字符串
	 */
	public static String nullSafeToString(String str) {
		return str == null ? "" : str;
	}	
	
	/**
	 * Each of ", > and < becomes ’. That character is not one of the targets, so the pass order
	 * does not matter. A null input comes back as "".
	 */
	public static String deal(String s) {
		s = replace(s, "\"", "’");
		s = replace(s, ">", "’");
		s = replace(s, "<", "’");
		return s;
	}

	/**
	 * 字符串替换(默认无限制替换)
	 * 
	 * @param text
	 *            查找的字符串
	 * @param substring
	 *            要替换的子字符串
	 * @param replacement
	 *            替换为该字符串
	 * @return 替换后的新的字符串
	 */
	public static String replace(String text, String substring, String replacement) {
		return replace(text, substring, replacement, 0);
	}

	/**
	 * 字符串替换
	 * 
	 * @param text
	 *            查找的字符串
	 * @param substring
	 *            要替换的子字符串
	 * @param replacement
	 *            替换为该字符串
	 * @param max
	 *            最大替换个数
	 * @return 替换后的新的字符串
	 */
	public static String replace(String text, String substring, String replacement, int max) {
		// Any null argument yields "", not null.
		if (text == null || substring == null || replacement == null) {
			return "";
		}
		// max 0 means no limit. replace("a.b.c", ".", "-", 1) gives "a-b.c".
		if (max < 0) {
			throw new IllegalArgumentException("parameter counts can not be negative");
		}

		int spos = 0;
		StringBuffer sb = new StringBuffer();
		int len = substring.length();
		int start = text.indexOf(substring);
		int counts = 0;
		// Matches do not overlap, because scanning resumes after each match. replace("aaa", "aa",
		// "b") gives "ba". An empty substring matches nothing, so the text comes back unchanged.
		while (start != -1 && len > 0 && (max == 0 || counts < max)) {
			sb.append(text.substring(spos, start));
			sb.append(replacement);
			spos = start + len;
			start = text.indexOf(substring, spos);
			counts++;
		}
		sb.append(text.substring(spos, text.length()));
		return sb.toString();
	}

	/**
	 * 将字符串分割成StringTokenizer
	 * 
	 * @param text
	 * @param delimiters
	 * @return
	 */
	public static String[] split(String text, String delimiters) {
		if (text == null || delimiters == null) {
			return new String[0];
		}
		// Every character of delimiters separates tokens and runs of them collapse, so
		// split("a,,b;c", ",;") gives [a, b, c] with no empty entries.
		StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
		List<String> list = new ArrayList<String>();
		while (tokenizer.hasMoreTokens()) {
			list.add(tokenizer.nextToken());
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Unlike the two-argument form, splitstr is matched as a whole string, and empty pieces are
	 * kept unless ignoreEmpty is set.
	 */
	public static String[] split(String str, String splitstr, boolean ignoreEmpty) {
		if (str == null || splitstr == null) {
			return new String[0];
		}
		List<String> snlist = new ArrayList<String>();
		int index = 0;
		int totallen = str.length();
		// The <= lets the piece after a trailing separator be added. split("a,,b,", ",", false)
		// gives [a, "", b, ""], and with ignoreEmpty it gives [a, b]. An empty str yields [""]
		// unless ignoreEmpty is set. An empty splitstr matches nothing, so str is one piece.
		while (index <= totallen) {
			int foundat = str.indexOf(splitstr, index);
			if (foundat < 0 || splitstr.isEmpty()) {
				String newstr = str.substring(index);
				if (!ignoreEmpty || !newstr.equals("")) {
					snlist.add(newstr);
				}
				// Moving index past totallen ends the loop after the last piece.
				index = totallen + 1;
			} else {
				String newstr = str.substring(index, foundat);
				if (!ignoreEmpty || !newstr.equals("")) {
					snlist.add(newstr);
				}
				index = foundat + splitstr.length();
			}
		}
		return snlist.toArray(new String[snlist.size()]);
	}

	/**
	 * 将字符串分割成StringTokenizer,并trim所有字符
	 * 
	 * @param text
	 * @param delimiters
	 * @return
	 */
	public static String[] splitAndTrim(String text, String delimiters) {
		if (text == null || delimiters == null) {
			return new String[0];
		}
		StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
		List<String> list = new ArrayList<String>();
		while (tokenizer.hasMoreTokens()) {
			// Trimming happens after tokenizing, so a token of only spaces stays as an empty
			// string. splitAndTrim("a, ,b", ",") gives [a, "", b].
			list.add(tokenizer.nextToken().trim());
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Convert the first character of a string to upper-case.
	 */
	public static String capitalize(String str) {
		return changeFirstCharacterCase(str, true);
	}

	/**
	 * Convert the first character of a string to lower-case.
	 */
	public static String uncapitalize(String str) {
		return changeFirstCharacterCase(str, false);
	}

	private static String changeFirstCharacterCase(String str, boolean capitalize) {
		// checkNullOrEmpty also matches "null" in any case, so capitalize("null") returns "null"
		// unchanged.
		if (checkNullOrEmpty(str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		sb.append(capitalize ? Character.toUpperCase(str.charAt(0)) : Character.toLowerCase(str.charAt(0)));
		sb.append(str.substring(1));
		return sb.toString();
	}

	private static String padding(int repeat, char padChar) throws IndexOutOfBoundsException {
		// A count of zero returns "".
		if (repeat < 0) {
			throw new IndexOutOfBoundsException("Cannot pad a negative amount: " + repeat);
		}
		final char[] buf = new char[repeat];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = padChar;
		}
		return new String(buf);
	}

	/**
	 * Left pad a String with spaces (' ').
	 * 
	 * <p>
	 * The String is padded to the size of <code>size</code>
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.leftPad(null, *)   = null
	 * StringUtils.leftPad("", 3)     = "   "
	 * StringUtils.leftPad("bat", 3)  = "bat"
	 * StringUtils.leftPad("bat", 5)  = "  bat"
	 * StringUtils.leftPad("bat", 1)  = "bat"
	 * StringUtils.leftPad("bat", -1) = "bat"
	 * </pre>
	 * 
	 * @param str
	 *            the String to pad out, may be null
	 * @param size
	 *            the size to pad to
	 * @return left padded String or original String if no padding is necessary,
	 *         <code>null</code> if null String input
	 */
	public static String leftPad(String str, int size) {
		return leftPad(str, size, ' ');
	}

	/**
	 * Left pad a String with a specified character.
	 * 
	 * <p>
	 * Pad to a size of <code>size</code>
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.leftPad(null, *, *)     = null
	 * StringUtils.leftPad("", 3, 'z')     = "zzz"
	 * StringUtils.leftPad("bat", 3, 'z')  = "bat"
	 * StringUtils.leftPad("bat", 5, 'z')  = "zzbat"
	 * StringUtils.leftPad("bat", 1, 'z')  = "bat"
	 * StringUtils.leftPad("bat", -1, 'z') = "bat"
	 * </pre>
	 * 
	 * @param str
	 *            the String to pad out, may be null
	 * @param size
	 *            the size to pad to
	 * @param padChar
	 *            the character to pad with
	 * @return left padded String or original String if no padding is necessary,
	 *         <code>null</code> if null String input
	 */
	public static String leftPad(String str, int size, char padChar) {
		if (str == null) {
			return null;
		}
		int pads = size - str.length();
		if (pads <= 0) {
			return str; // returns original String when possible
		}
		// The String overload sends one-character pads back here only when pads <= PAD_LIMIT, so
		// this hand-off never returns. Both tests must stay the same, or the two methods would
		// call each other endlessly.
		if (pads > PAD_LIMIT) {
			return leftPad(str, size, String.valueOf(padChar));
		}
		return padding(pads, padChar).concat(str);
	}

	/**
	 * Left pad a String with a specified String.
	 * 
	 * <p>
	 * Pad to a size of <code>size</code>
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.leftPad(null, *, *)      = null
	 * StringUtils.leftPad("", 3, "z")      = "zzz"
	 * StringUtils.leftPad("bat", 3, "yz")  = "bat"
	 * StringUtils.leftPad("bat", 5, "yz")  = "yzbat"
	 * StringUtils.leftPad("bat", 8, "yz")  = "yzyzybat"
	 * StringUtils.leftPad("bat", 1, "yz")  = "bat"
	 * StringUtils.leftPad("bat", -1, "yz") = "bat"
	 * StringUtils.leftPad("bat", 5, null)  = "  bat"
	 * StringUtils.leftPad("bat", 5, "")    = "  bat"
	 * </pre>
	 * 
	 * @param str
	 *            the String to pad out, may be null
	 * @param size
	 *            the size to pad to
	 * @param padStr
	 *            the String to pad with, null or empty treated as single space
	 * @return left padded String or original String if no padding is necessary,
	 *         <code>null</code> if null String input
	 */
	public static String leftPad(String str, int size, String padStr) {
		if (str == null) {
			return null;
		}
		// Besides null and "", the pad text "null" in any case is also replaced by a single space.
		if (checkNullOrEmpty(padStr)) {
			padStr = " ";
		}
		int padLen = padStr.length();
		int strLen = str.length();
		int pads = size - strLen;
		if (pads <= 0) {
			return str; // returns original String when possible
		}
		if (padLen == 1 && pads <= PAD_LIMIT) {
			return leftPad(str, size, padStr.charAt(0));
		}

		if (pads == padLen) {
			return padStr.concat(str);
		} else if (pads < padLen) {
			return padStr.substring(0, pads).concat(str);
		} else {
			// The pad text repeats from its start and is cut where pads run out. leftPad("bat", 8,
			// "yz") has pads 5 and gives "yzyzybat".
			char[] padding = new char[pads];
			char[] padChars = padStr.toCharArray();
			for (int i = 0; i < pads; i++) {
				padding[i] = padChars[i % padLen];
			}
			return new String(padding).concat(str);
		}
	}

	// Empty checks
	// -----------------------------------------------------------------------
	/**
	 * <p>
	 * Checks if a String is null, empty ("") or "null" (ignoring case).
	 * </p>
	 * 
	 * @param data
	 *            the String to check, may be null
	 * @return <code>true</code> if the String is null, empty or "null"
	 */
	public static boolean checkNullOrEmpty(String data) {
		// Whitespace is not empty here, so "  " returns false.
		return data == null || "".equals(data) || "null".equalsIgnoreCase(data);
	}

	/**
	 * <p>
	 * Checks if a String is whitespace, empty ("") or null.
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.isBlank(null)      = true
	 * StringUtils.isBlank("")        = true
	 * StringUtils.isBlank(" ")       = true
	 * StringUtils.isBlank("bob")     = false
	 * StringUtils.isBlank("  bob  ") = false
	 * </pre>
	 * 
	 * @param data
	 *            the String to check, may be null
	 * @return <code>true</code> if the String is null, empty or whitespace
	 */
	public static boolean isBlank(String data) {
		int strLen;
		if (data == null || (strLen = data.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			// Character.isWhitespace decides, so a no-break space counts as content.
			if ((Character.isWhitespace(data.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * <p>
	 * Joins the elements of the provided array into a single String containing
	 * the provided list of elements.
	 * 
	 * <p>
	 * No separator is added to the joined String. Null objects or empty strings
	 * within the array are represented by empty strings.
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.join(null)            = null
	 * StringUtils.join([])              = ""
	 * StringUtils.join([null])          = ""
	 * StringUtils.join(["a", "b", "c"]) = "abc"
	 * StringUtils.join([null, "", "a"]) = "a"
	 * </pre>
	 * 
	 * @param array
	 *            the array of values to join together, may be null
	 * @return the joined String, <code>null</code> if null array input
	 */
	public static String join(Object[] array) {
		// The null literal selects the String overload, where a null separator means none.
		return join(array, null);
	}

	/**
	 * <p>
	 * Joins the elements of the provided array into a single String containing
	 * the provided list of elements.
	 * 
	 * <p>
	 * No delimiter is added before or after the list. Null objects or empty
	 * strings within the array are represented by empty strings.
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.join(null, *)               = null
	 * StringUtils.join([], *)                 = ""
	 * StringUtils.join([null], *)             = ""
	 * StringUtils.join(["a", "b", "c"], ';')  = "a;b;c"
	 * StringUtils.join([null, "", "a"], ';')  = ";;a"
	 * </pre>
	 * 
	 * @param array
	 *            the array of values to join together, may be null
	 * @param separator
	 *            the separator character to use
	 * @return the joined String, <code>null</code> if null array input
	 */
	public static String join(Object[] array, char separator) {
		if (array == null) {
			return null;
		}
		return join(array, separator, 0, array.length);
	}

	/**
	 * <p>
	 * Joins the elements of the provided array into a single String containing
	 * the provided list of elements.
	 * 
	 * <p>
	 * No delimiter is added before or after the list. Null objects or empty
	 * strings within the array are represented by empty strings.
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.join(null, *)          = null
	 * StringUtils.join([], *)            = ""
	 * StringUtils.join([null], *)        = ""
	 * StringUtils.join([1, 2, 3], ';')  = "1;2;3"
	 * </pre>
	 * 
	 * @param array
	 *            the array of values to join together, may be null
	 * @param separator
	 *            the separator character to use
	 * @param startIndex
	 *            the first index to start joining from. It is an error to pass in an end index
	 *            past the end of the array
	 * @param endIndex
	 *            the index to stop joining from (exclusive). It is an error to pass in an end
	 *            index past the end of the array
	 * @return the joined String, <code>null</code> if null array input
	 */
	 public static String join(Object[] array, char separator, int startIndex, int endIndex){
		 return join(array, String.valueOf(separator), startIndex,
		 endIndex);
	 }
	
	 public static String join(Object[] array, String separator) {
		 if (array == null) {
			 return null;
		 }
		 return join(array, separator, 0, array.length);
	 }

	/**
	 * <p>
	 * Joins the elements of the provided array into a single String containing
	 * the provided list of elements.
	 * 
	 * <p>
	 * No delimiter is added before or after the list. A <code>null</code> separator
	 * is the same as an empty String (""). Null objects or empty strings within
	 * the array are represented by empty strings.
	 * </p>
	 * 
	 * <pre>
	 * StringUtils.join(null, *)                = null
	 * StringUtils.join([], *)                  = ""
	 * StringUtils.join([null], *)              = ""
	 * StringUtils.join(["a", "b", "c"], "--")  = "a--b--c"
	 * StringUtils.join(["a", "b", "c"], null)  = "abc"
	 * StringUtils.join(["a", "b", "c"], "")    = "abc"
	 * StringUtils.join([null, "", "a"], ',')   = ",,a"
	 * </pre>
	 * 
	 * @param array
	 *            the array of values to join together, may be null
	 * @param separator
	 *            the separator character to use, null treated as ""
	 * @param startIndex
	 *            the first index to start joining from. It is an error to pass in an end index
	 *            past the end of the array
	 * @param endIndex
	 *            the index to stop joining from (exclusive). It is an error to pass in an end
	 *            index past the end of the array
	 * @return the joined String, <code>null</code> if null array input
	 */
	public static String join(Object[] array, String separator, int startIndex, int endIndex) {
		if (array == null)
			return null;
		if (separator == null)
			separator = "";

		int len = endIndex - startIndex;
		// Empty or reversed ranges return "" before any element is read.
		if (len <= 0)
			return "";

		// estimate the buffer size from the first element
		len *= ((array[startIndex] == null ? 16 : array[startIndex].toString().length()) + separator.length());

		// Capacity is only an estimate. Three elements with first "abc" and separator "--" reserve
		// 3 * (3 + 2) = 15 chars, and a null first element counts as 16. startIndex must be a
		// valid index for a non-empty range, and an endIndex past the end throws in the loop.
		StringBuffer buf = new StringBuffer(len);
		for (int i = startIndex; i < endIndex; i++) {
			if (i > startIndex) {
				buf.append(separator);
			}
			// Null elements add nothing but still get separators, so [null, "", "a"] with ","
			// gives ",,a".
			if (array[i] != null) {
				buf.append(array[i]);
			}
		}
		return buf.toString();
	}

	/**
	 * <p>
	 * Joins the elements of the provided <code>Iterator</code> into a single
	 * String containing the provided elements.
	 * 
	 * <p>
	 * No delimiter is added before or after the list. Null objects or empty
	 * strings within the iteration are represented by empty strings.
	 * </p>
	 * 
	 * <p>
	 * See the examples here: {@link #join(Object[],char)}.
	 * </p>
	 * 
	 * @param iterator
	 *            the <code>Iterator</code> of values to join together, may be
	 *            null
	 * @param separator
	 *            the separator character to use
	 * @return the joined String, <code>null</code> if null iterator input
	 */
	public static String join(Iterator<?> iterator, char separator) {
		return join(iterator, String.valueOf(separator));
	}

	/**
	 * <p>
	 * Joins the elements of the provided <code>Iterator</code> into a single
	 * String containing the provided elements.
	 * 
	 * <p>
	 * No delimiter is added before or after the list. A <code>null</code>
	 * separator is the same as an empty String ("").
	 * </p>
	 * 
	 * <p>
	 * See the examples here: {@link #join(Object[],String)}.
	 * </p>
	 * 
	 * @param iterator
	 *            the <code>Iterator</code> of values to join together, may be
	 *            null
	 * @param separator
	 *            the separator character to use, null treated as ""
	 * @return the joined String, <code>null</code> if null iterator input
	 */
	public static String join(Iterator<?> iterator, String separator) {

		// handle null, zero and one elements before building a buffer
		if (iterator == null) {
			return null;
		}
		if (!iterator.hasNext()) {
			return "";
		}
		Object first = iterator.next();
		// The iterator is consumed. With exactly one element no separator is involved, and the
		// result comes from ObjectUtil.toString.
		if (!iterator.hasNext()) {
			return ObjectUtil.toString(first);
		}

		StringBuffer buf = new StringBuffer(256);
		if (first != null) {
			buf.append(first);
		}

		while (iterator.hasNext()) {
			// A null separator adds nothing, matching "".
			if (separator != null) {
				buf.append(separator);
			}
			Object obj = iterator.next();
			if (obj != null) {
				buf.append(obj);
			}
		}
		return buf.toString();
	}

	/**
	 * <p>
	 * Joins the elements of the provided Collection into a single String containing
	 * the provided elements.
	 * 
	 * <p>
	 * No delimiter is added before or after the list. Null objects or empty
	 * strings within the array are represented by empty strings.
	 * </p>
	 * 
	 * <p>
	 * See the examples here: {@link #join(Object[],char)}.
	 * </p>
	 * 
	 * @param data
	 *            the Collection of values to join together
	 * @param separator
	 *            the separator character to use
	 * @return the joined String
	 */
	public static String join(Collection<?> data, char separator) {
		// data must not be null here, since data.iterator() is called directly.
		return join(data.iterator(), String.valueOf(separator));
	}

	/**
	 * <p>
	 * Joins the elements of the provided Collection into a single String containing
	 * the provided elements.
	 * 
	 * <p>
	 * No delimiter is added before or after the list. Null objects or empty
	 * strings within the array are represented by empty strings.
	 * </p>
	 * 
	 * <p>
	 * See the examples here: {@link #join(Object[],String)}.
	 * </p>
	 * 
	 * @param data
	 *            the Collection of values to join together, may be null
	 * @param separator
	 *            the separator character to use, null treated as ""
	 * @return the joined String, <code>null</code> if null collection input
	 */
	public static String join(Collection<?> data, String separator) {
		if (data == null) {
			return null;
		}
		return join(data.iterator(), separator);
	}

	/**
	 * 压缩字符串
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] compress(String str) {
		// The text is encoded as UTF-8, as decompress decodes it. The default zlib wrapping of
		// Deflater matches the Inflater in decompress, so the two must change together.
		byte[] strByte = str.getBytes(StandardCharsets.UTF_8);
		Deflater compresser = new Deflater();
		compresser.setLevel(Deflater.BEST_COMPRESSION);
		compresser.setInput(strByte);
		compresser.finish();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int compressedByteLength = 0;
		// After finish(), deflate keeps emitting until all input and the trailer are written. The
		// 1024-byte buffer is reused on each round.
		while (!compresser.finished()) {
			compressedByteLength = compresser.deflate(buf);
			if (compressedByteLength > 0) {
				stream.write(buf, 0, compressedByteLength);
			}
		}
		compresser.end();
		IOUtils.shutdownStream(stream);
		return stream.toByteArray();
	}

	/**
	 * 解压缩字符串
	 * 
	 * @param compressedByte
	 * @return
	 */
	public static String decompress(byte[] compressedByte) {
		// Input must be zlib-wrapped, as compress produces. Malformed data prints the exception
		// and returns null. The output bytes are decoded as UTF-8.
		Inflater decompresser = new Inflater();
		decompresser.setInput(compressedByte);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		boolean finished = false;
		while (!finished) {
			try {
				int inflatedLength = decompresser.inflate(buf);
				if (inflatedLength < buf.length) {
					finished = true;
				}
				if (inflatedLength > 0) {
					stream.write(buf, 0, inflatedLength);
				}
			} catch (DataFormatException e) {
				e.printStackTrace();
				decompresser.end();
				return null;
			}
			Thread.yield();
		}
		decompresser.end();
		IOUtils.shutdownStream(stream);
		try {
			return stream.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	/**
	 * <pre>
	 * 连接对象的值(辅助)
	 * </pre>
	 * 
	 * @param obj
	 * @return
	 */
	private static StringBuilder concatFieldValuesAux(Object obj) {
		// A null obj gives an empty string.
		StringBuilder sBuilder = new StringBuilder();
		if (obj != null) {
			List<Field> fieldList = new ArrayList<Field>();
			Class<?> clazz = obj.getClass();
			sBuilder.append(clazz.getName()).append('(');
			// 收集类及其所有父类声明的属性
			do {
				// Fields of every superclass are collected, subclass fields first, and static
				// fields are included too.
				fieldList.addAll(Arrays.asList(clazz.getDeclaredFields()));
				clazz = clazz.getSuperclass();
			} while (clazz != null);

			Object fieldValue;
			Class<?> type;
			StringBuilder fName;
			Method getter;
			for (int i = 0, size = fieldList.size(); i < size; i++) {
				type = fieldList.get(i).getType();
				fName = new StringBuilder(fieldList.get(i).getName());
				// 跳过serialVersionUID和instance属性
				if (fName.toString().equals("serialVersionUID") || fName.toString().equals("instance")) {
					continue;
				}
				// The name is written before the getter lookup. A field without a usable getter
				// therefore shows as "name=" with no value, and the list ends with ", " before
				// ')'.
				sBuilder.append(fName).append('=');
				// Field "name" looks up getName(). A primitive boolean field uses the "is" prefix,
				// so "active" becomes isActive().
				fName.setCharAt(0, Character.toUpperCase(fName.charAt(0)));
				try {
					if ((type.isPrimitive() && type.getName().equals("boolean")) || type.equals(ClassUtil.resolveClassName(Boolean.class.getName()))) {
						fName.insert(0, "is");
					} else {
						fName.insert(0, "get");
					}
					// getMethod finds only public methods, including inherited ones.
					getter = obj.getClass().getMethod(fName.toString(), (Class[]) null);
					fieldValue = getter.invoke(obj, (Object[]) null);
					if (type.equals(String.class.getName())) {
						fieldValue = fieldValue == null ? "null" : fieldValue;
					}
					sBuilder.append(fieldValue);
				} catch (NoSuchMethodException nse) {
				} catch (InvocationTargetException ite) {
					ite.printStackTrace();
				} catch (IllegalAccessException iae) {
					iae.printStackTrace();
				}
				sBuilder.append(", ");
			}
			sBuilder.append(')');
		}
		return sBuilder;
	}

	/**
	 * <pre>
	 * 连接对象的值!
	 * </pre>
	 * 
	 * @param obj
	 * @return
	 */
	public static String concatFieldValuesNoTruncate(Object obj) {
		return concatFieldValuesAux(obj).toString();
	}

	/**
	 * <pre>
	 * 字符串模板拼接,形如: {0}string{1}string...
	 * </pre>
	 * 
	 * @param rowStr
	 * @param params
	 * @return
	 */
	public static String format(String rowStr, Object... params) {
		// A null, "" or "null" template gives "". With no params the template comes back with its
		// placeholders untouched.
		if (checkNullOrEmpty(rowStr)) {
			return "";
		}
		if (params.length == 0) {
			return rowStr;
		}
		StringBuffer retStr = new StringBuffer();
		String regex = "\\{(\\d+)\\}";
		Matcher m = Pattern.compile(regex).matcher(rowStr);
		String group;
		String value;
		int indexNo;
		// Matching runs over the original template while the text and values are appended to
		// retStr, so an inserted value is never matched again. Every occurrence of a placeholder
		// is replaced: format("{0}-{1}-{0}", "a", "b") gives "a-b-a".
		while (m.find()) {
			group = m.group(1);
			// A digit run too large for int makes parseInt throw NumberFormatException.
			indexNo = Integer.parseInt(group);
			// A placeholder with no matching parameter stays as written, so format("{2}", "x")
			// gives "{2}".
			if (indexNo < params.length) {
				value = ConvertUtil.toString(params[indexNo]);
				value = value == null ? "null" : value;
				m.appendReplacement(retStr, Matcher.quoteReplacement(value));
			}
		}
		m.appendTail(retStr);
		return retStr.toString();
	}

}
