/*
 * Holds process-wide configuration as a lazily created singleton. The constructor fills a string
 * map first from sppf_-prefixed system properties, then from the first setting.info resource
 * found, read as a flat JSON object. getAttribute and the loaders read that map. The config home,
 * service name and optional ConfigOverride are set afterwards, and getConfig(File) only fills in
 * the home if none is set yet.
 */
package net.mitaren.j9.framework.loader.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.util.ResourceUtil;
import net.mitaren.j9.framework.util.StringUtil;

import org.springframework.core.io.Resource;

public class ConfigAbs {

	private static final String ENCODE = "encode";
	private static final String PREFIX = "sppf_";
	protected static ConfigAbs config;
	protected String appSysName;
	protected File configHome;
	private Map<String, String> configAttribute;
	private String seqServerUrl;
	private String tokenServerUrl;
	private InfoJsonReader jsonReader;
	private ConfigOverride configOverride;

	private static String serviceName;

	public ConfigAbs() {
		configAttribute = new HashMap<String, String>();
		jsonReader = new InfoJsonReader("setting.info");
		seqServerUrl = jsonReader.readProperty("seqApiUrl");
		tokenServerUrl = jsonReader.readProperty("tokenApiUrl");
		// Only properties whose key starts with sppf_ are copied, with the prefix removed:
		// -Dsppf_logGateWay=true becomes logGateWay=true. Empty keys and values are skipped.
		Set<Entry<Object, Object>> set = System.getProperties().entrySet();
		for (Entry<Object, Object> en : set) {
			String k = String.valueOf(en.getKey());
			String v = String.valueOf(en.getValue());
			if (!StringUtil.checkNullOrEmpty(k) && !StringUtil.checkNullOrEmpty(v) && k.startsWith(PREFIX)) {
				k = k.replaceFirst(PREFIX, "");
				configAttribute.put(k, v);
			}
		}
		// Runs after the system properties, so a key present in both keeps the setting.info value.
		if (jsonReader.pro.size() > 0) {
			for (Entry<Object, Object> en : jsonReader.pro.entrySet()) {
				String k = (String) en.getKey();
				String v = (String) en.getValue();
				configAttribute.put(k, v);
			}
		}
	}

	public String getAttribute(String key) {
		return configAttribute.get(key);
	}

	public static ConfigAbs getConfig() {
		if (config == null)
			config = new ConfigAbs();
		return config;
	}

	public static ConfigAbs getConfig(File configHome) {
		ConfigAbs config = getConfig();
		// Only the first non-null home sticks; later calls with another directory leave it
		// unchanged and return the same instance.
		if (config.getConfigHome() == null) {
			config.setConfigHome(configHome);
		}
		return config;
	}

	public String getEncode() {
		// Reads the singleton's map rather than this object's, and falls back to utf-8 when the
		// encode entry is missing or empty.
		String encode = getConfig().configAttribute.get(ENCODE);
		return StringUtil.checkNullOrEmpty(encode) ? "utf-8" : encode;
	}

	public void setEncode(String encode) {
		configAttribute.put(ENCODE, encode);
	}

	public String getAppSysName() {
		return appSysName == null ? "Framework" : appSysName;
	}

	public void setAppSysName(String appSysName) {
		this.appSysName = appSysName;
	}

	public File getConfigHome() {
		return configHome;
	}

	public void setConfigHome(File configHome) {
		this.configHome = configHome;
	}

	public String getSeqServerUrl() throws LogicException {
		// When an override is installed, it alone decides the URL, even if it returns null. Any
		// /json/.api in the returned value becomes /seq/, so x/json/.api turns into x/seq/.
		if (configOverride != null) {
			String url = configOverride.getAttribute("seqApiUrl");
			if (url != null) {
				url = url.replace("/json/.api", "/seq/");
			}
			return url;
		}
		return seqServerUrl;
	}

	public String getTokenServerUrl() {
		return tokenServerUrl;
	}

	public ConfigOverride getConfigOverride() {
		return configOverride;
	}

	public void setConfigOverride(ConfigOverride configOverride) {
		this.configOverride = configOverride;
	}

	/**
	 * Reads one named resource as a JSON object into a Properties, storing each member value
	 * through getAsString. An IOException while reading prints a message and leaves the properties
	 * empty.
	 */
	private static class InfoJsonReader implements ResourceUtil.ResourcePropertyReader {
		private Properties pro;

		public InfoJsonReader(String jsonsetting) {
			pro = new Properties();
			List<Resource> resourceList = ResourceUtil.searchResources(jsonsetting);
			try {
				String jsonStr = ResourceUtil.readResources(resourceList.get(0));
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(jsonStr).getAsJsonObject();
				for (Entry<String, JsonElement> en : obj.entrySet()) {
					pro.put(en.getKey(), en.getValue().getAsString());
				}
			} catch (IOException e) {
				System.out.println("json config " + jsonsetting + " error");
			}
		}

		@Override
		public String readProperty(String key) {
			return pro.getProperty(key);
		}

	}

	public static String getServiceName() {
		// The resolved name is cached in the static field. A serviceName attribute wins; otherwise
		// the config home path is used; otherwise the context class loader's toString. The local
		// variable shadows the field, so the field is written only through setServiceName.
		if (serviceName == null) {
			String serviceName = getConfig().configAttribute.get("serviceName");
			if (StringUtil.checkNullOrEmpty(serviceName)) {
				if (getConfig().configHome != null) {
					setServiceName(getConfig().configHome.getPath());
				} else {
					setServiceName(Thread.currentThread().getContextClassLoader().toString());
				}
			} else {
				setServiceName(serviceName);
			}
		}
		return serviceName;
	}

	public static void setServiceName(String serviceName) {
		ConfigAbs.serviceName = serviceName;
	}

}
