package net.mitaren.j9.framework.core.convert.converter;

/**
 * <p/>
 * A converter converts a source object of type S to a target of type T.
 * 
 * @param <S>
 *            The source type
 * @param <T>
 *            The target type
 */
public interface Converter<S, T> {

	/**
	 * Convert the source of type S to target type T.
	 * 
	 * @param source
	 *            the source object to convert, which must be an instance of S
	 * @param args
	 *            optional conversion arguments
	 * @return the converted object, which must be an instance of T (potentially
	 *         null)
	 */
	T convert(S source, Object... args);

}
