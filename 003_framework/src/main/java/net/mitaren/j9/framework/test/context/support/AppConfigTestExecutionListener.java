package net.mitaren.j9.framework.test.context.support;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.test.AppContextAware;
import net.mitaren.j9.framework.test.annotation.AppContextConfiguration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.test.context.TestContext;
import org.springframework.test.context.support.AbstractTestExecutionListener;
import org.springframework.util.Assert;

public class AppConfigTestExecutionListener extends
		AbstractTestExecutionListener {

	private static final Log logger = LogFactory
			.getLog(AppConfigTestExecutionListener.class);
	/**
	 * Holds the files of all locations in order: loadAppCtxConfigs(String[]) empties it and each
	 * call to loadAppCtxConfigs(String) adds its files.
	 */
	private File[] hapConfigFiles = new File[0];

	/**
	 * Prepares the test instance by loading the application configuration
	 * declared via the {@link AppContextConfiguration} annotation. The
	 * {@code TestContext} will be passed to
	 * {@link #injectAppConfig(TestContext)}.
	 *
	 * @param testContext
	 *            the test context for which the configuration should be
	 *            injected; never <code>null</code>
	 */
	@Override
	public void prepareTestInstance(final TestContext testContext)
			throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Performing happConfig injection for test context ["
					+ testContext + "].");
		}

		injectAppConfig(testContext);
	}

	/**
	 * Loads the configuration locations declared on the test class,
	 * initializes the configuration from the first resolved file and passes
	 * that file to a test instance implementing {@link AppContextAware}.
	 *
	 * @param testContext
	 *            the test context; never <code>null</code>
	 */
	protected void injectAppConfig(TestContext testContext)
			throws Exception {
		Class testClass = testContext.getTestClass();
		Assert.notNull(testClass, "Class must not be null");
		String[] hapConfigs = retriveAppContextConfigurations(testClass);

		// No annotation, or only empty location lists, leaves the configuration and the test
		// instance untouched.
		if (hapConfigs == null || hapConfigs.length == 0) {
			return;
		}

		// After this call hapConfigFiles holds the files of every location, those of "a" before
		// those of "b" for {"a", "b"}.
		loadAppCtxConfigs(hapConfigs);

		// If no location matched a file, the array is empty and this index throws
		// ArrayIndexOutOfBoundsException.
		File hapConfigFile = hapConfigFiles[0];
		// The configuration is initialized before the test instance receives its home, so an
		// AppContextAware test sees the configuration already set up.
		ConfigAbs.getConfig(hapConfigFile);

		Object testInstance = testContext.getTestInstance();
		if (testInstance instanceof AppContextAware) {
			((AppContextAware) testInstance).setConfigHome(hapConfigFile);
		}
	}

	/**
	 * Load App Config resources for testing purposes.
	 *
	 * @param location
	 *            The location to load App Config configurations from. Can be
	 *            prefixed with &quot;classpath:&quot;, &quot;file:&quot; or
	 *            no prefix for classpath.
	 * @return the number of loaded configurations
	 * @throws java.lang.Exception
	 *             if loading App Config resources failed
	 */
	public int loadAppCtxConfigs(String location) throws Exception {
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		List<File> files = new ArrayList<File>(Arrays.asList(hapConfigFiles));

		try {

			Resource[] resources = resolver
					.getResources(location);
			Assert.notNull(resources, "Resource array must not be null");
			for (int i = 0; i < resources.length; i++) {
				// getFile() throws IOException for a resource that is not on the file system, such
				// as one inside a jar, so such locations fail the whole load.
				files.add(resources[i].getFile());
			}
			hapConfigFiles = files.toArray(new File[files.size()]);
			return resources.length;
		} catch (IOException e) {
			// Any IOException is rethrown as a plain Exception with the original as its cause.
			throw new Exception(e);
		}
	}

	/**
	 * Load App Config resources for testing purposes.
	 *
	 * @param locations
	 *            The locations to load App Config configurations from. Can be
	 *            prefixed with &quot;classpath:&quot;, &quot;file:&quot; or
	 *            no prefix for classpath.
	 * @return the number of loaded configurations
	 * @throws java.lang.Exception
	 *             if loading App Config resources failed
	 */
	public int loadAppCtxConfigs(String[] locations) throws Exception {
		Assert.notNull(locations, "Location array must not be null");
		hapConfigFiles = new File[0];
		int count = 0;
		for (int i = 0; i < locations.length; i++) {
			count += loadAppCtxConfigs(locations[i]);
		}

		return count;
	}

	/**
	 * Retrieve the application configurations for the supplied <code>class</code>
	 * , which may optionally declare a {@link AppContextConfiguration @
	 * AppContextConfiguration} annotation.
	 *
	 * @param clazz
	 *            the class for which to resolve the application context
	 *            configurations; must not be <code>null</code>
	 * @return the application context configurations
	 */
	protected String[] retriveAppContextConfigurations(Class<?> clazz) {
		Assert.notNull(clazz, "Class must not be null");

		Class annotationType = AppContextConfiguration.class;
		List<String> locations = new ArrayList<String>();
		Class<?> declaringClass = AnnotationUtils.findAnnotationDeclaringClass(
				annotationType, clazz);
		// Walks from the nearest annotated class up through annotated superclasses, stopping once
		// an annotation sets inheritLocations to false.
		for (Class<?> currentClass = declaringClass; currentClass != null;) {
			// The annotation is never null here, because the class was found as the one declaring
			// it.
			AppContextConfiguration annotation = (AppContextConfiguration) currentClass
					.getAnnotation(annotationType);

			if (logger.isTraceEnabled()) {
				logger.trace("Retrieved @AppContextConfiguration ["
						+ annotation
						+ "] for declaring class ["
						+ currentClass
						+ "].");
			}

			// Inserting at the front puts superclass locations before subclass ones. Sub {"b"}
			// extending Base {"a"} gives ["a", "b"].
			locations.addAll(0, Arrays.asList(annotation.locations()));

			currentClass = (annotation.inheritLocations()) ? AnnotationUtils
					.findAnnotationDeclaringClass(annotationType,
							currentClass.getSuperclass()) : null;
		}
		return locations.toArray(new String[locations.size()]);
	}

}
