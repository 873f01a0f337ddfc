/*
 * Picks how a JobTask class is turned into an instance: by reflection, or by asking the Spring
 * context for a bean. One shared loader of each kind is chosen by type name.
 */
package net.mitaren.j9.framework.util;

import net.mitaren.j9.framework.jobTask.JobTask;
import net.mitaren.j9.framework.jobTask.JobTaskTagClassLoader;

public class JobTaskTagClassLoaderUtil {

	public final static JobTaskTagClassLoader SPRING_LOADER = new SpringBeanTagLoader();
	
	public final static JobTaskTagClassLoader JAVA_LOADER = new JavaBeanTagLoader();

	
	/**
	 * Matches "java" or "spring" regardless of case; any other name, or null, returns null.
	 */
	public final static JobTaskTagClassLoader getLoader(String type) {
		
		if("java".equalsIgnoreCase(type)) {
			return JAVA_LOADER;
		}else if("spring".equalsIgnoreCase(type)) {
			return SPRING_LOADER;
		}
		return null;
	}
	
	
	private static class JavaBeanTagLoader implements JobTaskTagClassLoader {
		@Override
		public JobTask getTaskTagInstance(Class<JobTask> taskTag) {
			try {
				return taskTag.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public String getLoaderTypeName() {
			
			return "java";
		}
	}
	
	private static class SpringBeanTagLoader implements JobTaskTagClassLoader {
		@Override
		public JobTask getTaskTagInstance(Class<JobTask> taskTag) {
			
			return SpringContextUtil.getBean(taskTag);
		}

		@Override
		public String getLoaderTypeName() {
			
			return "spring";
		}
	}
}
