package net.mitaren.j9.framework.core.convert.support;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mitaren.j9.framework.core.convert.ConversionException;
import net.mitaren.j9.framework.core.convert.ConversionFailedException;
import net.mitaren.j9.framework.core.convert.ConversionService;
import net.mitaren.j9.framework.core.convert.TypeDescriptor;
import net.mitaren.j9.framework.core.convert.converter.ConditionalGenericConverter;
import net.mitaren.j9.framework.core.convert.converter.Converter;
import net.mitaren.j9.framework.core.convert.converter.ConverterFactory;
import net.mitaren.j9.framework.core.convert.converter.GenericConverter;
import net.mitaren.j9.framework.core.convert.converter.GenericConverter.ConvertiblePair;

/**
 * A registry of converters keyed by source and target class. A conversion takes the first
 * converter found walking the source class hierarchy and, for each source class, the target
 * class hierarchy.
 */
@SuppressWarnings("all")
public class GenericConversionService implements ConversionService {

	private final Map<ConvertiblePair, List<GenericConverter>> converters = new HashMap<ConvertiblePair, List<GenericConverter>>();

	/** The source and target types are read from the converter's Converter type arguments. */
	public void addConverter(Converter<?, ?> converter) {
		Class<?>[] types = getTypeArguments(converter.getClass(), Converter.class);
		addConverter(new ConverterAdapter(converter, new ConvertiblePair(types[0], types[1])));
	}

	public void addConverter(GenericConverter converter) {
		for (ConvertiblePair pair : converter.getConvertibleTypes()) {
			List<GenericConverter> list = this.converters.get(pair);
			if (list == null) {
				list = new ArrayList<GenericConverter>(1);
				this.converters.put(pair, list);
			}
			list.add(converter);
		}
	}

	/** Registered for the factory's source type and its whole target range. */
	public void addConverterFactory(ConverterFactory<?, ?> converterFactory) {
		Class<?>[] types = getTypeArguments(converterFactory.getClass(), ConverterFactory.class);
		addConverter(new ConverterFactoryAdapter(converterFactory, new ConvertiblePair(types[0], types[1])));
	}

	@Override
	public boolean canConvert(Class<?> sourceType, Class<?> targetType) {
		return canConvert(TypeDescriptor.valueOf(sourceType), TypeDescriptor.valueOf(targetType));
	}

	/** An unknown (null) source type can always be converted, as only null has it. */
	@Override
	public boolean canConvert(TypeDescriptor sourceType, TypeDescriptor targetType) {
		if (sourceType == null) {
			return true;
		}
		if (targetType.getObjectType().isAssignableFrom(sourceType.getObjectType())) {
			return true;
		}
		return getConverter(sourceType, targetType) != null;
	}

	@Override
	public <T> T convert(Object source, Class<T> targetType, Object... arg) {
		return (T) convert(source, TypeDescriptor.forObject(source), TypeDescriptor.valueOf(targetType), arg);
	}

