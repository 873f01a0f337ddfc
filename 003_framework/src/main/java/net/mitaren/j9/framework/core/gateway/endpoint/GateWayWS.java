/*
 * Declares the SOAP endpoint contract: one document-literal operation, doAction, takes a single
 * string named data and returns a string.
 */
package net.mitaren.j9.framework.core.gateway.endpoint;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import net.mitaren.j9.framework.core.exception.LogicException;

@WebService
@SOAPBinding(style=SOAPBinding.Style.DOCUMENT, use=SOAPBinding.Use.LITERAL)
public interface GateWayWS {
	@WebMethod(operationName="doAction")
	public String doAction(@WebParam(name="data") String data) throws LogicException;
}
