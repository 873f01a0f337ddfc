package net.mitaren.j9.framework.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.ClassUtils;

/**
 * 类反射工具
 *
 */
public abstract class ClassUtil {

	private static final String GET_FLAG = "get";
	private static final String SET_FLAG = "set";
	private static final String IS_FLAG = "is";

	/**
	 * Simple value types: Java primitives, Boolean, Character, String, every Number (BigDecimal
	 * and BigInteger included) and java.util.Date with its subclasses. Null gives false.
	 */
	public static boolean isPrimitive(Class<?> clazz) {
		if (clazz == null) {
			return false;
		}
		return clazz.isPrimitive() || clazz == Boolean.class || clazz == Character.class || clazz == String.class
				|| Number.class.isAssignableFrom(clazz) || Date.class.isAssignableFrom(clazz);
	}

	public static boolean isNumber(Class<?> clazz) {
		if (clazz == null) {
			return false;
		}
		return Number.class.isAssignableFrom(clazz) || clazz == int.class || clazz == long.class
				|| clazz == short.class || clazz == byte.class || clazz == float.class || clazz == double.class;
	}

	public static boolean isBoolean(Class<?> clazz) {
		return clazz == Boolean.class || clazz == boolean.class;
	}

	/**
	 * A public instance getX or isX method with no parameters and a return value; getClass is
	 * not a getter.
	 */
	public static boolean isGetMethod(Method method) {
		int modifiers = method.getModifiers();
		if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)) {
			return false;
		}
		if (method.getParameterTypes().length != 0 || method.getReturnType() == void.class) {
			return false;
		}
		String name = method.getName();
		if ("getClass".equals(name)) {
			return false;
		}
		return (name.startsWith(GET_FLAG) && name.length() > GET_FLAG.length())
				|| (name.startsWith(IS_FLAG) && name.length() > IS_FLAG.length());
	}

	/**
	 * A public instance setX method with exactly one parameter.
	 */
	public static boolean isSetMethod(Method method) {
		int modifiers = method.getModifiers();
		if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)) {
			return false;
		}
		String name = method.getName();
		return method.getParameterTypes().length == 1 && name.startsWith(SET_FLAG)
				&& name.length() > SET_FLAG.length();
	}

	/**
	 * Strips the get, set or is prefix and lower-cases the first letter: "getOrgId" gives
	 * "orgId", "isOk" gives "ok". A name without such a prefix is returned unchanged.
	 */
	public static String removeGSflag(String methodName) {
		String name = null;
		if (methodName.startsWith(GET_FLAG) && methodName.length() > GET_FLAG.length()) {
			name = getPropertyName(methodName, GET_FLAG, false);
		} else if (methodName.startsWith(SET_FLAG) && methodName.length() > SET_FLAG.length()) {
			name = getPropertyName(methodName, SET_FLAG, false);
		} else if (methodName.startsWith(IS_FLAG) && methodName.length() > IS_FLAG.length()) {
			name = getPropertyName(methodName, IS_FLAG, false);
		} else {
			name = methodName;
		}
		return name;
	}

	/**
	 * Returns the part of methodName after prefix, or null when methodName does not start with
	 * prefix. With keepCase false the first letter is lower-cased ("setUserName" gives
	 * "userName"); with keepCase true it is kept ("UserName").
	 */
	public static String getPropertyName(String methodName, String prefix, boolean keepCase) {
		if (methodName == null || prefix == null || !methodName.startsWith(prefix)) {
			return null;
		}
		String name = methodName.substring(prefix.length());
		return keepCase ? name : StringUtil.uncapitalize(name);
	}

	/**
	 * Looks up the public method prefix + property with its first letter upper-cased, for
	 * example "get" and "orgId" give getOrgId. The parameter types must match exactly. Returns
	 * null when there is no such method.
	 */
	public static Method getMethodWithTypeNoException(Class<?> clazz, String property, Class<?>[] paramTypes,
			String prefix) {
		try {
			return clazz.getMethod(prefix + StringUtil.capitalize(property), paramTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * The raw class of a type: List&lt;String&gt; gives List, T[] gives the array class of T's
	 * bound, a wildcard or type variable gives the class of its first upper bound. Null gives
	 * null.
	 */
	public static Class<?> getTypeClass(Type type) {
		if (type == null) {
			return null;
		}
		if (type instanceof Class) {
			return (Class<?>) type;
		} else if (type instanceof ParameterizedType) {
			return getTypeClass(((ParameterizedType) type).getRawType());
		} else if (type instanceof GenericArrayType) {
			Class<?> componentClass = getTypeClass(((GenericArrayType) type).getGenericComponentType());
			return componentClass == null ? null : Array.newInstance(componentClass, 0).getClass();
		} else if (type instanceof WildcardType) {
			Type[] bounds = ((WildcardType) type).getUpperBounds();
			return bounds.length == 0 ? Object.class : getTypeClass(bounds[0]);
		} else if (type instanceof TypeVariable) {
			Type[] bounds = ((TypeVariable<?>) type).getBounds();
			return bounds.length == 0 ? Object.class : getTypeClass(bounds[0]);
		}
		return null;
	}

	/**
	 * The element type: the first type argument of a parameterized type (List&lt;X&gt; gives X)
	 * or the component of a generic array. Any other type, a plain class included, gives null.
	 */
	public static Type getExtractType(Type type) {
		if (type instanceof ParameterizedType) {
			return getExtractType((ParameterizedType) type, 0);
		} else if (type instanceof GenericArrayType) {
			return ((GenericArrayType) type).getGenericComponentType();
		}
		return null;
	}

	/**
	 * The index-th type argument, or null when there is none.
	 */
	public static Type getExtractType(ParameterizedType type, int index) {
		if (type == null) {
			return null;
		}
		Type[] args = type.getActualTypeArguments();
		if (index < 0 || index >= args.length) {
			return null;
		}
		return args[index];
	}

	/**
	 * The first annotation of the given type, or null when there is none.
	 */
	public static <A extends Annotation> A findAnnotation(Annotation[] annotations, Class<A> annotationType) {
		if (annotations == null) {
			return null;
		}
		for (Annotation annotation : annotations) {
			if (annotationType.isInstance(annotation)) {
				return annotationType.cast(annotation);
			}
		}
		return null;
	}

	/**
	 * Property name to generic return type, over every getter that isGetMethod accepts,
	 * inherited ones included. Names come from removeGSflag.
	 */
	public static Map<String, Type> getClassAllPropertNames(Class<?> clazz) {
		Map<String, Type> result = new HashMap<String, Type>();
		for (Method method : clazz.getMethods()) {
			if (isGetMethod(method)) {
				result.put(removeGSflag(method.getName()), method.getGenericReturnType());
			}
		}
		return result;
	}

	public static ClassLoader getDefaultClassLoader() {
		return ClassUtils.getDefaultClassLoader();
	}

	/**
	 * Throws IllegalArgumentException when the class cannot be found or loaded.
	 */
	public static Class<?> resolveClassName(String className, ClassLoader classLoader) {
		return ClassUtils.resolveClassName(className, classLoader);
	}

	public static Class<?> resolveClassName(String className) {
		return resolveClassName(className, getDefaultClassLoader());
	}
}
