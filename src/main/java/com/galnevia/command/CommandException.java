/*
 * Checked exception that carries only a message, with no cause constructor.
 */
package com.galnevia.command;

/*
 * Title:Command Exception
 * Desc:后台处理请求时抛出的异常
 */
public class CommandException extends Exception {

	public CommandException(String message) {
		super(message);
	}
}