	/**
	 * A null source gives null, even for a primitive target. A source that already is an
	 * instance of the target (or of its wrapper) is returned as it is.
	 */
	@Override
	public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... arg) {
		if (source == null) {
			return null;
		}
		if (targetType.getObjectType().isInstance(source)) {
			return source;
		}
		// The lookup uses the runtime class: it is at least as specific as the declared type, and
		// the element type of a collection is only known as Object.
		sourceType = TypeDescriptor.forObject(source);
		GenericConverter converter = getConverter(sourceType, targetType);
		if (converter == null) {
			throw new ConversionFailedException("No converter found from " + sourceType + " to " + targetType, null);
		}
		try {
			return converter.convert(source, sourceType, targetType, arg);
		} catch (ConversionException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new ConversionFailedException("Failed to convert [" + source + "] from " + sourceType + " to "
					+ targetType + ": " + e.getMessage(), e);
		}
	}

	private GenericConverter getConverter(TypeDescriptor sourceType, TypeDescriptor targetType) {
		List<Class<?>> targetCandidates = getClassHierarchy(targetType.getObjectType());
		for (Class<?> sourceCandidate : getClassHierarchy(sourceType.getObjectType())) {
			for (Class<?> targetCandidate : targetCandidates) {
				List<GenericConverter> list = this.converters.get(new ConvertiblePair(sourceCandidate, targetCandidate));
				if (list == null) {
					continue;
				}
				for (GenericConverter converter : list) {
					if (!(converter instanceof ConditionalGenericConverter)
							|| ((ConditionalGenericConverter) converter).matches(sourceType, targetType)) {
						return converter;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The class, its superclasses and interfaces breadth first, and Object last. An array type
	 * is followed by the arrays of its (wrapped) component type's hierarchy, so byte[] gives
	 * byte[], Byte[], Number[], ..., Object[], Object.
	 */
	private static List<Class<?>> getClassHierarchy(Class<?> type) {
		List<Class<?>> result = new ArrayList<Class<?>>();
		if (type.isArray()) {
			result.add(type);
			Class<?> componentType = TypeDescriptor.valueOf(type.getComponentType()).getObjectType();
			for (Class<?> c : getClassHierarchy(componentType)) {
				Class<?> arrayType = Array.newInstance(c, 0).getClass();
				if (!result.contains(arrayType)) {
					result.add(arrayType);
				}
			}
		} else {
			LinkedList<Class<?>> queue = new LinkedList<Class<?>>();
			queue.add(type);
			while (!queue.isEmpty()) {
				Class<?> c = queue.removeFirst();
				if (c == Object.class || result.contains(c)) {
					continue;
				}
				result.add(c);
				if (c.getSuperclass() != null) {
					queue.add(c.getSuperclass());
				}
				queue.addAll(Arrays.asList(c.getInterfaces()));
			}
		}
		result.add(Object.class);
		return result;
	}

	/** The classes given for genericInterface's type parameters by type or a superclass. */
	private static Class<?>[] getTypeArguments(Class<?> type, Class<?> genericInterface) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Type t : c.getGenericInterfaces()) {
				if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == genericInterface) {
					Type[] args = ((ParameterizedType) t).getActualTypeArguments();
					Class<?>[] result = new Class<?>[args.length];
					for (int i = 0; i < args.length; i++) {
						Type arg = args[i] instanceof ParameterizedType ? ((ParameterizedType) args[i]).getRawType() : args[i];
						if (!(arg instanceof Class)) {
							throw new IllegalArgumentException("Unable to determine the types of " + type.getName());
						}
						result[i] = (Class<?>) arg;
					}
					return result;
				}
			}
		}
		throw new IllegalArgumentException("Unable to determine the types of " + type.getName());
	}

	private static final class ConverterAdapter implements GenericConverter {

		private final Converter converter;

		private final ConvertiblePair typeInfo;

		public ConverterAdapter(Converter<?, ?> converter, ConvertiblePair typeInfo) {
			this.converter = converter;
			this.typeInfo = typeInfo;
		}

		public Set<ConvertiblePair> getConvertibleTypes() {
			return Collections.singleton(this.typeInfo);
		}

		public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... arg) {
			return this.converter.convert(source, arg);
		}
	}

	private static final class ConverterFactoryAdapter implements GenericConverter {

		private final ConverterFactory converterFactory;

		private final ConvertiblePair typeInfo;

		public ConverterFactoryAdapter(ConverterFactory<?, ?> converterFactory, ConvertiblePair typeInfo) {
			this.converterFactory = converterFactory;
			this.typeInfo = typeInfo;
		}

		public Set<ConvertiblePair> getConvertibleTypes() {
			return Collections.singleton(this.typeInfo);
		}

		/** The factory is asked for a converter to the wrapped target class, e.g. Integer for int. */
		public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... arg) {
			return this.converterFactory.getConverter(targetType.getObjectType()).convert(source, arg);
		}
	}
}
