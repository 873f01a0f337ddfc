package net.mitaren.j9.framework.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 服务器返回的结果值
 * 
 * 
 */
public class ServiceApiResult {

	/**
	 * 结果数据
	 */
	private Map<String, Object> result;

	public ServiceApiResult() {
		super();
		this.result = new HashMap<String, Object>();
	}

	/**
	 * 获得服务返回值类
	 * 
	 * @return
	 */
	public static ServiceApiResult getInstance() {
		return new ServiceApiResult();
	}

	/**
	 * 添加一组返回值
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public ServiceApiResult addResult(String key, Object value) {
		// Returns this so calls can chain. Adding an existing key overwrites its value.
		this.result.put(key, value);
		return this;
	}

	/**
	 * 获得返回值的键值组
	 * 
	 * @return
	 */
	public Set<String> getResultKeys() {
		// A live view of the map: later addResult calls appear in it, and removing a key removes
		// the entry.
		return this.result.keySet();
	}

	/**
	 * 获得返回值
	 * 
	 * @param key
	 *            键
	 * @return
	 */
	public Object getResult(String key) {
		// Returns null both for a missing key and for a stored null.
		return this.result.get(key);
	}

}
