/*
 * Finds classpath resources through a Spring pattern resolver, picks class files by annotation or
 * by assignable type, reads resource text, and looks up settings. searchResources creates the
 * shared resolver on first use. Both class searches call it before they build a metadata reader
 * factory on that resolver. Property lookups go through getInstance, whose constructor fills the
 * static Properties from application.properties. getPropertyWithSearchResource checks JVM system
 * properties first, then that file, then a reader the caller supplies.
 */
package net.mitaren.j9.framework.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.AssignableTypeFilter;

public class ResourceUtil {

	/**
	 * Created lazily by searchResources and reused by later searches and by the metadata reader
	 * factories built on it.
	 */
	private static ResourcePatternResolver resourcePatternResolver = null;
	private static ResourceUtil instance = null;
	private static Logger logger = LoggerFactory.getLogger(ResourceUtil.class);
	/**
	 * Filled only when the singleton is built, so getProperty relies on getInstance having run
	 * first.
	 */
	private static Properties properties = null;
	/**
	 * readResources(InputStream) decodes its input with projectEncode, but readResources(Reader)
	 * turns its collected bytes back into text with this JVM default.
	 */
	private static String systemEncode = System.getProperty("file.encoding");
	private static String projectEncode = "utf-8";

	private ResourceUtil() {
		loadProperties();
	}

	/**
	 * An IOException is printed and not rethrown, and a missing file loads nothing, so getProperty
	 * can then return defaults instead of failing.
	 */
	private void loadProperties() {
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream("/application.properties");
			properties = new Properties();
			if (is != null) {
				properties.load(is);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.shutdownStream(is);
		}
	}

	/**
	 * Creates the instance, and so loads application.properties, on the first call only.
	 */
	public static ResourceUtil getInstance() {
		if (instance == null) {
			instance = new ResourceUtil();
		}

		return instance;
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * Each readable resource is parsed as class-file metadata and its class is loaded. The class
	 * is kept when the annotation is present at runtime. An IOException stops the scan, and the
	 * classes found so far are returned.
	 */
	public final static List<Class<?>> searchWithAnnotation(String locationPatterns, Class _annotationType) {
		List<Class<?>> result = new ArrayList<Class<?>>();

		try {
			// Called first because it creates resourcePatternResolver, which the factory below is
			// built on.
			List<Resource> resources = searchResources(locationPatterns);

			MetadataReaderFactory metadataReaderFactory = new CachingMetadataReaderFactory(resourcePatternResolver);
			MetadataReader metadataReader = null;

			for (Resource r : resources) {
				if (r.isReadable()) {
					metadataReader = metadataReaderFactory.getMetadataReader(r);
					String className = metadataReader.getClassMetadata().getClassName();
					Class<?> targetClass = ClassUtil.resolveClassName(className, ClassUtil.getDefaultClassLoader());
					if (targetClass.getAnnotation(_annotationType) != null) {
						result.add(targetClass);
					}
				}
			}
		} catch (IOException e) {
			logger.error("ModuleLoader error", e);
		}

		return result;
	}

	public final static <T> List<Class<T>> searchWithInterface(String locationPatterns, Class<T> _interfaceType) {
		List<Class<T>> result = new ArrayList<Class<T>>();

		try {
			List<Resource> resources = searchResources(locationPatterns);

			MetadataReaderFactory metadataReaderFactory = new CachingMetadataReaderFactory(resourcePatternResolver);
			MetadataReader metadataReader = null;
			Class<?> targetClass = null;

			for (Resource r : resources) {
				if (r.isReadable()) {
					metadataReader = metadataReaderFactory.getMetadataReader(r);
					// "classpath*:**" reaches the jars too: the type is checked on the class file, so
					// other classes, some of which cannot be loaded, are never loaded.
					if (!new AssignableTypeFilter(_interfaceType).match(metadataReader, metadataReaderFactory)) {
						continue;
					}
					String className = metadataReader.getClassMetadata().getClassName();
					targetClass = ClassUtil.resolveClassName(className, ClassUtil.getDefaultClassLoader());
					// _interfaceType itself passes both checks, so it is returned too when its own
					// class file is among the resources.
					if (_interfaceType.isAssignableFrom(targetClass)) {
						result.add((Class<T>) targetClass);
					}
				}
			}
		} catch (IOException e) {
			logger.error("ModuleLoader error", e);
		}

		return result;
	}

	public final static List<Resource> searchResources(String _locationPatterns) {
		List<Resource> result = new ArrayList<Resource>();

		try {
			if (resourcePatternResolver == null) {
				resourcePatternResolver = new PathMatchingResourcePatternResolver();
			}

			String[] locationPatterns_ext = _locationPatterns.split(";");
			for (String s : locationPatterns_ext) {
				Resource[] resources = resourcePatternResolver.getResources(s);

				for (Resource r : resources) {
					result.add(r);
				}
			}
		} catch (IOException e) {
			logger.error("ModuleLoader error", e);
		}

		return result;
	}

	public final static String readResources(Resource resource) throws IOException {
		InputStream ins = resource.getInputStream();
		try {
			return readResources(ins);
		} finally {
			IOUtils.shutdownStream(ins);
		}
	}

	public final static String readResources(InputStream ins) throws IOException {
		return readResources(new BufferedReader(new InputStreamReader(ins, projectEncode)));
	}

	public final static String readResources(Reader reader) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// The bytes collected here are decoded with file.encoding on the next line.
		IOUtils.copy(reader, outputStream);
		return new String(outputStream.toByteArray(), systemEncode);
	}

	/**
	 * 首先从System.getProperty 、 ResourceUtil.getInstance().getProperty
	 * 获取，再从ResourcePropertyReader中获取
	 * 
	 * @param _key
	 * @param _resourcePropertyReader
	 * @return
	 */
	public final static String getPropertyWithSearchResource(String _key,
			ResourcePropertyReader _resourcePropertyReader) {
		// When a system property is found, getInstance is not reached, so this call does not load
		// application.properties.
		String result = System.getProperty(_key);

		if (StringUtil.checkNullOrEmpty(result)) {
			result = ResourceUtil.getInstance().getProperty(_key);
		}

		// The caller's reader is used only when both earlier sources gave nothing, and its answer
		// is returned as it is.
		if (StringUtil.checkNullOrEmpty(result) && _resourcePropertyReader != null) {
			result = _resourcePropertyReader.readProperty(_key);
		}

		return result;
	}

	public interface ResourcePropertyReader {
		/**
		 * read property with _key
		 * 
		 * @param _key
		 * @return
		 */
		public String readProperty(String _key);
	}

}
