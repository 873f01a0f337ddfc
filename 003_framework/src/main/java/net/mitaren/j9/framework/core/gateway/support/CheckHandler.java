/*
 * Contract for named parameter checks: a handler reports its model name and validates one
 * parameter value against a rule string.
 */
package net.mitaren.j9.framework.core.gateway.support;

import net.mitaren.j9.framework.core.exception.ParamBuildException;

public interface CheckHandler {
    
 
    public String getModelName();
    
    public void checkParam(String paramName,Object paramData,String checkRules) throws ParamBuildException;
}
