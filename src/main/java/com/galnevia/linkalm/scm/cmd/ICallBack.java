/*
 * Receives a command's output, first one line at a time and then as a whole.
 */
package com.galnevia.linkalm.scm.cmd;

public interface ICallBack {

	void callLine(String line);

	void callAll(String message);

}
