/*
 * Lazily created singleton that reads the "scm" resource bundle and the pmcenter.config.file
 * system property once, then serves the command, service and work path.
 */
package com.galnevia.linkalm.scm.config;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * 工具类
 */
public class Config {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile Config instance = null;
	private static String cmd_str = "";
	private static String service_str = "window";
	private static String workpath="";   //工具的工作路径
	private static ResourceBundle resource;

	private Config() {
		init();
	}

	/**
	 * 主要完成工具类的初始化
	 */
	private void init() {
		String path = System.getProperty("pmcenter.config.file");
    	resource = PropertyResourceBundle.getBundle("scm");
    	// The result is discarded, but getString still throws MissingResourceException when
    	// "batname" is absent.
    	getProperty("batname");
    	String service_key = getProperty("service");
    	// Requires the property to be set and at least 16 characters long;
    	// "C:/app/pmcenter.cfg.xml" gives "C:/app/".
    	String wpath = path.substring(0,path.length()-16);
    	cmd_str = "";
    	service_str = service_key;
    	workpath = wpath;
	}

	/**
	 * 返回工具类的单实例
	 * 静态
	 * @return Config
	 */
	public static Config getInstance() {
		if (null == instance) {
			synchronized (Config.class) {
				if (null == instance) {
					instance = new Config();
				}
			}
		}
		return instance;
	}

	/**
	 * 得到对应key值
	 */
	public String getProperty(String str_key) {
		// ResourceBundle.getString throws MissingResourceException for an unknown key.
		return resource.getString(str_key);
	}

	public String getClientCMD() {
		return cmd_str;
	}

	public String getClientWorkPath(){
			return workpath;
	}

	public String getClientService() {
		return service_str;
	}

}
