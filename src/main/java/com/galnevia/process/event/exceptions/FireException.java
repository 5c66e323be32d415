/*
 * Unchecked exception whose four constructors only forward an optional message and cause to
 * RuntimeException, so callers need not declare it.
 */
package com.galnevia.process.event.exceptions;

public class FireException extends RuntimeException {

	private static final long serialVersionUID = -7703410192469049887L;

	public FireException() {
		super();  
	}

	public FireException(String message) {
		super(message);
	}

	public FireException(Throwable cause) {
		super(cause);
	}

	public FireException(String message, Throwable cause) {
		super(message, cause);
	}
}
