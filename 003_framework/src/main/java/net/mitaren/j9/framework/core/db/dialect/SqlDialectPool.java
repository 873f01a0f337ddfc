/*
 * Declares a lookup of dialect-specific SQL text by database type and statement key, with getTime
 * as the one key named here.
 */
package net.mitaren.j9.framework.core.db.dialect;

import net.mitaren.j9.framework.core.exception.InfrastructureException;

public interface SqlDialectPool {
	public static final String sqlKey_getTime = "getTime";

	public String getDbSql(String dbType, String sqlKey)throws InfrastructureException;

}
