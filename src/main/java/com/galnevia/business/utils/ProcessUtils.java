/*
 * Turns a CommandResponse into an error report for the web layer. isError stores a message under
 * the errorMessage request attribute and returns whether there was an error. isError4JSON instead
 * returns a JSON-style string, empty when no error is found.
 */
package com.galnevia.business.utils;

import com.galnevia.command.CommandResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * 用于所有的Process处理返回判断通用方法
 */
public class ProcessUtils {

	/**
	 * 判断返回结构是否有异常信息
	 * @param response 一般是从talk取回的CommandResponse类
	 * @return true:有错误 false:没有错误
	 */
	public static boolean isError(CommandResponse response,HttpServletRequest request){
		boolean haserror = false;
		// The haserror guard makes only the first matching condition set a message, and skips the
		// later checks, which would otherwise dereference a null response.
		if(!haserror && response==null){
			haserror = true;
			String msg = "没有完成调用";
	        request.setAttribute("errorMessage",msg);			
		}
		if(!haserror && response.getFailFlag()){
			haserror = true;
			String msg = "调用错误信息!"+response.getRetMsg();
	        request.setAttribute("errorMessage",msg);			
		}
		if(!haserror && response.getIsException()){
			haserror = true;
			String msg = "调用异常信息!"+response.getRetMsg();
	        request.setAttribute("errorMessage",msg);
		}
		return haserror;
	}
	
	/**
	 * An empty result means no error; the message is passed through WebUITools.escapeJs because it
	 * is placed inside a single-quoted literal.
	 */
	public static String isError4JSON(CommandResponse response,HttpServletRequest request){
		StringBuffer errMessage = new StringBuffer("");
		if(response==null){
			errMessage.append("{success:false,errMessage:'没有完成调用'}");	
			return errMessage.toString();
		}
		if(response.getFailFlag()){
			errMessage.append("{success:false,errMessage:'"+WebUITools.escapeJs(response.getRetMsg())+"'}");		
		}
		if(response.getIsException()){
			errMessage.append("{success:false,errMessage:'"+WebUITools.escapeJs(response.getRetMsg())+"'}");
		}
		return errMessage.toString();
	}
}
