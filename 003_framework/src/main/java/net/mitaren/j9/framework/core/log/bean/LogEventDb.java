/*
 * JPA entity for table log_event_db: one row per database operation recorded during a logged
 * request. It holds the statement text, its elapsed time and a record count. The key,
 * LogEventDbId, is the parent log key plus the operation's position, and store assigns positions
 * 0, 1, 2… in recorded order. As with LogEvent, the mappings sit on the getters, and the empty
 * constructor serves the persistence provider.
 */
package net.mitaren.j9.framework.core.log.bean;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "log_event_db")
public class LogEventDb implements Serializable {

	private static final long serialVersionUID = 2617271352272856887L;

	// Fields
	private LogEventDbId id;

	/**
	 * Statement text, produced by ConvertUtil.toString on the operation's event object; the column
	 * allows up to 65535 characters and cannot be null.
	 */
	private String dbsql;

	/**
	 * Elapsed time of the operation; store passes -1 as the fallback when the value is not
	 * convertible.
	 */
	private int useTime;

	/**
	 * Taken from the operation's size, falling back to 0; stored in column record.
	 */
	private int record;

	// Constructors

	/** default constructor */
	public LogEventDb() {
	}

	/** full constructor */
	public LogEventDb(LogEventDbId id, String dbsql, int useTime, int record) {
		this.id = id;
		this.dbsql = dbsql;
		this.useTime = useTime;
		this.record = record;
	}

	// Property accessors
	@EmbeddedId
	@AttributeOverrides( {
			// The key properties map to columns logpk and db_order, and both are required.
			@AttributeOverride(name = "logpk", column = @Column(name = "logpk", nullable = false, length = 40)),
			@AttributeOverride(name = "dbOrder", column = @Column(name = "db_order", nullable = false, length = 4)) })
	public LogEventDbId getId() {
		return this.id;
	}

	public void setId(LogEventDbId id) {
		this.id = id;
	}

	@Column(name = "dbsql", nullable = false, length = 65535)
	public String getDbsql() {
		return this.dbsql;
	}

	public void setDbsql(String dbsql) {
		this.dbsql = dbsql;
	}

	@Column(name = "use_time", nullable = false)
	public int getUseTime() {
		return this.useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	@Column(name = "record", nullable = false)
	public int getRecord() {
		return this.record;
	}

	public void setRecord(int record) {
		this.record = record;
	}

}
