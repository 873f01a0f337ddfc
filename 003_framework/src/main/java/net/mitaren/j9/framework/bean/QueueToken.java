/*
 * Mutable holder for routing a queued request. It carries a token, the source service, the action
 * to run and the action that receives the result, plus a flag for asynchronous return.
 */
package net.mitaren.j9.framework.bean;

/**
 * 用来封装Token值
 * 
 * 
 */
public class QueueToken {
	/**
	 * 是否异步返回
	 */
	private boolean asynchrony = false;

	/**
	 * token
	 */
	private String token;
	/**
	 * 来源的服务Id
	 */
	private String fromService;
	/**
	 * 需要进行处理的action
	 */
	private String toServiceActionId;
	/**
	 * 结果回调Id
	 */
	private String resultServiceActionId;

	/**
	 * asynchrony starts false, and no constructor sets it, so it stays false until
	 * setAsynchrony(true) is called.
	 */
	public boolean isAsynchrony() {
		return asynchrony;
	}

	public void setAsynchrony(boolean asynchrony) {
		this.asynchrony = asynchrony;
	}

	public String getFromService() {
		return fromService;
	}

	public void setFromService(String fromService) {
		this.fromService = fromService;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * This is the action that handles the request, as distinct from resultServiceActionId, which
	 * receives the result.
	 */
	public String getToServiceActionId() {
		return toServiceActionId;
	}

	public void setToServiceActionId(String toServiceActionId) {
		this.toServiceActionId = toServiceActionId;
	}

	public String getResultServiceActionId() {
		return resultServiceActionId;
	}

	public void setResultServiceActionId(String resultServiceActionId) {
		this.resultServiceActionId = resultServiceActionId;
	}

}
