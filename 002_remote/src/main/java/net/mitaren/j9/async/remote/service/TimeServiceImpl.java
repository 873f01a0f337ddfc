/*
 * Backs the gateway's time actions: curTime reads this JVM's clock, and queryDbTime reads the
 * database's clock through DbApi.
 */
package net.mitaren.j9.async.remote.service;

import java.util.Date;

import net.mitaren.j9.framework.core.db.DbApi;
import net.mitaren.j9.framework.core.db.dialect.SqlDialectPool;
import net.mitaren.j9.framework.core.db.dialect.SqlPool;
import net.mitaren.j9.framework.core.exception.LogicException;

import org.springframework.stereotype.Service;

@Service
public class TimeServiceImpl implements TimeService {

	@Override
	public long curTime() {
		return System.currentTimeMillis();
	}

	/**
	 * The database clock, read with the dialect's getTime statement (column T).
	 */
	@Override
	public long queryDbTime() throws LogicException {
		// Expects a single row whose T column is a Date; if T is missing, get returns null and
		// getTime throws NullPointerException.
		return ((Date) DbApi.getInstance().querySQLUniqueResultMap(SqlPool.getSql(SqlDialectPool.sqlKey_getTime)).get("T")).getTime();
	}
}
