/*
 * Serializable response holder for an error code and message, a HashMap payload, and flags for
 * failure, exception and display. Every field is set and read through plain accessors.
 */
package com.galnevia.command;

import java.io.Serializable;
import java.util.HashMap;

/*
 * Title:Command Response
 * Desc:此文件中定义了返回请求传递的格式
 * 只要是保存了用于与后台交互的数据Map
 */
public class CommandResponse implements Command,Serializable {

	//error code
	private String errorCode = null;

	//error message
	private String errorMessage = null;

	//data for the body
	private HashMap data = null;
	
	/**
	 * 程序是否失败的标记
	 */
	private boolean failFlag = false;
	
	/**
	 * Set separately from failFlag, so neither flag implies the other.
	 */
	private boolean isException = false;
	
	/**
	 * Stays 0 until setDisplayFlag is called.
	 */
	private int displayFlag = 0;

	public CommandResponse() {
		
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * The message is stored in errorMessage but exposed under the name RetMsg, through setRetMsg
	 * and getRetMsg only.
	 */
	public void setRetMsg(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getRetMsg() {
		return errorMessage;
	}

	public void setData(HashMap data) {
		this.data = data;
	}

	public HashMap getData() {
		return data;
	}
	
	public void setFailFlag(boolean failFlag){
		this.failFlag = failFlag;
	}
	
	/**
	 * 获取是否失败的 标记
	 * @return
	 */
	public boolean getFailFlag(){
		return this.failFlag;
	}
	
	/**
	 * 设置是否是异常
	 * @param bIsException
	 */
	public void setIsException(boolean  bIsException){
		this.isException = bIsException;
	}
	
	/**
	 * 取得此次是否是异常
	 * @return  boolean
	 */
	public boolean getIsException(){
		return this.isException;
	}
	
	public int getDisplayFlag() {
		return displayFlag;
	}

	public void setDisplayFlag(int displayFlag) {
		this.displayFlag = displayFlag;
	}
	
}
