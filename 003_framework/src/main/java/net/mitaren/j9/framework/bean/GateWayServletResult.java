/*
 * Mutable holder that pairs a result string with a password string and carries an error flag.
 */
package net.mitaren.j9.framework.bean;

public class GateWayServletResult {
	private String result;
	private String passWord;
	/**
	 * Starts false, and neither constructor sets it, so a result is non-error until setError(true)
	 * is called.
	 */
	private boolean error = false;

	public GateWayServletResult() {

	}

	public GateWayServletResult(String result, String passWord) {
		this.result = result;
		this.passWord = passWord;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
