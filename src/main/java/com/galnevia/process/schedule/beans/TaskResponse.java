/*
 * Immutable result of one scheduled task run: a result code, a command code and an optional
 * message, all fixed at construction because there are no setters.
 */
package com.galnevia.process.schedule.beans;

/**
 * 定时任务执行结果
 */
public class TaskResponse {

	/** 执行结果：1 正常，2 失败 */
	private int result = 1;

	/** 返回指令：1 继续任务序列，2 终止任务序列 */
	private int command = 1;

	/**
	 * Stays null when the two-argument constructor is used, so readers must check it before use.
	 */
	private String message = null;

	public TaskResponse(int result, int command) {
		this.result = result;
		this.command = command;
	}

	public TaskResponse(int result, int command, String message) {
		this(result, command);
		this.message = message;
	}

	public int getResult() {
		return result;
	}

	public int getCommand() {
		return command;
	}

	public String getMessage() {
		return message;
	}
}
