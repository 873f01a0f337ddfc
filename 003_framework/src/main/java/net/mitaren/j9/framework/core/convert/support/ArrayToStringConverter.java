/*
 * Turns an array into one comma-separated string by viewing it as a list and handing both
 * conversion and matching to a collection-to-string converter built on the same conversion
 * service, so arrays and collections share one joining rule.
 */
package net.mitaren.j9.framework.core.convert.support;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import net.mitaren.j9.framework.core.convert.ConversionService;
import net.mitaren.j9.framework.core.convert.TypeDescriptor;
import net.mitaren.j9.framework.core.convert.converter.ConditionalGenericConverter;
import net.mitaren.j9.framework.util.ObjectUtil;

@SuppressWarnings("all")
public final class ArrayToStringConverter implements ConditionalGenericConverter {

	private final CollectionToStringConverter helperConverter;

	public ArrayToStringConverter(ConversionService conversionService) {
		this.helperConverter = new CollectionToStringConverter(conversionService);
	}

	public Set<ConvertiblePair> getConvertibleTypes() {
		return Collections.singleton(new ConvertiblePair(Object[].class, String.class));
	}

	/**
	 * The source is first made into an Object array by ObjectUtil.toObjectArray and wrapped as a
	 * list; the original descriptor is passed on so each element converts by its element type.
	 */
	public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... arg) {
		return this.helperConverter.convert(Arrays.asList(ObjectUtil.toObjectArray(source)), sourceType, targetType, arg);
	}

	public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
		return this.helperConverter.matches(sourceType, targetType);
	}
}
