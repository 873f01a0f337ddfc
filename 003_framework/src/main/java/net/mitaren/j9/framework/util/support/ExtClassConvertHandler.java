package net.mitaren.j9.framework.util.support;

/**
 * 扩展类型转换
 */
public interface ExtClassConvertHandler {
	/**
	 * 根据名称获取class类型
	 */
	public Class<?> getExtClass(String name);
}
