/*
 * Checked exception for the plan engine that pairs an integer error code with the usual message
 * and cause. Constructors that take errcode store it. The ones without it leave the code at
 * ERRORCODE_UNKNOWN, so getErrorCode returns 1000 for them.
 */
package com.galnevia.process.schedule.exception;

/**
 * 计划引擎异常
 *
 */
public class SchedulePlanException extends Exception {

	private static final long serialVersionUID = -4578650916785934541L;

	public static final int ERRORCODE_UNKNOWN = 1000;// 未知异常

	/**
	 * This is the same value, 100, as EmptyJobException.ERRORCODE_EMPTYTASK. Here 200 means a bad
	 * configuration, while in EmptyJobException it means a missing plan, so a code only has
	 * meaning together with its exception class.
	 */
	public static final int ERRORCODE_EMPTYTASK = 100;// 计划没有可执行的任务

	public static final int ERRORCODE_BADCFG = 200;// 计划配置错误

	private int errorCode = ERRORCODE_UNKNOWN;

	/**
	 * 异常一般消息
	 */
	public SchedulePlanException(int errcode, String errMsg) {
		super(errMsg);
		this.errorCode = errcode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 异常编码
	 * 
	 * @param errcode
	 */
	public SchedulePlanException(int errcode) {
		// No message or cause is given, so getMessage returns null.
		this.errorCode = errcode;
	}

	/**
	 * 异常引用
	 * 
	 * @param cause
	 */
	public SchedulePlanException(int errcode, Exception cause) {
		super(cause);
		this.errorCode = errcode;
	}

	/**
	 * 异常一般消息
	 */
	public SchedulePlanException(int errcode, String errMsg, Exception cause) {
		super(errMsg, cause);
		this.errorCode = errcode;
	}

	/**
	 * 异常一般消息
	 */
	public SchedulePlanException(String errMsg) {
		// errorCode is not set here and stays ERRORCODE_UNKNOWN.
		super(errMsg);
	}

	/**
	 * 异常无参数
	 */
	public SchedulePlanException() {

	}

	/**
	 * 异常引用
	 */
	public SchedulePlanException(Exception cause) {
		super(cause);
	}

	/**
	 * 异常一般消息
	 */
	public SchedulePlanException(String errMsg, Exception cause) {
		super(errMsg, cause);
	}
}
