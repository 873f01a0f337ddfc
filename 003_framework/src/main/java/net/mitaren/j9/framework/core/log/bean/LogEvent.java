/*
 * JPA entity for table log_event, holding one row per named event of a logged request, with its
 * elapsed time and its start and end values. Its composite key, LogEventId, pairs the parent log's
 * key with the event name. GateWayLogImpl.store builds it through the full constructor. The
 * no-argument constructor and setters are there for the persistence provider, which reads the
 * mappings from the getters.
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
@Table(name = "log_event")
public class LogEvent implements Serializable {

	private static final long serialVersionUID = 5974758185483552873L;

	private LogEventId id;

	/**
	 * Elapsed time of the event, column use_time; store writes -1 when the source value cannot be
	 * converted to an integer.
	 */
	private int useTime;

	/**
	 * Start value from the event object's startMm, with -1 as the fallback when it is not a
	 * convertible long.
	 */
	private long startmm;

	/**
	 * End value from the event object's endMm, with the same -1 fallback as startmm.
	 */
	private long endmm;

	// Constructors

	/** default constructor */
	public LogEvent() {
	}

	/** full constructor */
	public LogEvent(LogEventId id, int useTime, long startmm, long endmm) {
		this.id = id;
		this.useTime = useTime;
		this.startmm = startmm;
		this.endmm = endmm;
	}

	// Property accessors
	@EmbeddedId
	@AttributeOverrides( {
			// The overrides map the embedded key's two properties to columns logpk (at most 40
			// characters) and event (at most 19), so event names longer than 19 characters will
			// not fit.
			@AttributeOverride(name = "logpk", column = @Column(name = "logpk", nullable = false, length = 40)),
			@AttributeOverride(name = "event", column = @Column(name = "event", nullable = false, length = 19)) })
	public LogEventId getId() {
		return this.id;
	}

	public void setId(LogEventId id) {
		this.id = id;
	}

	@Column(name = "use_time", nullable = false)
	public int getUseTime() {
		return this.useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	@Column(name = "startmm", nullable = false)
	public long getStartmm() {
		return this.startmm;
	}

	public void setStartmm(long startmm) {
		this.startmm = startmm;
	}

	@Column(name = "endmm", nullable = false)
	public long getEndmm() {
		return this.endmm;
	}

	public void setEndmm(long endmm) {
		this.endmm = endmm;
	}

}
