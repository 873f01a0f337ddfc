/*
 * Builds a conversion service whose constructor registers the default converters and converter
 * factories into itself. The static registration method can fill any other
 * GenericConversionService the same way.
 */
package net.mitaren.j9.framework.core.convert.support;

/**
 * 类型转换实现类
 * 
 */
public class ConversionServiceAbs extends GenericConversionService {

	public ConversionServiceAbs() {
		addDefaultConverters(this);
	}

	/**
	 * Converters given the registry use it to convert their elements or parts, so they reach every
	 * converter in this list, including those registered after them.
	 */
	public static void addDefaultConverters(GenericConversionService converterRegistry) {
		converterRegistry.addConverter(new ArrayToStringConverter(converterRegistry));
		converterRegistry.addConverter(new StringToArrayConverter(converterRegistry));
		converterRegistry.addConverter(new ObjectToArrayConverter(converterRegistry));
		converterRegistry.addConverter(new NumberToCharacterConverter());
		converterRegistry.addConverterFactory(new NumberToNumberConverterFactory());
		converterRegistry.addConverter(new CollectionToStringConverter(converterRegistry));
		converterRegistry.addConverter(new StringToBooleanConverter());
		converterRegistry.addConverter(new ObjectToObjectConverter());
		converterRegistry.addConverter(new ObjectToStringConverter());
		converterRegistry.addConverterFactory(new StringToNumberConverterFactory());
		converterRegistry.addConverter(new StringToBase64ByteArrayConverter(converterRegistry));
		converterRegistry.addConverter(new Base64ByteArrayToStringConverter(converterRegistry));
		converterRegistry.addConverter(new DateToStringConverter());
		converterRegistry.addConverterFactory(new StringToDateConverterFactory());
		converterRegistry.addConverter(new StringToCharacterConverter());
		converterRegistry.addConverter(new CharacterToStringConverter());
		converterRegistry.addConverter(new StringBufferToStringConverter());
		converterRegistry.addConverter(new NumberToBooleanConverter());
	}
}
