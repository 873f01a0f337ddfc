package net.mitaren.j9.framework.core.convert;

/**
 * Thrown when no converter fits a conversion, or when the converter itself fails.
 */
public class ConversionFailedException extends ConversionException {

	private static final long serialVersionUID = 3405298170155633720L;

	public ConversionFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
