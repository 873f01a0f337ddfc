/*
 * Composite key for LogEventDb, combining the parent log's key with the zero-based position of a
 * database operation within that log. Equality and hashing use both parts, so the persistence
 * context can tell apart several operations of one request. The class must keep value-based equals
 * and hashCode in step: two ids that are equal must give the same hash.
 */
package net.mitaren.j9.framework.core.log.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class LogEventDbId implements Serializable {

	private static final long serialVersionUID = -5048287044581643667L;

	// Fields

	private String logpk;

	/**
	 * Position of the operation in the record's list, 0 for the first; store sets it from the loop
	 * index.
	 */
	private int dbOrder;

	// Constructors

	/** default constructor */
	public LogEventDbId() {
	}

	/** full constructor */
	public LogEventDbId(String logpk, int dbOrder) {
		this.logpk = logpk;
		this.dbOrder = dbOrder;
	}

	// Property accessors

	@Column(name = "logpk", nullable = false, length = 40)
	public String getLogpk() {
		return this.logpk;
	}

	public void setLogpk(String logpk) {
		this.logpk = logpk;
	}

	@Column(name = "db_order", nullable = false)
	public int getDbOrder() {
		return this.dbOrder;
	}

	public void setDbOrder(int dbOrder) {
		this.dbOrder = dbOrder;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof LogEventDbId))
			return false;
		LogEventDbId castOther = (LogEventDbId) other;

		// Logpk values match when both are null (caught by ==) or when both are non-null and
		// String.equals holds; a null never matches a non-null. dbOrder is compared numerically.
		return ((this.getLogpk() == castOther.getLogpk()) || (this.getLogpk() != null && castOther.getLogpk() != null && this
				.getLogpk().equals(castOther.getLogpk())))
				&& (this.getDbOrder() == castOther.getDbOrder());
	}

	@Override
	public int hashCode() {
		// Mixes the fields with the 17/37 scheme, with null logpk counted as 0. Example: null
		// logpk and dbOrder 2 give 37*17+0 = 629, then 37*629+2 = 23275.
		int result = 17;

		result = 37 * result + (getLogpk() == null ? 0 : this.getLogpk().hashCode());
		result = 37 * result + this.getDbOrder();
		return result;
	}

}
