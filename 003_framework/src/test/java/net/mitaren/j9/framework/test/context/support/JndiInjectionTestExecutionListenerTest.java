/*
 * Only JndiInjectionTestExecutionListener is registered, so the lookup can succeed only if that
 * listener bound the annotation's data source before the test method ran; the test then reads back
 * its settings.
 */
package net.mitaren.j9.framework.test.context.support;

import static org.junit.Assert.assertEquals;

import javax.naming.InitialContext;

import net.mitaren.j9.framework.test.annotation.DataSource;
import net.mitaren.j9.framework.test.annotation.Jndi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.test.context.TestExecutionListeners;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** The listener binds the DataSource that @Jndi describes under its JNDI name; no connection is opened. */
@RunWith(SpringJUnit4ClassRunner.class)
@TestExecutionListeners(JndiInjectionTestExecutionListener.class)
@Jndi(dataSources = @DataSource(name = "java:comp/env/jdbc/j9", driverClass = org.mariadb.jdbc.Driver.class,
		url = "jdbc:mariadb://localhost:3306/j9", username = "j9"))
public class JndiInjectionTestExecutionListenerTest {

	@Test
	public void findsTheDataSourceInJndi() throws Exception {
		// The cast requires the bound object to be a Spring DriverManagerDataSource; comparing its
		// URL and user name shows that the annotation's values reached it.
		DriverManagerDataSource ds = (DriverManagerDataSource) new InitialContext().lookup("java:comp/env/jdbc/j9");
		assertEquals("jdbc:mariadb://localhost:3306/j9", ds.getUrl());
		assertEquals("j9", ds.getUsername());
	}
}
