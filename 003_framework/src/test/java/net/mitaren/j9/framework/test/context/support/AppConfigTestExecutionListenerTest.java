/*
 * Runs under SpringJUnit4ClassRunner with only AppConfigTestExecutionListener registered, so the
 * value in configHome and the config's home can come only from that listener; the one test
 * compares both with the annotation's location.
 */
package net.mitaren.j9.framework.test.context.support;

import static org.junit.Assert.assertEquals;

import java.io.File;

import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.test.AppContextAware;
import net.mitaren.j9.framework.test.annotation.AppContextConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.TestExecutionListeners;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** The listener reads the config home from @AppContextConfiguration, hands it to the test and sets it as the config's home. */
@RunWith(SpringJUnit4ClassRunner.class)
@TestExecutionListeners(AppConfigTestExecutionListener.class)
@AppContextConfiguration(locations = "file:src/test/java")
public class AppConfigTestExecutionListenerTest implements AppContextAware {

	/**
	 * Null until the listener calls setConfigHome, which happens before the test method runs.
	 */
	private File configHome;

	@Override
	public void setConfigHome(File configHome) {
		this.configHome = configHome;
	}

	@Test
	public void setsAndHandsOnTheConfigHome() {
		// Both sides are made absolute, so a relative file from the listener still matches.
		assertEquals(new File("src/test/java").getAbsoluteFile(), configHome.getAbsoluteFile());
		assertEquals(configHome, ConfigAbs.getConfig().getConfigHome());
	}
}
