/*
 * Unchecked exception for an expired session; its fixed Chinese message tells the user the session
 * timed out and to log in again.
 */
package com.galnevia.process.login.exceptions;

public class TimeOutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TimeOutException(){
		super("系统session超时，请重新登录");
	}
}
