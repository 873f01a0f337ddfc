/*
 * Declares the contract a gateway format plugs in: parse a JSON body into a request object of type
 * T, read its action id, password, error-detail flag and typed arguments, and render results or
 * exceptions back to strings.
 */
package net.mitaren.j9.framework.core.gateway;

import net.mitaren.j9.framework.bean.GateWayServletResult;
import net.mitaren.j9.framework.bean.ServiceApiResult;
import net.mitaren.j9.framework.core.exception.ParamBuildException;
import net.mitaren.j9.framework.core.exception.ResultBuildException;

public interface ActionHandler<T> {
	public T getBuildObject(String json) throws ParamBuildException;

	public String getActionid(T request) throws ParamBuildException;

	public Object[] getParam(Class<?>[] types, ServiceApiData apiData,
			T request) throws ParamBuildException;

	public String explainResult(ServiceApiResult result)
			throws ResultBuildException;

	public String getPassWord(T request);

	public Boolean getErrorDetail(T request);

	public GateWayServletResult buildErrorMsg(Exception e, String resultEncode,
			String errorId);
}
