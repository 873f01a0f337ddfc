package net.mitaren.j9.framework.test.context.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mitaren.j9.framework.test.annotation.DataSource;
import net.mitaren.j9.framework.test.annotation.Jndi;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.test.context.TestContext;
import org.springframework.test.context.support.AbstractTestExecutionListener;
import org.springframework.util.Assert;

public class JndiInjectionTestExecutionListener extends
		AbstractTestExecutionListener {

	private static final Log logger = LogFactory
			.getLog(JndiInjectionTestExecutionListener.class);

	/**
	 * Prepares the test instance by binding the data sources declared via
	 * the {@link Jndi} annotation. The {@code TestContext} will be passed
	 * to {@link #injectJndi(TestContext)}.
	 *
	 * @param testContext
	 *            the test context for which the data sources should be
	 *            bound; never <code>null</code>
	 */
	@Override
	public void prepareTestInstance(final TestContext testContext)
			throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Performing jndi injection for test context ["
					+ testContext + "].");
		}

		injectJndi(testContext);
	}

	/**
	 * Collects the data sources declared via {@link Jndi} on the test class
	 * and its annotated superclasses and binds them into an activated simple
	 * JNDI naming context.
	 *
	 * @param testContext
	 *            the test context; never <code>null</code>
	 */
	protected void injectJndi(TestContext testContext)
			throws Exception {
		Class testClass = testContext.getTestClass();
		Assert.notNull(testClass, "Class must not be null");

		Class annotationType = Jndi.class;
		List<DataSource> dataSources = new ArrayList<DataSource>();
		Class<?> declaringClass = AnnotationUtils.findAnnotationDeclaringClass(
				annotationType, testClass);
		// Same walk as the configuration listener: superclass data sources end up first, and
		// inheritLocations set to false stops the climb.
		for (Class<?> currentClass = declaringClass; currentClass != null;) {
			Jndi annotation = currentClass
					.getAnnotation(Jndi.class);

			DataSource[] dataSource = annotation.dataSources();
			if(dataSource != null){
				dataSources.addAll(0, Arrays.asList(dataSource));
			}

			currentClass = annotation.inheritLocations() ? AnnotationUtils
					.findAnnotationDeclaringClass(annotationType,
							currentClass.getSuperclass()) : null;
		}

		// Any bindings from an earlier activated builder are cleared, so each test instance starts
		// from an empty JNDI context.
		SimpleNamingContextBuilder builder = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		DriverManagerDataSource dmds = null;
		for(DataSource jndidatasource: dataSources){
			dmds = new DriverManagerDataSource();
			dmds.setDriverClassName(jndidatasource.driverClass().getName());
			dmds.setUrl(jndidatasource.url());
			dmds.setUsername(jndidatasource.username());
			dmds.setPassword(jndidatasource.password());
			// A later bind under the same name replaces the earlier one, so a subclass data source
			// wins over a superclass one with that name.
			builder.bind(jndidatasource.name(), dmds);
		}
	}

}
