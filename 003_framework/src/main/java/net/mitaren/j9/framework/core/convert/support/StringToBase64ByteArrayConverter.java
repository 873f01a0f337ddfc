/*
 * Registers a generic String-to-byte[] conversion that Base64-decodes the string; matches asks the
 * same conversion service whether the source type can convert to the target's element type, which
 * for byte[] is byte.
 */
package net.mitaren.j9.framework.core.convert.support;

import java.util.Collections;
import java.util.Set;

import net.mitaren.j9.framework.core.convert.ConversionService;
import net.mitaren.j9.framework.core.convert.TypeDescriptor;
import net.mitaren.j9.framework.core.convert.converter.ConditionalGenericConverter;
import net.mitaren.j9.framework.core.convert.converter.GenericConverter;

import org.apache.commons.codec.binary.Base64;

public class StringToBase64ByteArrayConverter implements ConditionalGenericConverter {
	private final ConversionService conversionService;

	public StringToBase64ByteArrayConverter(ConversionService conversionService) {
		this.conversionService = conversionService;
	}

	@Override
	public Set<GenericConverter.ConvertiblePair> getConvertibleTypes() {
		return Collections.singleton(new GenericConverter.ConvertiblePair(String.class, byte[].class));
	}

	@Override
	public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... objs) {
		if (source == null) {
			return null;
		}
		// The string's bytes are taken in the platform default charset before decoding, and a null
		// source yields null.
		return new Base64().decode(((String) source).getBytes());
	}

	@Override
	public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
		return conversionService.canConvert(sourceType, targetType.getElementTypeDescriptor());
	}
}
