/*
 * Sets up log4j from a configuration file and hands out SLF4J loggers. The static initialiser runs
 * on first use of the class and configures log4j from the log4j.configuration system property,
 * rechecking the file every 60000 ms. The configureAndWatch overloads turn URI, URL and File
 * arguments into a path string and end in the String version. That version locates the file and
 * chooses the XML or properties configurator. stop clears the MDC maps of both log4j and SLF4J.
 */
package net.mitaren.j9.framework.core.log;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Pattern;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.util.StringUtil;

import org.apache.log4j.MDC;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * 日志工厂
 */
public class LogFactory {
	/**
	 * Matches names that start, after optional whitespace, with log4j in any case and end in .xml
	 * or .properties in any case, e.g. "log4j-web.properties" or "Log4J.XML", but not
	 * "mylog4j.xml".
	 */
	private static Pattern log4jcheck = Pattern
			.compile("^\\s*[lL][oO][gG]4[jJ].*\\.([xX][mM][lL]|[pP][rR][oO][pP][eE][rR][tT][iI][eE][sS])$");

	private static final String log4jConfiguration4BackwardCompatibility = "log4j.configuration";
	public static final String XML_FILE_EXTENSION = ".xml";

	/**
	 * 按照系统属性log4j.configuration配置log4j，并定时检查配置文件变化。
	 */
	static {
		String log4jFile = System.getProperty(log4jConfiguration4BackwardCompatibility);
		if (log4jFile != null) {
			System.out.println("Attempting to load logging configuration at " + log4jFile);
			// Only the suffix picks the configurator, so any path not ending in ".xml" is read as
			// a properties file.
			if (log4jFile.endsWith(LogFactory.XML_FILE_EXTENSION)) {
				DOMConfigurator.configureAndWatch(log4jFile, 60000);
			} else {
				PropertyConfigurator.configureAndWatch(log4jFile, 60000);
			}
		} else {
			System.err.println("[WARNING] Logging configuration not given by JVM parameter to Frameworking logging component.");
		}
	}

	protected LogFactory() {
	}

	public static void configureAndWatch(URI configurationFilePath, long refreshmentIntervalInMilliSeconds) {
		File f = null;
		// A null URI leaves f null, and the String version then falls back to the system property.
		if (configurationFilePath != null && !configurationFilePath.equals("")) {
			f = new File(configurationFilePath);
		}
		LogFactory.configureAndWatch(f, refreshmentIntervalInMilliSeconds);
	}

	public static void configureAndWatch(URL configurationFilePath, long refreshmentIntervalInMilliSeconds) {
		File f = null;
		if (configurationFilePath != null && !configurationFilePath.equals("")) {
			// A URL that is not a valid URI is reported as an InfrastructureException.
			try {
				f = new File(configurationFilePath.toURI());
			} catch (URISyntaxException e) {
				e.printStackTrace();
				throw new InfrastructureException(e.getMessage(), e);
			}
		}
		LogFactory.configureAndWatch(f, refreshmentIntervalInMilliSeconds);
	}

	public static void configureAndWatch(File configurationFilePath, long refreshmentIntervalInMilliSeconds) {
		String absofilepath = null;
		if (configurationFilePath != null) {
			absofilepath = configurationFilePath.getAbsolutePath();
		}
		LogFactory.configureAndWatch(absofilepath, refreshmentIntervalInMilliSeconds);
	}

	public static void configureAndWatch(String configurationFilePath, long refreshmentIntervalInMilliSeconds) {
		try {
			String log4jfile = null;
			URL urlLog4j = null;
			// Resolution order: a path that does not exist is looked up on the system classpath, a
			// directory is scanned for a name matching log4jcheck, and an existing file is used by
			// its absolute path.
			if (!(StringUtil.checkNullOrEmpty(configurationFilePath))) {
				File loggingFile = new File(configurationFilePath);
				if (!loggingFile.exists()) {
					// 尝试去classpath下找这个文件.
					urlLog4j = ClassLoader.getSystemResource(configurationFilePath);
					if (urlLog4j != null) {
						log4jfile = urlLog4j.getPath();
					}
				} else if (loggingFile.isDirectory()) {
					// 如果是目录则扫描此目录下第一个log4j配置文件的文件名.
					String[] fs = loggingFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return log4jcheck.matcher(name).find();
						}

					});
					// When several names match, the order returned by File.list decides which one
					// is used, and that order is not specified.
					if (fs != null && fs.length > 0) {
						log4jfile = new File(loggingFile, fs[0]).getAbsolutePath();
					}
				} else {
					log4jfile = loggingFile.getAbsolutePath();
				}
			}
			// Falls back to the system property when the argument gave no path; with neither,
			// initialisation fails.
			if (log4jfile == null) {
				log4jfile = System.getProperty(log4jConfiguration4BackwardCompatibility);
			}
			if (log4jfile == null) {
				throw new InfrastructureException(
						"Exception when initializing logging component. Please set log configuration in configuration folder or in classpath.");
			}
			// A path found on disk is still looked up on the classpath; if it is found in neither
			// place, it must be a readable regular file or an InfrastructureException is thrown.
			if (urlLog4j == null) {
				urlLog4j = ClassLoader.getSystemResource(log4jfile);
			}
			if (urlLog4j == null) {
				System.out.println("Configuration [" + log4jfile + "] not found in classpath.");
				File log4jf = new File(log4jfile);
				if (!log4jf.exists() || !log4jf.isFile() || !log4jf.canRead()) {
					throw new InfrastructureException(
							"Exception when initializing logging component. Log configuration given ["
									+ log4jfile
									+ "] does not exist nor readable in classpath or absolute path.");
				}
				System.out.println("Configuration [" + log4jfile + "] found in filesystem at "
						+ log4jf.getAbsolutePath());
			} else {
				System.out.println("Configuration [" + log4jfile + "] found in classpath at " + urlLog4j.toString());
			}

			// The extension test is case-sensitive: only names ending in lower-case ".xml" go to
			// the XML configurator. A configuration that is no file by its name (one in a jar, or
			// under an escaped path) is read once from its classpath URL.
			if (urlLog4j != null && !new File(log4jfile).isFile()) {
				if (log4jfile.endsWith(LogFactory.XML_FILE_EXTENSION)) {
					DOMConfigurator.configure(urlLog4j);
				} else {
					PropertyConfigurator.configure(urlLog4j);
				}
			} else if (log4jfile.endsWith(LogFactory.XML_FILE_EXTENSION)) {
				DOMConfigurator.configureAndWatch(log4jfile, refreshmentIntervalInMilliSeconds);
			} else {
				PropertyConfigurator.configureAndWatch(log4jfile, refreshmentIntervalInMilliSeconds);
			}

		} catch (InfrastructureException ie) {
			ie.printStackTrace();
			throw ie;
		} catch (Exception e) {
			e.printStackTrace();
			throw new InfrastructureException(e.getMessage(), e);
		}
	}

	public static void stop() {
		if (MDC.getContext() != null) {
			MDC.getContext().clear();
		}
		org.slf4j.MDC.getMDCAdapter().clear();
		org.slf4j.MDC.clear();
	}

	private static void injectMdc(Logger log) {

	}


	/**
	 * Calling either getLogger runs the static initialiser first, so log4j is configured from the
	 * system property before the first logger is returned.
	 */
	public static Logger getLogger(String tag) {
		Logger logger = LoggerFactory.getLogger(tag);
		injectMdc(logger);
		return logger;
	}

	public static Logger getLogger(Class<?> clazz) {
		Logger logger = LoggerFactory.getLogger(clazz);
		injectMdc(logger);
		return logger;
	}
}
