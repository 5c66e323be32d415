/*
 * Drains a process's standard output on its own thread. Each non-empty line goes to the callback
 * as it arrives, and the full joined text goes to it once the stream ends.
 */
package com.galnevia.linkalm.scm.cmd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommandOutput implements Runnable {
	private String mes = "";
	private InputStream is;
	private ICallBack callback;
	public CommandOutput(final InputStream is) {
		this.is = is;
	}

	public CommandOutput(final ICallBack callback, final InputStream is) {
		this.callback = callback;
		this.is = is;
	}
	
	public void setCallBackCommand(final ICallBack callback) {
		this.callback = callback;
	}
	
	public String getMessage(){
		return mes;
	}

	/**
	 * A callback must already be set, through the two-argument constructor or setCallBackCommand,
	 * or the first line throws NullPointerException. CommandHandler uses the one-argument
	 * constructor and then the setter.
	 */
	public void run() {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = in.readLine()) != null) {
				if (line.length()!=0){
					mes +=  line + "\n";
					callback.callLine(line);
				}
			}
			// This is reached only at a normal end of stream; an IOException skips the final
			// callAll.
			callback.callAll(mes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
