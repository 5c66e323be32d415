/*
 * A checked exception that carries only a message and has no extra fields.
 */
package com.galnevia.process.wbs;

/**
 * 任务依赖关系存在循环时抛出，消息为返回给页面的JSON
 */
public class TaskCircleException extends Exception {
	private static final long serialVersionUID = 1L;

	public TaskCircleException(String msg) {
		super(msg);
	}
}
