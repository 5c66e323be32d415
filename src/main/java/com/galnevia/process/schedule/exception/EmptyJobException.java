/*
 * Checked exception that carries an integer code instead of a message, and getErrorMessage turns
 * that code into text. The two known codes are ERRORCODE_EMPTYTASK and ERRORCODE_PLANNOTEXIST.
 */
package com.galnevia.process.schedule.exception;

/**
 * 空任务异常
 *
 */
public class EmptyJobException extends Exception {

	private static final long serialVersionUID = 295704131792075384L;
	
	public static final int ERRORCODE_EMPTYTASK = 100;

	public static final int ERRORCODE_PLANNOTEXIST = 200;

	private int errorCode = ERRORCODE_EMPTYTASK;

	/**
	 * The only constructor passes nothing to super, so getMessage stays null and callers read
	 * getErrorMessage instead.
	 */
	public EmptyJobException(int errcode) {
		this.errorCode = errcode;
	}

	/**
	 * 异常编码
	 * 
	 * @return
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * 异常消息
	 */
	public String getErrorMessage() {
		// Any code other than 100 or 200, for example 300, falls through to the unknown-error
		// text.
		if (this.errorCode == ERRORCODE_EMPTYTASK) {
			return "没有可执行的任务";
		} else if (this.errorCode == ERRORCODE_PLANNOTEXIST) {
			return "计划不存在";
		} else {
			return "未知异常";
		}
	}

}
