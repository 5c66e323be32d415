/*
 * Checked exception for document security failures, with constructors that pass any message and
 * cause straight to Exception, so callers must declare or catch it.
 */
package com.galnevia.process.document;

public class DocSecurityException extends Exception {

	private static final long serialVersionUID = -7967742867491948230L;

	public DocSecurityException() {

	}

	/**
	 * @param message
	 */
	public DocSecurityException(String message) {
		super(message);

	}

	/**
	 * @param cause
	 */
	public DocSecurityException(Throwable cause) {
		super(cause);

	}

	/**
	 * @param message
	 * @param cause
	 */
	public DocSecurityException(String message, Throwable cause) {
		super(message, cause);

	}

}
