package net.mitaren.j9.framework.core.gateway.support;

import net.mitaren.j9.framework.core.exception.ParamBuildException;

public interface CheckHandler {
    
 
    public String getModelName();
    
    public void checkParam(String fileName,Object fileData,String checkRules) throws ParamBuildException;
}
