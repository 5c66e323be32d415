/*
 * An accumulating text log: append adds text, getLog returns everything so far, and clean discards
 * it.
 */
package com.galnevia.linkalm.scm.log;

public interface Logger {

	public abstract void append(String str);

	public abstract String getLog();

	public abstract void clean();

}
