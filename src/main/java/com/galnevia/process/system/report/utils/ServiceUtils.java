/*
 * Runs a named service method through TranUtil and turns each unsuccessful response into a
 * CommandException, so callers receive a response only when it is non-null and flagged neither as
 * failed nor as an exception. The shorter overload passes a null TranUtil, which makes the longer
 * one create a new instance for that call. accessCheck compares a caller's level with the level an
 * operation requires.
 */
package com.galnevia.process.system.report.utils;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Map;

public class ServiceUtils {
	/**
	 * 执行指定的Service方法
	 * @param serviceParaMap
	 * @param methodName
	 * @param serviceName
	 * @return
	 * @throws CommandException
	 */
	public static CommandResponse processService(Map serviceParaMap, String methodName,
			String serviceName, UserInfo userInf) throws CommandException {
		return processService(null, serviceParaMap, methodName, serviceName, userInf);
	}

	/**
	 * 执行指定的Service方法
	 * @param tranUtil
	 * @param serviceParaMap
	 * @param methodName
	 * @param serviceName
	 * @return
	 * @throws CommandException
	 */
	public static CommandResponse processService(TranUtil tranUtil, Map serviceParaMap,
			String methodName, String serviceName, UserInfo userInf) throws CommandException {
		// Without a supplied TranUtil each call works through a newly created instance.
		if (tranUtil == null)
			tranUtil = new TranUtil();

		CommandResponse resp = null;
		resp = tranUtil.doProcess(serviceParaMap, methodName, serviceName, userInf);
		
		if (resp == null) {
			throw new CommandException("程序异常!");
		}
		// The fail flag is checked before the exception flag, so when both are set the failure
		// fallback message is the one used.
		if (resp.getFailFlag()) {
			throw new CommandException((resp.getRetMsg() == null) ? "未知错误。" : resp.getRetMsg());
		}
		if (resp.getIsException()) {
			throw new CommandException((resp.getRetMsg() == null) ? "未知异常。" : resp.getRetMsg());
		}
		return resp;
	}


	/**
	 * 权限验证
	 * @param sqLevel
	 * @param needLevel
	 * @return
	 * @throws CommandException
	 */
	public static int accessCheck(int sqLevel, int needLevel) throws CommandException {
		// Equal levels pass; the caller's level is returned unchanged.
		if (sqLevel < needLevel) {
			throw new CommandException("没有足够的权限！");
		}
		return sqLevel;
	}
}
