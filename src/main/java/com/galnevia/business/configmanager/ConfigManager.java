/*
 * Lazily created singleton holding a list of Config objects. On creation it registers a
 * ServiceConfig and a JspConfig, whose file names come from the Environment parameters
 * ServiceConfig and JspConfig. Creating it only registers them. Nothing is read until load or
 * loadAll is called, and lookups by name ignore case.
 */
package com.galnevia.business.configmanager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;

public class ConfigManager {

	private static ConfigManager cm = null;

	// 所有的配置信息
	private List allConfig = new ArrayList();

	private ILogger log = LoggerManager.getInstance().create(
			ConfigManager.class.getName());

	private ConfigManager() {
		init();
	}

	private void init() {
		// 加载各种xml配置信息的Config类，并加入List中
		String serviceConfig = null;
		// If the lookup fails, the error is only logged and the config is still registered with a
		// null file name.
		try {
			serviceConfig = Environment.getInstance().getParameter(
					"ServiceConfig").getValue();
		} catch (Exception e) {
			log.error("获取connectiontype错误");
		}

		String jspConfig = null;
		try {
			jspConfig = Environment.getInstance().getParameter(
					"JspConfig").getValue();
		} catch (Exception e) {
			log.error("获取connectiontype错误");
		}

		add(new ServiceConfig(serviceConfig));
		add(new JspConfig(jspConfig));

	}

	public static synchronized ConfigManager getInstance() {
		if (cm == null) {
			cm = new ConfigManager();
		}
		return cm;
	}

	public void add(Config config) {
		allConfig.add(config);
	}

	/**
	 * Returns the first config whose name matches, or null if none does.
	 */
	public Config getConfig(String configName) {
		for (int i = 0; i < allConfig.size(); i++) {
			Config config = (Config) allConfig.get(i);
			if (config.getConfigName().equalsIgnoreCase(configName)) {
				return config;
			}
		}
		return null;
	}

	/**
	 * Unlike getConfig, this loads every registered config with a matching name, not just the
	 * first.
	 */
	public void load(String configName) {
		for (int i = 0; i < allConfig.size(); i++) {
			Config config = (Config) allConfig.get(i);
			if (config.getConfigName().equalsIgnoreCase(configName)) {
				config.load();
			}
		}
	}

	public void loadAll() {
		for (int i = 0; i < allConfig.size(); i++) {
			Config config = (Config) allConfig.get(i);
			config.load();
		}
	}

}
