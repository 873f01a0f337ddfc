package net.mitaren.j9.framework.core.convert.support;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Set;

import net.mitaren.j9.framework.core.convert.TypeDescriptor;
import net.mitaren.j9.framework.core.convert.converter.ConditionalGenericConverter;

/**
 * The last resort between any two classes: a public static valueOf method of the target class
 * taking the source, or else a public constructor of the target taking the source. For example a
 * String gives an enum constant through valueOf, and a Long gives a Date through new Date(long).
 */
@SuppressWarnings("all")
public final class ObjectToObjectConverter implements ConditionalGenericConverter {

	public Set<ConvertiblePair> getConvertibleTypes() {
		return Collections.singleton(new ConvertiblePair(Object.class, Object.class));
	}

	public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... arg) {
		if (source == null) {
			return null;
		}
		Member factory = getFactory(source.getClass(), targetType.getObjectType());
		if (factory == null) {
			throw new IllegalArgumentException("No valueOf method or constructor of " + targetType
					+ " takes a " + source.getClass().getName());
		}
		try {
			if (factory instanceof Method) {
				return ((Method) factory).invoke(null, source);
			}
			return ((Constructor<?>) factory).newInstance(source);
		} catch (InvocationTargetException e) {
			throw new IllegalArgumentException(e.getTargetException());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
		return getFactory(sourceType.getObjectType(), targetType.getObjectType()) != null;
	}

	private static Member getFactory(Class<?> sourceClass, Class<?> targetClass) {
		for (Method method : targetClass.getMethods()) {
			if ("valueOf".equals(method.getName()) && Modifier.isStatic(method.getModifiers())
					&& targetClass.isAssignableFrom(method.getReturnType()) && takes(method.getParameterTypes(), sourceClass)) {
				return method;
			}
		}
		for (Constructor<?> constructor : targetClass.getConstructors()) {
			if (takes(constructor.getParameterTypes(), sourceClass)) {
				return constructor;
			}
		}
		return null;
	}

	/** One parameter that the source fits, a primitive parameter taking its wrapper. */
	private static boolean takes(Class<?>[] parameterTypes, Class<?> sourceClass) {
		return parameterTypes.length == 1
				&& TypeDescriptor.valueOf(parameterTypes[0]).getObjectType().isAssignableFrom(sourceClass);
	}
}
