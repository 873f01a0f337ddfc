package net.mitaren.j9.framework.core.convert.support;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Set;

import net.mitaren.j9.framework.core.convert.ConversionService;
import net.mitaren.j9.framework.core.convert.TypeDescriptor;
import net.mitaren.j9.framework.core.convert.converter.ConditionalGenericConverter;

/**
 * Converts a comma-separated String to an array, the reverse of ArrayToStringConverter. Each
 * part is converted to the array's component type.
 */
@SuppressWarnings("all")
public final class StringToArrayConverter implements ConditionalGenericConverter {

	private static final String DELIMITER = ",";

	private final ConversionService conversionService;

	public StringToArrayConverter(ConversionService conversionService) {
		this.conversionService = conversionService;
	}

	public Set<ConvertiblePair> getConvertibleTypes() {
		return Collections.singleton(new ConvertiblePair(String.class, Object[].class));
	}

	public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... arg) {
		if (source == null) {
			return null;
		}
		String string = (String) source;
		TypeDescriptor elementType = targetType.getElementTypeDescriptor();
		// "" gives an empty array, as an empty array gives "". Parts are not trimmed.
		String[] fields = string.length() == 0 ? new String[0] : string.split(DELIMITER);
		Object target = Array.newInstance(elementType.getType(), fields.length);
		for (int i = 0; i < fields.length; i++) {
			Array.set(target, i, this.conversionService.convert(fields[i], sourceType, elementType, arg));
		}
		return target;
	}

	public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
		// Only if a String converts to the component type.
		return this.conversionService.canConvert(sourceType, targetType.getElementTypeDescriptor());
	}
}
