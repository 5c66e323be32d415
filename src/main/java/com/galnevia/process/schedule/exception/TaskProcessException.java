/*
 * Checked exception thrown while a task is processed. Through getCommand it tells the task queue
 * what to do next: go on with the next task, or stop the queue.
 */
package com.galnevia.process.schedule.exception;

/**
 * 任务处理异常，携带对任务队列的处理指令
 *
 */
public class TaskProcessException extends Exception {

	private static final long serialVersionUID = -1515390371434313782L;

	public static final int COMMAND_CONTINUE_QUEUE = 1;// 继续队列

	public static final int COMMAND_INTERRUPT_QUEUE = 2;// 中断队列

	/**
	 * Every constructor overwrites this default with its command argument. No value is checked, so
	 * an int other than 1 or 2 is stored as given.
	 */
	private int command = COMMAND_INTERRUPT_QUEUE;

	/**
	 * 异常一般消息
	 */
	public TaskProcessException(int command, String errMsg) {
		super(errMsg);
		this.command = command;
	}

	/**
	 * 队列处理指令
	 * 
	 * @param command
	 */
	public TaskProcessException(int command) {
		this.command = command;
	}

	/**
	 * 异常引用
	 * 
	 * @param cause
	 */
	public TaskProcessException(int command, Exception cause) {
		super(cause);
		this.command = command;
	}

	/**
	 * 异常一般消息
	 */
	public TaskProcessException(int command, String errMsg, Exception cause) {
		super(errMsg, cause);
		this.command = command;
	}

	public int getCommand() {
		return command;
	}
}
