package net.mitaren.j9.framework.core.convert;

/**
 * <p/>
 * A service interface for type conversion. This is the entry point into the
 * convert system. Call
 * {@link #convert(Object, TypeDescriptor, TypeDescriptor, Object...)}
 * to perform a conversion of some source object to a target type.
 * 
 * @see TypeDescriptor
 */
@SuppressWarnings("all")
public interface ConversionService {
	
	/**
	 * Return true if objects of sourceType can be converted to the
	 * targetType.
	 * 
	 * @param sourceType
	 *            the source type to convert from
	 * @param targetType
	 *            the target type to convert to
	 * @return {@code true} if a conversion can be performed, or {@code false}
	 *         if not
	 */
	public boolean canConvert(Class<?> sourceType, Class<?> targetType);
	
	/**
	 * Convert the given <code>source</code> to the specified
	 * <code>targetType</code>.
	 * 
	 * @param source
	 *            the source object to convert, which must be an instance of
	 *            <code>sourceType</code>
	 * @param targetType
	 *            the target type to convert to
	 * @return the converted object, an instance of <code>targetType</code>
	 */
	public <T> T convert(Object source, Class<T> targetType, Object...arg);

	/**
	 * Return true if objects of <code>sourceType</code> can be converted to the
	 * <code>targetType</code>. The TypeDescriptors provide additional context
	 * about the source and target locations where conversion could occur.
	 * 
	 * @param sourceType
	 *            the source type to convert from
	 * @param targetType
	 *            the target type to convert to
	 * @return true if a conversion can be performed, false if not
	 */
	public boolean canConvert(TypeDescriptor sourceType,
			TypeDescriptor targetType);

	/**
	 * Convert the given <code>source</code> to the specified
	 * <code>targetType</code>. The TypeDescriptors provide additional context
	 * about the source and target locations where conversion could occur.
	 * 
	 * @param source
	 *            the source object to convert, which must be an instance of
	 *            {@code sourceType}
	 * @param sourceType
	 *            context about the source object to convert from
	 * @param targetType
	 *            context about the target to convert to
	 * @return the converted object
	 */
	public Object convert(Object source, TypeDescriptor sourceType,
			TypeDescriptor targetType, Object...arg);

}
