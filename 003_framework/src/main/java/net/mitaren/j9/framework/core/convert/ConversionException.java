package net.mitaren.j9.framework.core.convert;

/**
 * <p/>
 * Abstract superclass for all conversion-related unchecked exceptions that
 * might be thrown by the {@link ConversionService}.
 */
@SuppressWarnings("all")
public abstract class ConversionException extends RuntimeException {

	/**
	 * Fixed serial version, so serialized exceptions can still be read back after compatible
	 * changes to this class. Changing it breaks reading older streams.
	 */
	private static final long serialVersionUID = -2648415716873099838L;

	/**
	 * Create a new conversion exception.
	 * 
	 * @param message
	 *            the exception message
	 */
	public ConversionException(String message) {
		super(message);
	}

	/**
	 * Create a new conversion exception.
	 * 
	 * @param message
	 *            the exception message
	 * @param cause
	 *            the cause
	 */
	public ConversionException(String message, Throwable cause) {
		super(message, cause);
	}

}
