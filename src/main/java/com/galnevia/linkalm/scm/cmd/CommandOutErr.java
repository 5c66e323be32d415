/*
 * Drains a process's error stream on its own thread and keeps each non-empty line, so the handler
 * can treat any error output as failure.
 */
package com.galnevia.linkalm.scm.cmd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommandOutErr implements Runnable{
	private String mes = "";
	private InputStream is;
	public CommandOutErr(InputStream is) {
		this.is = is;
	}
	
	
	/**
	 * Trims the collected text in place; the result is success only when nothing but whitespace
	 * was written.
	 */
	public boolean isSucess(){
		mes = mes.trim();
		if (mes==null||"".equals(mes)){
			return true;
		}
		return false;
	}
	
	public String getErr_mes(){
		return mes.trim();
	}
	

	public void run() {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = in.readLine()) != null) {
				// Blank lines are skipped, so they never count as error output.
				if (line.length()!=0){
					mes +=  line + "\n";
					System.out.println("ERR:"+line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
