/*
 * Checks two things in LogFactory.configureAndWatch. A watched properties file is re-read after it
 * changes, and a null path falls back to the configuration named by the log4j.configuration
 * property, found on the classpath.
 */
package net.mitaren.j9.framework.core.log;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class LogFactoryTest {

	/**
	 * Overwrites the file with a single line setting the level of logger watchTest.
	 */
	private static void write(File f, String level) throws IOException {
		FileWriter w = new FileWriter(f);
		w.write("log4j.logger.watchTest=" + level + "\n");
		w.close();
	}

	@Test
	public void configureAndWatchReloadsAChangedFile() throws Exception {
		File f = File.createTempFile("log4j", ".properties");
		f.deleteOnExit();
		write(f, "INFO");
		LogFactory.configureAndWatch(f.getPath(), 100);
		assertEquals(Level.INFO, Logger.getLogger("watchTest").getLevel());
		write(f, "DEBUG");
		// Pushing the modification time 2 seconds ahead makes the change detectable even with
		// coarse file timestamps. The loop then polls up to 50 times 100 ms.
		f.setLastModified(f.lastModified() + 2000);
		for (int i = 0; i < 50 && Logger.getLogger("watchTest").getLevel() != Level.DEBUG; i++) {
			Thread.sleep(100);
		}
		assertEquals(Level.DEBUG, Logger.getLogger("watchTest").getLevel());
	}

	@Test
	public void aConfigurationFoundOnlyOnTheClasspathIsReadFromThere() {
		System.setProperty("log4j.configuration", "logfactory-test.properties");
		try {
			LogFactory.configureAndWatch((String) null, 100);
		} finally {
			// Cleared in finally so the property does not leak into other tests.
			System.clearProperty("log4j.configuration");
		}
		assertEquals(Level.WARN, Logger.getLogger("classpathTest").getLevel());
	}
}
