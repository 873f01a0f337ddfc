/*
 * Discovers and runs ModuleLoader implementations. searchLoader resolves class-file patterns,
 * instantiates each class found and sorts the instances into four lists indexed by load level.
 * loadAllLoader then starts those lists in level order, so the returned array must keep the
 * four-entry shape that loadAllLoader indexes.
 */
package net.mitaren.j9.framework.loader.support;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.loader.ModuleLoader;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.util.ClassUtil;

import org.slf4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;

public abstract class LoaderUtils {
	private final static Logger LOGGER = LogFactory.getLogger(LoaderUtils.class);
	/**
	 * Created lazily on the first search and reused by later calls.
	 */
	private static ResourcePatternResolver resourcePatternResolver = null;

	/**
	 * Returns the lists even when a checked error stops the scan, so callers may get only the
	 * loaders found before the failure.
	 */
	public final static List<ModuleLoader>[] searchLoader(String path) {
		@SuppressWarnings("unchecked")
		List<ModuleLoader>[] result = (List<ModuleLoader>[]) new ArrayList[] { new ArrayList<ModuleLoader>(), new ArrayList<ModuleLoader>(),
				new ArrayList<ModuleLoader>(), new ArrayList<ModuleLoader>() };
		try {
			List<Resource> resourceList = new ArrayList<Resource>();
			if (resourcePatternResolver == null) {
				resourcePatternResolver = new PathMatchingResourcePatternResolver();
			}
			for (String subPath : path.split(";")) {
				Resource[] rs = resourcePatternResolver.getResources(subPath);
				for (Resource res : rs) {
					resourceList.add(res);
				}
			}
			MetadataReaderFactory metadataReaderFactory = new CachingMetadataReaderFactory(resourcePatternResolver);
			for (Resource resource : resourceList) {
				if (resource.isReadable()) {
					String className = metadataReaderFactory.getMetadataReader(resource).getClassMetadata().getClassName();
					@SuppressWarnings("unchecked")
					Class<? extends ModuleLoader> c = (Class<? extends ModuleLoader>) ClassUtil.resolveClassName(className);
					// The interface's own class file can match the pattern; it is skipped because
					// an interface cannot be instantiated.
					if (c == ModuleLoader.class) {
						continue;
					}
					// Needs an accessible no-argument constructor; otherwise
					// InstantiationException or IllegalAccessException ends the scan through the
					// catches below.
					ModuleLoader loader = c.newInstance();
					int lv = loader.getLoadLv();
					// A level outside 0..3 throws InfrastructureException, which none of the
					// catches below handle, so it leaves the method.
					List<ModuleLoader> targetList = lv >= 0 && lv < result.length ? result[lv] : null;
					if (targetList == null) {
						throw new InfrastructureException("无效的加载等级" + loader.getLoadLv());
					}
					targetList.add(loader);
				}
			}
		} catch (IOException e) {
			LOGGER.error("ModuleLoader error", e);
		} catch (InstantiationException e) {
			LOGGER.error("ModuleLoader load class error ", e);
		} catch (IllegalAccessException e) {
			LOGGER.error("ModuleLoader load class error ", e);
		}
		return result;
	}

	public final static void loadAllLoader(List<ModuleLoader>[] list, ServletContext sc, ConfigAbs config) {
		String appSysName = config.getAppSysName();
		// CORE loaders run first and without a try, so an exception from any CORE loader aborts
		// the whole startup.
		if (list[ModuleLoader.LV_CORE].size() > 0) {
			List<ModuleLoader> loaderList = list[ModuleLoader.LV_CORE];
			LOGGER.info("LV:" + ModuleLoader.LV_NAME[ModuleLoader.LV_CORE] + "  start Loading...");
			for (ModuleLoader loader : loaderList) {
				loader.start(sc, config);
			}
			LOGGER.info("LV:" + ModuleLoader.LV_NAME[ModuleLoader.LV_CORE] + "  start Loaded.");
		}
		LOGGER.info(" {} Starting...", appSysName);
		// Levels 1 to 3 run in order. Each loader is guarded by a Throwable catch, so a failing
		// module is logged by name and the rest still start.
		for (int i = 1; i < ModuleLoader.LV_NAME.length; i++) {
			List<ModuleLoader> loaderList = list[i];
			LOGGER.info("LV:" + ModuleLoader.LV_NAME[i] + "  start Loading...");
			for (ModuleLoader loader : loaderList) {
				try {
					loader.start(sc, config);
				} catch (Throwable e) {
					LOGGER.error("can't load " + loader.getModuleName(), e);
				}
			}
			LOGGER.info("LV:" + ModuleLoader.LV_NAME[i] + "  start Loaded.");
		}
		LOGGER.warn("J9 {} opened for business.", appSysName);
	}

}
