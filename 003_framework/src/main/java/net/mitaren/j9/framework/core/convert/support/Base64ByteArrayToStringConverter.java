/*
 * Encodes a byte array as Base64 text with commons-codec for the byte[] to String pair; whether it
 * applies is left to the conversion service, judged on the source's element type.
 */
package net.mitaren.j9.framework.core.convert.support;

import java.util.Collections;
import java.util.Set;

import net.mitaren.j9.framework.core.convert.ConversionService;
import net.mitaren.j9.framework.core.convert.TypeDescriptor;
import net.mitaren.j9.framework.core.convert.converter.ConditionalGenericConverter;

import org.apache.commons.codec.binary.Base64;

/** BASE64 byte[] → String */
@SuppressWarnings("all")
public final class Base64ByteArrayToStringConverter implements ConditionalGenericConverter {

	private final ConversionService conversionService;

	public Base64ByteArrayToStringConverter(ConversionService conversionService) {
		this.conversionService = conversionService;
	}

	@Override
	public Set<ConvertiblePair> getConvertibleTypes() {
		return Collections.singleton(new ConvertiblePair(byte[].class, String.class));
	}

	@Override
	public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... arg) {
		if (source == null) {
			return null;
		}
		// Null input yields null; otherwise the bytes are Base64-encoded and the encoded bytes are
		// turned into the result with the platform default charset.
		Base64 base64 = new Base64();
		byte[] bytes = (byte[]) source;
		return new String(base64.encode(bytes));
	}

	@Override
	public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
		return this.conversionService.canConvert(sourceType.getElementTypeDescriptor(), targetType);
	}
}
