/*
 * Registered for the Object to Object[] pair, so the service can reach it for any source whose
 * lookup climbs to Object and any array target whose hierarchy reaches Object[]. The matches check
 * lets the service pass over it when the element conversion is impossible. convert then calls the
 * service again for the single element.
 */
package net.mitaren.j9.framework.core.convert.support;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Set;

import net.mitaren.j9.framework.core.convert.ConversionService;
import net.mitaren.j9.framework.core.convert.TypeDescriptor;
import net.mitaren.j9.framework.core.convert.converter.ConditionalGenericConverter;

/**
 * Wraps a single value in a one-element array, the value converted to the array's component
 * type.
 */
@SuppressWarnings("all")
public final class ObjectToArrayConverter implements ConditionalGenericConverter {

	/**
	 * Used both to test and to convert the element, so the array conversion recurses through the
	 * same registry.
	 */
	private final ConversionService conversionService;

	public ObjectToArrayConverter(ConversionService conversionService) {
		this.conversionService = conversionService;
	}

	public Set<ConvertiblePair> getConvertibleTypes() {
		return Collections.singleton(new ConvertiblePair(Object.class, Object[].class));
	}

	public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... arg) {
		if (source == null) {
			return null;
		}
		// For an int[] target this is int, so the array built below is a primitive int[1] and
		// Array.set unboxes the converted Integer.
		TypeDescriptor elementType = targetType.getElementTypeDescriptor();
		Object target = Array.newInstance(elementType.getType(), 1);
		// If the element converts to null, Array.set throws IllegalArgumentException for a
		// primitive component type and stores null otherwise.
		Array.set(target, 0, this.conversionService.convert(source, sourceType, elementType, arg));
		return target;
	}

	public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
		// Only if the value converts to the component type.
		return this.conversionService.canConvert(sourceType, targetType.getElementTypeDescriptor());
	}
}
