/*
 * Checked exception declared by handle methods; its constructors only pass an optional message and
 * cause on to Exception.
 */
package com.galnevia.process.event.exceptions;

public class HandleException extends Exception {

	private static final long serialVersionUID = 5017167377742880101L;

	public HandleException() {
		super();
	}

	public HandleException(String message) {
		super(message);
	}

	public HandleException(Throwable cause) {
		super(cause);
	}

	public HandleException(String message, Throwable cause) {
		super(message, cause);
	}

}
