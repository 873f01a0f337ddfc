/*
 * SQL Server dialect that maps JDBC LONGVARCHAR columns to Hibernate's string type, so such
 * columns are read as String.
 */
package net.mitaren.j9.framework.core.db.hibernate;

import java.sql.Types;

import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.type.StandardBasicTypes;

public class MssqlDialect extends SQLServerDialect {

	public MssqlDialect() {
		// text类型变为字符串
		registerHibernateType(Types.LONGVARCHAR, StandardBasicTypes.STRING.getName());

	}
}
