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

    public void checkParam(String fileName, Object fileData, String checkRules) throws ParamBuildException {
        String[] checkRuleArray = checkRules.split(",");
        for (int i = 0; i < checkRuleArray.length; i++) {
            if(beanCheckFlag.equals(checkRuleArray[i])){
                if(fileData == null){
                    throw ParamBuildException.error("param key["+fileName+"] is null");
                }
                checkRuleArray[i] = null;
            }
        }
        if(fileData instanceof List){
            List<?> dataList = (List<?>)fileData;
            for (int i = 0; i < dataList.size(); i++) {
                checkData(fileName, dataList.get(i), checkRuleArray);
            }
        }else{
            checkData(fileName, fileData, checkRuleArray);
        }
        
    }
    private void checkData(String fileName, Object fileData, String[] checkRuleArray)throws ParamBuildException {
        for (String checkRule : checkRuleArray) {
            if(checkRule != null){
                if(BeanUtil.getProperty(fileData, checkRule) == null){
                    throw ParamBuildException.error("param key["+fileName+"].["+checkRule+"] is null");
                }
            }
        }
    }
}
