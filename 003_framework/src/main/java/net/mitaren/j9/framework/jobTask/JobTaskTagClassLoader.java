package net.mitaren.j9.framework.jobTask;

/**
 * Job实例获取器
 */
public interface JobTaskTagClassLoader {
	/**
	 * 获取job实例,
	 * @param job
	 */
	public   JobTask getTaskTagInstance(Class<JobTask> job);
	
	/**
	 * 获取job实例类加载器类型
	 * @return
	 */
	public   String getLoaderTypeName();
}
