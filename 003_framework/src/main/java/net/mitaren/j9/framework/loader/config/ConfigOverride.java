/*
 * Optional source that, once set on ConfigAbs, replaces the setting.info seqApiUrl lookup.
 */
package net.mitaren.j9.framework.loader.config;

import net.mitaren.j9.framework.core.exception.LogicException;

public interface ConfigOverride {
	public String getAttribute(String key) throws LogicException;
}
