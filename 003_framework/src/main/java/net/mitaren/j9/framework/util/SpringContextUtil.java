/*
 * Keeps one Spring application context for the process and gives static access to its beans. The
 * context is built lazily, under a lock, from every spring-*.xml on the classpath. It can also be
 * replaced by setApplicationContext or refreshContext. addBean, removeBean and stop ask for the
 * context without creating it, so one must already exist. loadContext adds more XML definitions to
 * that existing context and reruns its property placeholder configurer so that the new definitions
 * get resolved.
 */
package net.mitaren.j9.framework.util;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import net.mitaren.j9.framework.core.exception.InfrastructureException;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.xml.ResourceEntityResolver;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * spring util
 */
public class SpringContextUtil {

	private static SpringContextUtil instance;
	/**
	 * Volatile so that getApplicationContext can read it without locking and still see a context
	 * published by another thread.
	 */
	private volatile ApplicationContext applicationContext = null;
	private Object applicationCtxLock = new Object();

	protected SpringContextUtil() {
	}

	/**
	 * Registers only the class name under beanId, so Spring instantiates it with its default
	 * settings. The current context must be an AbstractApplicationContext whose bean factory is a
	 * BeanDefinitionRegistry.
	 */
	public final static <T> void addBean(Class beanClass, String beanId) {
		if (beanClass == null) {
			throw new InfrastructureException("registerBean class con't be null!!");
		}
		if (beanId == null) {
			throw new InfrastructureException("bean id con't be null!!!");
		}

		BeanDefinition beanDefine = new GenericBeanDefinition();
		beanDefine.setBeanClassName(beanClass.getName());

		BeanDefinitionHolder beanDefineHolder = new BeanDefinitionHolder(beanDefine, beanId);
		BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) ((AbstractApplicationContext) getInstance()
				.getApplicationContext(false)).getBeanFactory();
		BeanDefinitionReaderUtils.registerBeanDefinition(beanDefineHolder, beanDefinitionRegistry);
	}

	public final static void removeBean(String beanId) {
		if (beanId == null) {
			throw new InfrastructureException("remove bean id con't be null!!!");
		}
		BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) ((AbstractApplicationContext) getInstance()
				.getApplicationContext(false)).getBeanFactory();
		beanDefinitionRegistry.removeBeanDefinition(beanId);
	}

	/**
	 * Calls stop, not close, and only when the singleton and its context both exist.
	 */
	public final static void stop() {
		if (instance != null) {
			ConfigurableApplicationContext ctx = (ConfigurableApplicationContext) instance.getApplicationContext(false);
			if (ctx != null) {
				ctx.stop();
			}
		}
	}

	public static synchronized SpringContextUtil getInstance() {
		if (null == instance) {
			instance = new SpringContextUtil();
		}
		return instance;
	}

	/**
	 * Double-checked creation: the field is read once into a local, then checked again inside the
	 * lock, so concurrent first calls build only one context. With init false, the current field
	 * is returned as it is, possibly null.
	 */
	public ApplicationContext getApplicationContext(boolean init) {
		ApplicationContext context = applicationContext;
		if (context == null && init) {
			synchronized (applicationCtxLock) {
				if (applicationContext == null) {
					applicationContext = createContext(new String[] { "classpath*:**/spring-*.xml" });
				}
				context = applicationContext;
			}
		}
		return context;
	}

	/**
	 * 手动设置applicationContext
	 * 
	 * @param applicationContext
	 */
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;

	}

	/**
	 * 加载配置文件
	 * 
	 * @param locations
	 *            配置文件的位置
	 */
	public void loadContext(String[] locations) {

		ApplicationContext context = this.getApplicationContext(true);

		XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(
				(BeanDefinitionRegistry) ((ConfigurableApplicationContext) context).getBeanFactory());
		reader.setEntityResolver(new ResourceEntityResolver(context));

		// The first PlaceholderConfigurer found, in the map's iteration order, is reused. The
		// other configurers are not run.
		Map<String, PropertyPlaceholderConfigurer> configurers = context.getBeansOfType(PropertyPlaceholderConfigurer.class);
		PropertyPlaceholderConfigurer configurer = null;
		for (Entry<String, PropertyPlaceholderConfigurer> entry : configurers.entrySet()) {
			configurer = entry.getValue();
			if (configurer != null)
				break;
		}

		try {
			for (int i = 0; i < locations.length; i++) {
				reader.loadBeanDefinitions(context.getResources(locations[i]));
			}

			// Run again after loading so that ${...} placeholders in the newly read definitions
			// get replaced. The context itself is not refreshed here.
			if (configurer != null) {
				configurer.postProcessBeanFactory(((ConfigurableApplicationContext) context).getBeanFactory());
			}

		} catch (BeanDefinitionStoreException e) {
			throw new InfrastructureException(e);
		} catch (IOException e) {
			throw new InfrastructureException(e);
		}
	}

	public void refreshContext(String[] locations) {
		// Builds a new context and swaps it in; the earlier context is not stopped or closed here.
		applicationContext = createContext(locations);
	}

	private ConfigurableApplicationContext createContext(String[] locations) {
		try {
			GenericApplicationContext applicationContext = new GenericApplicationContext();
			XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(applicationContext);
			reader.loadBeanDefinitions(locations);
			// Registered before refresh because refresh is what applies these processors to the
			// loaded beans, such as those using annotation injection.
			AnnotationConfigUtils.registerAnnotationConfigProcessors(applicationContext);
			applicationContext.refresh();
			// Closes the context when the JVM shuts down.
			applicationContext.registerShutdownHook();

			return applicationContext;
		} catch (Exception e) {
			throw new InfrastructureException(e);
		}

	}

	public static Object getBean(String beanId) {
		return getInstance().getApplicationContext(true).getBean(beanId);
	}

	/**
	 * Returns the first entry of the map from getBeansOfType. When several beans match, that map's
	 * order decides which one is returned.
	 */
	public static <T> T getBean(Class<T> type) {
		Map<String, T> beansMap = getInstance().getApplicationContext(true).getBeansOfType(type);
		Iterator<Entry<String, T>> iter = beansMap.entrySet().iterator();
		if (iter.hasNext()) {
			Entry<String, T> entry = iter.next();
			return entry.getValue();
		} else {
			throw new InfrastructureException("can't find bean of " + type.getName());
		}
	}

	public static <T> Map<String, T> getBeans(Class<T> type) {
		Map<String, T> beansMap = getInstance().getApplicationContext(true).getBeansOfType(type);
		// An empty result throws instead of returning an empty map.
		if (beansMap.size() > 0) {
			return beansMap;
		} else {
			throw new InfrastructureException("can't find bean of " + type.getName());
		}
	}

	public static <T> Map<String, T> getBeans(Class<T> type, boolean includeNonSingletons, boolean allowEagerInit) {
		Map<String, T> beansMap = getInstance().getApplicationContext(true).getBeansOfType(type, includeNonSingletons, allowEagerInit);
		if (beansMap.size() > 0) {
			return beansMap;
		} else {
			throw new InfrastructureException("can't find bean of " + type.getName());
		}
	}

	/**
	 * 获取指定实现类的 bean
	 * 
	 * @param type
	 * @param implClass
	 * @return
	 */
	public static <T> T getBean(Class<T> type, Class implClass) {
		if (implClass == null) {
			throw new InfrastructureException("implClass cat't null");
		}
		Map<String, T> beansMap = getInstance().getApplicationContext(true).getBeansOfType(type);
		// Matching relies on the bean's default Object.toString form, "class name@hash". For
		// example, implClass com.a.FooImpl gives "com.a.FooImpl@", which matches
		// "com.a.FooImpl@1b6d3586". The '@' keeps com.a.FooImplX from matching. Beans whose
		// toString differs never match.
		String clsStr = implClass.getName() + "@";
		for (Entry<String, T> entry : beansMap.entrySet()) {
			if (entry.getValue().toString().startsWith(clsStr)) {
				return entry.getValue();
			}
		}
		throw new InfrastructureException("can't find bean of " + type.getName());
	}

}
