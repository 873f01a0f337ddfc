package net.mitaren.j9.framework.core.convert.converter;

import java.util.Set;

import net.mitaren.j9.framework.core.convert.TypeDescriptor;

/**
 * A converter between the source and target class pairs it declares. It is looked up for a
 * source or target that is a subclass of a declared class as well.
 */
public interface GenericConverter {

	/** The source and target class pairs this converter can convert between. */
	Set<ConvertiblePair> getConvertibleTypes();

	/**
	 * Convert the source to the type described by targetType.
	 * 
	 * @param args
	 *            optional conversion arguments
	 */
	Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType, Object... args);

	/**
	 * A source class and a target class. Equal pairs are equal, so a pair can key a registry.
	 */
	public static final class ConvertiblePair {

		private final Class<?> sourceType;

		private final Class<?> targetType;

		public ConvertiblePair(Class<?> sourceType, Class<?> targetType) {
			this.sourceType = sourceType;
			this.targetType = targetType;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ConvertiblePair)) {
				return false;
			}
			ConvertiblePair other = (ConvertiblePair) obj;
			return this.sourceType == other.sourceType && this.targetType == other.targetType;
		}

		@Override
		public int hashCode() {
			return this.sourceType.hashCode() * 31 + this.targetType.hashCode();
		}
	}
}
