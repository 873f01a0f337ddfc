/*
 * Holds per-database SQL statements in a static two-level map, from database type to statement key
 * to SQL, filled once in the static block for mssql, mysql and oracle. setDbType stores the type
 * statically, and init then switches the shared current map that getSql reads. Before init runs,
 * getSql answers from the mssql map. getDbSql instead picks the database on every call and ignores
 * the current selection.
 */
package net.mitaren.j9.framework.core.db.dialect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.util.StringUtil;

public class SqlPool implements SqlDialectPool {

	private static Map<String, Map<String, String>> pool = new ConcurrentHashMap<String, Map<String, String>>();

	private static String dbType;

	public static final String dbTypeOracle = "oracle";
	public static final String dbTypeMssql = "mssql";
	public static final String dbTypeMysql = "mysql";
	static {
		Map<String, String> mssqlPool = new ConcurrentHashMap<String, String>();
		mssqlPool.put(sqlKey_getTime, "select GETDATE() as T ");
		pool.put(dbTypeMssql, mssqlPool);

		Map<String, String> mysqlPool = new ConcurrentHashMap<String, String>();
		mysqlPool.put(sqlKey_getTime, "select sysdate() as T from dual ");
		pool.put(dbTypeMysql, mysqlPool);

		Map<String, String> oraclePool = new ConcurrentHashMap<String, String>();
		oraclePool.put(sqlKey_getTime, "select sysdate as T from dual ");
		pool.put(dbTypeOracle, oraclePool);

		// Default selection so getSql works before init; the assignment comes before the curPool
		// declaration in the text, which is legal because that declaration has no initializer, and
		// giving it one would reset this default to null.
		curPool = mssqlPool;
	}

	public void init() {
		// setDbType must run first; a null or empty type fails here and leaves the current map
		// unchanged.
		if (StringUtil.checkNullOrEmpty(dbType)) {
			throw InfrastructureException.error("Required setting the DBTYPE property");
		}
		Map<String, String> mp = pool.get(dbType);
		// Only "oracle", "mssql" and "mysql" are registered and keys are case-sensitive, so a type
		// such as "Oracle" ends here.
		if (mp == null) {
			throw InfrastructureException.error("No load corresponding to the dialect of SQL statements");
		}
		curPool = mp;
	}

	private static Map<String, String> curPool;

	public static String getSql(String key) throws InfrastructureException {
		// Returns null for a key the selected database lacks.
		return curPool.get(key);
	}

	public static String getDbType() {
		return dbType;
	}

	public static void setDbType(String dbType) {
		SqlPool.dbType = dbType;
	}

	public String getDbSql(String dbType, String key) throws InfrastructureException {
		// dbType must be one of the registered types, because the outer lookup result is used
		// without a check before the second get.
		return pool.get(dbType).get(key);
	}
}
