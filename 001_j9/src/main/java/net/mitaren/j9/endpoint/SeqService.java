/*
 * Declares a document/literal SOAP service that hands out long sequence values, one operation
 * keyed by an id plus org id and another by a single key.
 */
package net.mitaren.j9.endpoint;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import net.mitaren.j9.framework.core.annotation.ServiceApi;
import net.mitaren.j9.framework.core.exception.LogicException;

@WebService
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL)
@ServiceApi()
public interface SeqService {

    @WebMethod(operationName = "nextVal")
    public long nextVal(
            @WebParam(name = "id") String id,
            @WebParam(name = "org_id") String orgId
    ) throws LogicException;

    /**
     * Takes only the key, so any scoping has to be built into the key string itself.
     */
    @WebMethod(operationName = "nextValOnKey")
    public long nextValOnKey(
            @WebParam(name = "key") String key
    ) throws LogicException;
}
