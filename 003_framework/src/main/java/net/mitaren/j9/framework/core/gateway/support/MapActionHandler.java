/*
 * Binds service parameters from an in-memory map of values instead of request text, and only
 * getParam does real work. Parsing, action lookup and result explanation throw, the password
 * getter returns null, error detail is always true, and no error message object is built.
 */
package net.mitaren.j9.framework.core.gateway.support;

import java.util.Collection;
import java.util.Map;

import net.mitaren.j9.framework.bean.GateWayServletResult;
import net.mitaren.j9.framework.bean.ServiceApiResult;
import net.mitaren.j9.framework.core.exception.ParamBuildException;
import net.mitaren.j9.framework.core.exception.ResultBuildException;
import net.mitaren.j9.framework.core.gateway.ActionHandler;
import net.mitaren.j9.framework.core.gateway.CheckHandlerData;
import net.mitaren.j9.framework.core.gateway.ServiceApiData;
import net.mitaren.j9.framework.util.BeanUtil;

import org.springframework.util.ClassUtils;

@SuppressWarnings("unchecked")
public class MapActionHandler<K,V> implements ActionHandler<Map<K, V>> {

    public Map<K, V> getBuildObject(String jsonData) throws ParamBuildException {
        throw ParamBuildException.error("MapActionHandler does not support the getBuildObject method.");
    }
    
    public String getActionid(Map<K, V> actionHandlerObj) throws ParamBuildException {
        throw ParamBuildException.error("MapActionHandler does not support the getActionid method.");
    }
    
    /**
     * Each parameter takes the map value stored under its configured name; a value that doesn't
     * fit the declared type is converted map-to-bean or bean-to-map where possible.
     */
    public Object[] getParam(Class<?>[] cs, ServiceApiData serviceApiData,Map<K, V> data) throws ParamBuildException {
        
        String[] paramNames = serviceApiData.getJsonParamNams();
        CheckHandlerData[] checkHandlerDatas = serviceApiData.getCheckHandlers();

        // No declared types means no arguments, even when names are configured.
        if(cs == null || cs.length == 0){
            return new Object[0];
        }
        // The array is sized by declared types while the loop runs over names, so both arrays are
        // expected to have the same length.
        Object[] params = new Object[cs.length];
        for (int i = 0; i < paramNames.length; i++) {
            String paramName = paramNames[i];
            Class<?> param = cs[i];
            CheckHandlerData checkHandlerData = checkHandlerDatas[i];
            
            // An absent or null map entry leaves the parameter null, and the check handler still
            // sees that null.
            V vObj = data.get(paramName);
            if(vObj != null){
                Class<?> vClass = vObj.getClass();
                // Spring's ClassUtils.isAssignable also accepts wrapper-to-primitive pairs, so an
                // Integer value fits an int parameter without conversion.
                if(!ClassUtils.isAssignable(param, vClass)){
                    // Collection targets are never converted; a value not already assignable
                    // fails.
                    if(Collection.class.isAssignableFrom(param)){
                        throw ParamBuildException.error("Does not support automatic conversion of target parameter for the Collection");
                    }else if(Map.class.isAssignableFrom(param)){
                        if(Collection.class.isAssignableFrom(vClass)){
                            throw ParamBuildException.error("Does not support source for the Map and target Collection turns automatic conversion");
                        }else{
                            // A bean-like value becomes a Map via BeanUtil.toMap for a Map
                            // parameter.
                            vObj = (V)BeanUtil.toMap(vObj, null, false);
                        }
                    }else{
                        if(Collection.class.isAssignableFrom(vClass)){
                            throw ParamBuildException.error("Does not support source for the Map and target Collection turns automatic conversion");
                        }else if(Map.class.isAssignableFrom(vClass)){
                            // A Map value becomes an instance of the declared bean type via
                            // BeanUtil.toBean, with its keys treated as strings.
                            vObj = (V)BeanUtil.toBean((Map<String,Object>)vObj, param, null, false);
                        }else{
                            // Anything else, such as a String value for a Long parameter, is
                            // rejected rather than converted.
                            throw ParamBuildException.error("Does not support automatic conversion"+vClass.toString()+" to "+param.toString());
                        }
                    }
                }
                params[i] = vObj;
            }
            if (checkHandlerData != null) {
                checkHandlerData.doCheck(paramName, params[i]);
            }
        }
        return params;
    }
    
    public String explainResult(ServiceApiResult serviceApiResult) throws ResultBuildException {
        throw ResultBuildException.error("MapActionHandler does not support the explainResult method.");
    }
    
    public String getPassWord(Map<K, V> actionHandlerObj) {
        return null;
    }
    
    public Boolean getErrorDetail(Map<K, V> actionHandlerObj) {
        // Map-based calls always report error detail as enabled.
        return true;
    }
    
    public GateWayServletResult buildErrorMsg(Exception gwe,String resultEncode,String errorId){
        return null;
    }
}
