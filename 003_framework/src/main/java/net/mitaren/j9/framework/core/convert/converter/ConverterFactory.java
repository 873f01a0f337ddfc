package net.mitaren.j9.framework.core.convert.converter;

/**
 * <p/>
 * A factory for "ranged" converters that can convert objects from S to
 * subtypes of R.
 * 
 * @param <S>
 *            The source type converters created by this factory can convert
 *            from
 * @param <R>
 *            The target range (or hierarchy) converters created by this factory
 *            can convert to
 */
public interface ConverterFactory<S, R> {

	/**
	 * Get the converter to convert from S to target type T, where T is also an
	 * instance of R.
	 * 
	 * @param targetType
	 *            the target type to convert to
	 * @return A converter from S to T
	 */
	<T extends R> Converter<S, T> getConverter(Class<T> targetType);

}
