/*
 * Starts and stops the framework's module loaders with the servlet container. On start it resolves
 * a home directory from the "home" init parameter and gathers loader groups from each location in
 * "loaderLocations". It then passes the groups, the servlet context and the configuration built
 * from the home directory to LoaderUtils.loadAllLoader. The context and the groups are kept in
 * fields so that shutdown can destroy the same loaders.
 */
package net.mitaren.j9.framework.core.listener;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.loader.ModuleLoader;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.loader.support.LoaderUtils;
import net.mitaren.j9.framework.util.StringUtil;

import org.slf4j.Logger;

public class WebListener implements ServletContextListener {
	private static final Logger LOGGER = LogFactory.getLogger(WebListener.class);
	private ServletContext sc;
	/**
	 * Loader groups indexed by position; contextInitialized fills them, and contextDestroyed
	 * empties them and resets the field to null.
	 */
	private List<ModuleLoader>[] moduleLoaders = null;

	// 容器停止时按逆序销毁各模块加载器.
	@Override
	public void contextDestroyed(ServletContextEvent event) {
		if(moduleLoaders != null){
			// Groups are destroyed from the highest index down to 0, while the loaders inside one
			// group stop in list order.
			for(int j = (moduleLoaders.length - 1);j>=0;j--){
				List<ModuleLoader> instanceLoaderList =  moduleLoaders[j];
				for(ModuleLoader instance: instanceLoaderList){
					instance.destroy(sc);
					System.out.println(instance.getModuleName()+"Module stoped.");
				}
				instanceLoaderList.clear();
			}
			moduleLoaders = null;
			sc = null;
		}
	}

	// 容器启动时查找home目录，并加载配置的模块加载器.
	@Override
	public void contextInitialized(ServletContextEvent event) {
		sc = event.getServletContext();
		String loaderLocations = null; 
		String home = sc.getInitParameter("home");
		loaderLocations = sc.getInitParameter("loaderLocations");
		if (home == null) {
			home = "/WEB-INF/home";
		}
		File homeDir = null;
		// getRealPath gives null or an empty string when the resource has no file on disk; the
		// fallback then turns the resource URL into a File through its URI.
		String realpath = sc.getRealPath(home);
		if (StringUtil.checkNullOrEmpty(realpath)) {
			// 如果通过getRealPath方法找不到，看看能否用URL路径去查找
			LOGGER.info("通过getRealPath方法不能找到正确路径，尝试用URL去查找.");
			try {
				URL homeUrl = sc.getResource(home);
				if (homeUrl != null){
					homeDir = new File(homeUrl.toURI());
				}
			} catch (MalformedURLException e) {
				LOGGER.warn("上下文环境不能找到对应配置实际文件位置。{}",e.toString());
			} catch (URISyntaxException e) {
				LOGGER.warn("上下文环境不能找到对应配置实际文件位置。{}",e.toString());
			}
		} else {
			homeDir = new File(realpath);
		}
		if (homeDir == null) {
			throw new IllegalStateException("不能找到home配置");
		}
		LOGGER.info("hapHOME路径{}",homeDir.getPath());

		// If the resolved path is missing or is not a directory, home is retried as a plain
		// file-system path, e.g. "/opt/app/home" is used as is; this second check only requires
		// that the path exists.
		if (!homeDir.exists() || !homeDir.isDirectory()) {
			homeDir = new File(home);
			if (!homeDir.exists()) {
				throw new IllegalStateException("Hap home directory does not exists: " + homeDir.getAbsolutePath());
			}
		}
		if (!StringUtil.checkNullOrEmpty(loaderLocations)) {
			// Locations are separated by semicolons, e.g. "a;b" searches a, then b; the groups
			// found for each later location are appended, index by index, to the groups of the
			// first location.
			String[] locations = loaderLocations.split(";");
			for(String location:locations){
				List<ModuleLoader>[] moduleLoaders_instance = LoaderUtils.searchLoader(location);
				if(moduleLoaders != null){
					for(int j = 0;j<moduleLoaders_instance.length;j++){
						moduleLoaders[j].addAll(moduleLoaders_instance[j]);
					}
				}else{
					moduleLoaders = moduleLoaders_instance;
				}
			}
		}
		LoaderUtils.loadAllLoader(moduleLoaders,sc,ConfigAbs.getConfig(homeDir));
	}
}
