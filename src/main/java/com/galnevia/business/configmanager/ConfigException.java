package com.galnevia.business.configmanager;

public class ConfigException extends Exception {

	/**
	 * Built this way, getMessage gives the fixed prefix followed by "null".
	 */
	public ConfigException() {
	}

	/**
	 * @param message
	 *            异常话加载的详细信息
	 */
	public ConfigException(String message) {
		super(message);
	}

	/**
	 * 获得相应的错误提示
	 * 
	 * @return 相应的错误提示信息
	 */
	public String getMessage() {
		// Every message, including toString, starts with the fixed configuration-error prefix.
		return ("配置信息错误" + super.getMessage());
	}

	/**
	 * 转换抛出的异常信息
	 * 
	 * @return 相应的错误提示信息
	 */
	public String toString() {
		return ("配置信息错误" + super.toString());
	}

}
