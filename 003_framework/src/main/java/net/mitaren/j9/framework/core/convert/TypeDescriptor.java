package net.mitaren.j9.framework.core.convert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes the type of a conversion source or target. Only the class is held, so the element
 * type of a collection is unknown and is described as Object.
 */
public class TypeDescriptor {

	private static final Map<Class<?>, Class<?>> wrapperTypes = new HashMap<Class<?>, Class<?>>(16);

	static {
		wrapperTypes.put(boolean.class, Boolean.class);
		wrapperTypes.put(byte.class, Byte.class);
		wrapperTypes.put(char.class, Character.class);
		wrapperTypes.put(double.class, Double.class);
		wrapperTypes.put(float.class, Float.class);
		wrapperTypes.put(int.class, Integer.class);
		wrapperTypes.put(long.class, Long.class);
		wrapperTypes.put(short.class, Short.class);
	}

	private final Class<?> type;

	private TypeDescriptor(Class<?> type) {
		this.type = type;
	}

	public static TypeDescriptor valueOf(Class<?> type) {
		return new TypeDescriptor(type);
	}

	/** A null source gives null, as its type is unknown. */
	public static TypeDescriptor forObject(Object source) {
		return source == null ? null : new TypeDescriptor(source.getClass());
	}

	public Class<?> getType() {
		return this.type;
	}

	/** The type with a primitive mapped to its wrapper, so int gives Integer. */
	public Class<?> getObjectType() {
		Class<?> wrapper = wrapperTypes.get(this.type);
		return wrapper == null ? this.type : wrapper;
	}

	/**
	 * The component type of an array, Object for a collection, and null for any other type.
	 */
	public TypeDescriptor getElementTypeDescriptor() {
		if (this.type.isArray()) {
			return new TypeDescriptor(this.type.getComponentType());
		}
		if (Collection.class.isAssignableFrom(this.type)) {
			return new TypeDescriptor(Object.class);
		}
		return null;
	}

	@Override
	public String toString() {
		return this.type.getName();
	}
}
