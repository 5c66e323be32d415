/*
 * Routes container access commands by action name to private handlers. Each handler reads its
 * inputs from the request data map, calls a new ContainerAccesserDAO with the inherited dbm, and
 * puts any result into a fresh map set as the response data. The handlers share no state between
 * calls. Any exception from a handler is caught in service and reported through the response
 * instead of being thrown on, and an unrecognised action name returns an empty response.
 */
package com.galnevia.process.document.docstore.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.docstore.dao.ContainerAccesserDAO;
import com.galnevia.process.mywork.MainPageService;

import java.util.HashMap;
import java.util.List;

/**
 * 文档库组件级别授权
 */
public class ContainerAccesseService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		request.getUserInfo();
		String actionName = request.getActionName();
		HashMap paramMap = request.getData();
		HashMap map = new HashMap();
		try {
			// Action names are matched exactly and case-sensitively; a null action name throws
			// NullPointerException here, which the catch below turns into an error response.
			if (actionName.equals("addAccessers")) {// 添加可访问者
				addAccessers(paramMap, response);
			} else if (actionName.equals("delAceesers")) {// 删除可访问者
				delAceesers(paramMap, response);
			} else if (actionName.equals("loadAccessers")) {// 获取可访问者
				loadAccessers(paramMap, response);
			} else if (actionName.equals("hasDocStoreOperPM")) {// 检查是否拥有文档库管理员角色
				hasDocStoreOperPM(paramMap, response);
			} else if (actionName.equals("hasContainerRight")) {// 检查对指定组件是否有访问权限
				hasContainerRight(paramMap, response);
			}
		} catch (Exception e) {
			// The exception object itself goes under errorMsg, while its message fills both the
			// error code and the return message.
			map.put("errorMsg", e);
			response.setData(map);
			response.setIsException(true);
			response.setErrorCode(e.getMessage());
			response.setRetMsg(e.getMessage());
		}
		return response;
	}

	/**
	 * 检查当前用户是否具有文档库管理员角色
	 * 
	 * @param paramMap
	 * @param response
	 */
	private void hasDocStoreOperPM(HashMap paramMap, CommandResponse response) {
		String userId = (String) paramMap.get("userId");
		ContainerAccesserDAO dao = new ContainerAccesserDAO();
		// The DAO answers with an int rather than a boolean, and that int reaches the caller
		// unchanged under res.
		int res = dao.hasDocStoreOperPM(dbm, userId);
		HashMap map = new HashMap();
		map.put("res", res);
		response.setData(map);
	}

	/**
	 * 检查当前用户对指定组件是否具有指定级别的访问权限
	 * 
	 * @param paramMap
	 * @param response
	 */
	private void hasContainerRight(HashMap paramMap, CommandResponse response) {
		String userId = (String) paramMap.get("userId");
		String containerId = (String) paramMap.get("containerId");
		String componentId = (String) paramMap.get("componentId");
		String accessLevel = (String) paramMap.get("accessLevel");
		ContainerAccesserDAO dao = new ContainerAccesserDAO();
		int res = dao.hasContainerRight(dbm, userId, containerId, componentId, accessLevel);
		HashMap map = new HashMap();
		map.put("res", res);
		response.setData(map);
	}

	/**
	 * 添加可访问者
	 * 
	 * @param paramMap
	 * @param response
	 */
	private void addAccessers(HashMap paramMap, CommandResponse response) {
		// Adding and deleting return no data, so the caller learns of a failure only through the
		// exception path in service.
		List cas = (List) paramMap.get("cas");
		ContainerAccesserDAO dao = new ContainerAccesserDAO();
		String userId = (String) paramMap.get("userId");
		dao.addAccessers(dbm, cas, userId);
	}

	/**
	 * 删除可访问者
	 * 
	 * @param paramMap
	 * @param response
	 */
	private void delAceesers(HashMap paramMap, CommandResponse response) {
		List cas = (List) paramMap.get("cas");
		ContainerAccesserDAO dao = new ContainerAccesserDAO();
		String userId = (String) paramMap.get("userId");
		dao.delAceesers(dbm, cas, userId);
	}

	/**
	 * 加载可访问者
	 * 
	 * @param paramMap
	 * @param response
	 */
	private void loadAccessers(HashMap paramMap, CommandResponse response) {
		// Unlike the String id in hasContainerRight, containerId must arrive as an Integer. A
		// missing value fails on unboxing with NullPointerException and a String fails with
		// ClassCastException, and both come back as an error response.
		int containerId = (Integer) paramMap.get("containerId");
		ContainerAccesserDAO dao = new ContainerAccesserDAO();
		List cas = dao.loadAccessers(dbm, containerId);
		HashMap map = new HashMap();
		map.put("cas", cas);
		response.setData(map);
	}
}
