/*
 * Holds a counter's value after an increment together with its version, both fixed at
 * construction.
 */
package net.mitaren.j9.framework.bean;

/**
 * 计数器自增后的值及其版本
 */
public class CounterVal {

	private final String ver;

	private final long val;

	public CounterVal(String ver, long val) {
		this.ver = ver;
		this.val = val;
	}

	public String getVer() {
		return ver;
	}

	public long getVal() {
		return val;
	}

}
