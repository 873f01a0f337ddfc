/*
 * Static helpers that tolerate null: turning objects into text, comparing them with arrays
 * compared by content, boxing primitive arrays and testing for empty values.
 */
package net.mitaren.j9.framework.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * 对象工具
 *
 */
public abstract class ObjectUtil {

    /**
     * Null becomes the empty string rather than "null".
     */
    public static String toString(Object data) {
        return data == null ? "" : data.toString();
    }

    /**
     * Two nulls or the same reference are equal, and one null is not. When equals fails, arrays of
     * the same kind are compared element by element, so new int[]{1} equals new int[]{1}. int[]
     * against long[] gives false. Object arrays use Arrays.equals, which compares nested arrays
     * with equals, not by content.
     */
    public static boolean nullSafeEquals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        } else if (o1 != null && o2 != null) {
            if (o1.equals(o2)) {
                return true;
            } else if (o1.getClass().isArray() && o2.getClass().isArray()) {
                if (o1 instanceof Object[] && o2 instanceof Object[]) {
                    return Arrays.equals((Object[]) o1, (Object[]) o2);
                } else if (o1 instanceof boolean[] && o2 instanceof boolean[]) {
                    return Arrays.equals((boolean[]) o1, (boolean[]) o2);
                } else if (o1 instanceof byte[] && o2 instanceof byte[]) {
                    return Arrays.equals((byte[]) o1, (byte[]) o2);
                } else if (o1 instanceof char[] && o2 instanceof char[]) {
                    return Arrays.equals((char[]) o1, (char[]) o2);
                } else if (o1 instanceof double[] && o2 instanceof double[]) {
                    return Arrays.equals((double[]) o1, (double[]) o2);
                } else if (o1 instanceof float[] && o2 instanceof float[]) {
                    return Arrays.equals((float[]) o1, (float[]) o2);
                } else if (o1 instanceof int[] && o2 instanceof int[]) {
                    return Arrays.equals((int[]) o1, (int[]) o2);
                } else if (o1 instanceof long[] && o2 instanceof long[]) {
                    return Arrays.equals((long[]) o1, (long[]) o2);
                } else {
                    return o1 instanceof short[] && o2 instanceof short[] ? Arrays.equals((short[]) o1, (short[]) o2)
                            : false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Arrays of any reference type are returned as they are, not copied. null gives an empty
     * array, and non-arrays throw. Only primitive arrays reach the boxing branch, where the first
     * element's wrapper class types the result, so int[]{1, 2} becomes Integer[]{1, 2}.
     */
    public static Object[] toObjectArray(Object source) {
        if (source instanceof Object[]) {
            return (Object[]) source;
        } else if (source == null) {
            return new Object[0];
        } else if (!source.getClass().isArray()) {
            throw new IllegalArgumentException("Source is not an array: " + source);
        } else {
            int length = Array.getLength(source);
            if (length == 0) {
                return new Object[0];
            } else {
                Class<?> wrapperType = Array.get(source, 0).getClass();
                Object[] newArray = (Object[]) Array.newInstance(wrapperType, length);

                for (int i = 0; i < length; ++i) {
                    newArray[i] = Array.get(source, i);
                }

                return newArray;
            }
        }
    }

    /**
     * 检查对象数据是否是空 1. null. 2. 字符串 null or length=0 3. 数值长度 = 0，Boolean false 4.
     * Collection 空 5. Map 空 6. Arrays return true
     */
    public static boolean checkNullOrEmpty(Object data) {
        // Zero of any Number, including 0.0, and Boolean false count as empty; NaN does not, since
        // NaN == 0 is false. An empty int[] is not an Object[], so it returns false, as does any
        // other type.
        if (data == null) {
            return true;
        }
        if (data instanceof String && StringUtil.checkNullOrEmpty(String.valueOf(data))) {
            return true;
        } else if (data instanceof Number) {
            Number num = (Number) data;
            if (num.doubleValue() == 0) {
                return true;
            }
        } else if (data instanceof Boolean && ((Boolean) data).booleanValue() == false) {
            return true;
        } else if (data instanceof Collection && ((Collection<?>) data).isEmpty()) {
            return true;
        } else if (data instanceof Map && ((Map<?, ?>) data).isEmpty()) {
            return true;
        } else if (data instanceof Object[] && ((Object[]) data).length == 0) {
            return true;
        }
        return false;
    }
}
