/*
 * Enforces not-null rules under the model name "notnull", on a parameter value or on named
 * properties of it, and throws ParamBuildException at the first null it finds.
 */
package net.mitaren.j9.framework.core.gateway.support;

import java.util.List;

import net.mitaren.j9.framework.core.exception.ParamBuildException;
import net.mitaren.j9.framework.util.BeanUtil;

public class CheckNullHandler implements CheckHandler {
    
    private static final String name    = "notnull";
    private static final String beanCheckFlag    = "#";

    public String getModelName() {
        return name;
    }

    /**
     * checkRules is a comma list such as "#,name": "#" requires the value itself to be non-null,
     * and "name" requires its name property to be non-null.
     */
    public void checkParam(String paramName, Object paramData, String checkRules) throws ParamBuildException {
        String[] checkRuleArray = checkRules.split(",");
        for (int i = 0; i < checkRuleArray.length; i++) {
            if(beanCheckFlag.equals(checkRuleArray[i])){
                if(paramData == null){
                    throw ParamBuildException.error("param key["+paramName+"] is null");
                }
                // Clearing the "#" entry keeps checkData from looking it up as a property name.
                checkRuleArray[i] = null;
            }
        }
        // For a List value, every element must pass the property rules, not the list itself.
        if(paramData instanceof List){
            List<?> dataList = (List<?>)paramData;
            for (int i = 0; i < dataList.size(); i++) {
                checkData(paramName, dataList.get(i), checkRuleArray);
            }
        }else{
            checkData(paramName, paramData, checkRuleArray);
        }
        
    }
    private void checkData(String paramName, Object paramData, String[] checkRuleArray)throws ParamBuildException {
        for (String checkRule : checkRuleArray) {
            if(checkRule != null){
                if(BeanUtil.getProperty(paramData, checkRule) == null){
                    throw ParamBuildException.error("param key["+paramName+"].["+checkRule+"] is null");
                }
            }
        }
    }
}
