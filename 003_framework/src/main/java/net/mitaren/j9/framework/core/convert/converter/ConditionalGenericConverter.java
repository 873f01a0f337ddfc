package net.mitaren.j9.framework.core.convert.converter;

import net.mitaren.j9.framework.core.convert.TypeDescriptor;

/**
 * A GenericConverter that can also refuse a declared type pair at runtime through matches.
 */
public interface ConditionalGenericConverter extends GenericConverter {
	/** Checks if conversion from sourceType to targetType is available */
	boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType);
}
