/*
 * Joins a collection into one comma-separated string, converting each element through the shared
 * conversion service by the source's element type. That service both converts the elements and,
 * through matches, decides whether this converter applies at all.
 */
package net.mitaren.j9.framework.core.convert.support;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import net.mitaren.j9.framework.core.convert.ConversionService;
import net.mitaren.j9.framework.core.convert.TypeDescriptor;
import net.mitaren.j9.framework.core.convert.converter.ConditionalGenericConverter;

/**
 * Converts from any Collection to a String by returning a comma-separated list
 * of all elements converted from the TypeDescriptor's element type.
 */
@SuppressWarnings("all")
public class CollectionToStringConverter implements ConditionalGenericConverter {

	private static final String DELIMITER = ",";

	private final ConversionService conversionService;

	public CollectionToStringConverter(ConversionService conversionService) {
		this.conversionService = conversionService;
	}

	public Set<ConvertiblePair> getConvertibleTypes() {
		return Collections.singleton(new ConvertiblePair(Collection.class, String.class));
	}

	/** Convert to String comma separated */
	public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... arg) {
		if (source == null) {
			return null;
		}
		Collection<?> sourceCollection = (Collection) source;
		// An empty collection gives the empty string rather than null, so a null result comes only
		// from a null source.
		if (sourceCollection.size() == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (Object object : sourceCollection) {
			// The delimiter goes before every element but the first, so elements a, b and c give
			// "a,b,c" with no trailing comma.
			if (i > 0) {
				builder.append(DELIMITER);
			}
			builder.append(this.conversionService.convert(object, sourceType.getElementTypeDescriptor(), targetType, arg));
			i++;
		}
		return builder.toString();
	}

	public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
		return this.conversionService.canConvert(sourceType.getElementTypeDescriptor(), targetType);
	}
}
