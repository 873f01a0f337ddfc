/*
 * Composite key for LogEvent, pairing the parent log's key with the name of one event from that
 * log. Each event name can therefore appear once per log. Equality compares both strings by value
 * and treats two nulls as equal, and hashCode combines the same two fields so that equal ids hash
 * alike.
 */
package net.mitaren.j9.framework.core.log.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class LogEventId implements Serializable {

	private static final long serialVersionUID = -2033695834034123474L;

	private String logpk;

	/**
	 * Event name, one of the entries of EventLogRecode's event order when filled by store; the
	 * column holds at most 19 characters.
	 */
	private String event;

	// Constructors

	/** default constructor */
	public LogEventId() {
	}

	/** full constructor */
	public LogEventId(String logpk, String event) {
		this.logpk = logpk;
		this.event = event;
	}

	@Column(name = "logpk", nullable = false, length = 40)
	public String getLogpk() {
		return this.logpk;
	}

	public void setLogpk(String logpk) {
		this.logpk = logpk;
	}

	@Column(name = "event", nullable = false, length = 19)
	public String getEvent() {
		return this.event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof LogEventId))
			return false;
		LogEventId castOther = (LogEventId) other;

		// Each field matches when both are null or both are non-null and equal as strings. Both
		// logpk and event must match for the ids to be equal.
		return ((this.getLogpk() == castOther.getLogpk()) || (this.getLogpk() != null && castOther.getLogpk() != null && this
				.getLogpk().equals(castOther.getLogpk())))
				&& ((this.getEvent() == castOther.getEvent()) || (this.getEvent() != null
						&& castOther.getEvent() != null && this.getEvent().equals(castOther.getEvent())));
	}

	@Override
	public int hashCode() {
		int result = 17;

		// Both fields go through the 17/37 scheme, each null counting as 0. For example, an id
		// with both fields null hashes to 37*(37*17+0)+0 = 23273.
		result = 37 * result + (getLogpk() == null ? 0 : this.getLogpk().hashCode());
		result = 37 * result + (getEvent() == null ? 0 : this.getEvent().hashCode());
		return result;
	}

}
