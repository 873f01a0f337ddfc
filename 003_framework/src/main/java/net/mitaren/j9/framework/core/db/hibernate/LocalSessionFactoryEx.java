/*
 * A session factory bean that takes classpath patterns for Hibernate mapping files, resolves them
 * to resources and passes the combined list to the inherited mapping locations. It also carries a
 * free string key with plain accessors.
 */
package net.mitaren.j9.framework.core.db.hibernate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;

public class LocalSessionFactoryEx extends LocalSessionFactoryBean {
	private String key;

	public void setMappingPathMatching(String[] mappingLocationPattern) {
		PathMatchingResourcePatternResolver pathMatchingResourcePatternResolver;
		// Resolves with the thread context class loader, so patterns search what that loader can
		// see.
		pathMatchingResourcePatternResolver = new PathMatchingResourcePatternResolver(
				Thread.currentThread().getContextClassLoader());

		Resource[] resources;
		List<Resource> loadedResources = new ArrayList<Resource>();
		// The array must be non-null. Results are appended in pattern order, and a resource
		// matched by two patterns is added twice.
		for (String pattern : mappingLocationPattern) {
			try {
				resources = pathMatchingResourcePatternResolver.getResources(pattern);
				for (Resource resource : resources) {
					loadedResources.add(resource);
				}
			} catch (IOException e) {
				// A pattern whose lookup fails is reported and skipped, and the remaining patterns
				// still load.
				System.err.println("找不到HBM：" + pattern + "，" + e);
			}
		}
		// Sets the whole list at once; if nothing resolved, an empty array is set.
		super.setMappingLocations(loadedResources.toArray(new Resource[0]));
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

}
