/*
 * A Command that runs the configured client prefix followed by a caller-given argument string in a
 * given workspace directory.
 */
package com.galnevia.linkalm.scm.cmd.cmdline;

import com.galnevia.linkalm.scm.cmd.Command;

import java.io.File;

public class CMD extends Command{

	public String filename;
	private String submitcmd;


	public CMD(String wsdir,String filename,String submitcmd){
		this.wsdir = wsdir;
		this.filename = filename;
		this.submitcmd = submitcmd;
		// This field hides the base-class filename. The base copy is set quoted, and callLine
		// compares against it after removing the quotes, while this public field keeps the raw
		// name.
		setFileName("\""+filename+"\"");
	}



	public String[] execute() {
    	if (this.service.equals("window")){
			String commandStr = this.cmd+" "+this.submitcmd;
			String[] command = {commandStr};
			return command;
    	}else{
    		String commandStr = this.cmd+" "+this.submitcmd;
			String[] command = {"sh","-c",commandStr};
			return command;
    	}
	}

	public File wsdir() {
		return new File(wsdir);
	}
}
