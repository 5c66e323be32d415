/*
 * Base class for commands that run a client tool and receive its output through the ICallBack
 * methods. callLine reads one output line at a time. Error lines add to ERROR_MES and clear flag.
 * Revision lines put the revision text in msg, and a "?" line naming filename puts "nocontrol"
 * there. callAll hands the full output to the logger if one is set, and the static cmd, service
 * and cmdpath are read from Config once, when the class loads.
 */
package com.galnevia.linkalm.scm.cmd;

import com.galnevia.linkalm.scm.config.Config;
import com.galnevia.linkalm.scm.log.Logger;

import java.io.File;

public abstract class Command implements ICallBack {
	
	public abstract String[] execute();

	/**
	 * Loading Command creates the Config singleton, so Config's system property and bundle keys
	 * must already be available.
	 */
	protected static final String cmd =  Config.getInstance().getClientCMD();
	protected static final String service =  Config.getInstance().getClientService();
	protected static final String cmdpath =  Config.getInstance().getClientWorkPath();
	protected Logger log;
	/**
	 * Nothing in this class sets flag to true; only setSucess can.
	 */
	protected boolean flag = false;
	protected String filename = "";
	protected String msg="";
	protected String ERROR_MES = "";
	protected static final String ERROR_CN="错误:";
	protected static final String ERROR_EN="Error:";
	protected static final String VERSION_EN = "Revision:";
	protected static final String VERSION_CN = "版本:";
	protected static final String VERSION_CN1 = "修订版：";

	protected String wsdir;
	public boolean isSucess() {
		return flag;
	}

	public abstract File wsdir();

	public String getWsdir() {
		return wsdir;
	}

	public void setWsdir(String wsdir) {
		this.wsdir = wsdir;
	}

	public void setFileName(String filename) {
		this.filename = filename;
	}

	public void setSucess(boolean flag) {
		this.flag = flag;
	}

	public Logger getLog() {
		return log;
	}

	public void setLog(Logger log) {
		this.log = log;
	}
	public String getErr_mes(){
		return ERROR_MES;
	}
	
	public String getSuc_mes(){
		return msg;
	}

	
	public void callLine(String line) {
		if (line==null)
			return;
		// Lines are trimmed first, so indented error lines still count; ERROR_MES is never
		// cleared, so reusing an instance keeps earlier errors.
		if (line.trim().startsWith(ERROR_CN)||line.trim().startsWith(ERROR_EN)){
			this.ERROR_MES += line + "\n";
			flag = false;
		}else{
			System.out.println(line.trim());
			System.out.println("filename="+this.filename);
				// For example "Revision: 1234" leaves msg as "1234"; a later matching "?" line
				// overwrites it.
				if (line.trim().startsWith(VERSION_EN)){
					msg = line.trim().substring(VERSION_EN.length()).trim();
				}else if (line.trim().startsWith(VERSION_CN)){
					msg = line.trim().substring(VERSION_CN.length()).trim();
				}else if (line.trim().startsWith(VERSION_CN1)){
					msg = line.trim().substring(VERSION_CN1.length()).trim();
				}
				// "?" marks a file that is not under version control
				if (line.trim().startsWith("?") && line.substring(1,line.length()).trim().equals(this.filename.trim().replaceAll("\"",""))){
					msg = "nocontrol";
				}
			

		}
	}

	
	public void callAll(String message) {
		if (log!=null)
			log.append(message);
	}

}
