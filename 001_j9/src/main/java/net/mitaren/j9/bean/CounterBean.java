/*
 * Holds a versioned sequence value whose version, number and time are set once in the constructor
 * and read back through getters; there are no setters.
 */
package net.mitaren.j9.bean;

import java.util.Date;

/**
 * 序列服务器返回的带版本的序列值 {version, seq, time}
 */
public class CounterBean {

    private final String version;

    private final long seq;

    private final Date time;

    public CounterBean(String version, long seq, Date time) {
        this.version = version;
        this.seq = seq;
        this.time = time;
    }

    public String getVersion() {
        return version;
    }

    public long getSeq() {
        return seq;
    }

    public Date getTime() {
        return time;
    }

}
