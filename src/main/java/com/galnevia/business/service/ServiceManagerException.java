/*
 * Checked exception that carries only a message, with no cause.
 */
package com.galnevia.business.service;

/*
 * ServiceManager调用服务时抛出的异常
 */
public class ServiceManagerException extends Exception {

	public ServiceManagerException(String message) {
		super(message);
	}
}
