package com.galnevia.workflow.inf;

/**
 * <p>
 * Title: 工作流业务异常类
 * </p>
 * <p>
 * Description: galnevia 工作流业务异常类，当流程出现异常，抛出，并记录
 * </p>
 */
public class WorkFlowException extends Exception {
	private static final long serialVersionUID = -9191854001893118121L;
	/**
	 * 工作流异常类
	 * 
	 * @param message
	 *            String 错误信息，将被记录
	 */
	public WorkFlowException(String message) {
		super(message);
	}
}
