/*
 * Routes dashboard commands by action name to one handler per action. Each handler reads its
 * parameters from the request data map and the current user's id, calls a DashboardConDAO built on
 * the inherited dbm, and puts the result in the response data. A handler turns any exception into
 * a CommandException carrying the original message. service catches that, and the error for an
 * unknown action, logs it and returns a response flagged as failed instead of throwing.
 */
package com.galnevia.process.system.report;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.dao.DashboardConDAO;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;

public class DashboardConService extends AbstractService {
	/** 日志 **/
	private static ILogger log = LoggerManager.getInstance().create(
			DashboardConService.class.getName());

	@Override
	public CommandResponse service(Command cMmand) throws CommandException {

		CommandRequest cMrequest = (CommandRequest) cMmand;
		CommandResponse response = new CommandResponse();
		String actionName = cMrequest.getActionName();
		// A new DAO is built for each command and shares the service's database manager.
		DashboardConDAO dao = new DashboardConDAO(dbm);
		try {
			if ("getExistsDashboard".equals(actionName)) {// 获取已有的dashboard
				return this.getExistsDashboard(cMmand, dao);
			} else if ("getAddDashboard".equals(actionName)) {// 获取可添加的dashboard
				return this.getAddDashboard(cMmand, dao);
			} else if ("addDashboard".equals(actionName)) {// 添加dashboard
				return this.addDashboard(cMmand, dao);
			} else if ("removeDashboard".equals(actionName)) {// 删除dashboard
				return this.removeDashboard(cMmand, dao);
			} else if ("moveDashboard".equals(actionName)) {// 移动dashboard的位置
				return this.moveDashboard(cMmand, dao);
			} else if ("sortDashboard".equals(actionName)) {// 排序dashboard
				return this.sortDashboard(cMmand, dao);

			} else if ("getUserSetting".equals(actionName)) {// 获取用户设置
				return this.getUserSetting(cMmand, dao);
			} else if ("userSetting".equals(actionName)) {// 用户设置
				return this.userSetting(cMmand, dao);

			} else {
				// This reaches the catch below, so an unknown action still returns a failed
				// response whose message contains the action name.
				throw new CommandException(actionName + "命令不存在");
			}
		} catch (CommandException e) {
			log.error("[message]:" + e.getMessage());
			// The fail flag and message are the only content of the error response; no data map is
			// set on it.
			response.setFailFlag(true);
			response.setRetMsg(e.getMessage());
			return response;
		}

	}

	/**
	 * 用户设置
	 * 
	 * @param cMmand
	 */
	private CommandResponse userSetting(Command cMmand, DashboardConDAO dao)
			throws CommandException {
		CommandRequest cMrequest = (CommandRequest) cMmand;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		// The map is attached before it is filled, so the later put shows up in the returned
		// response.
		response.setData(dataMap);
		try {
			UserInfo userInfo = cMrequest.getUserInfo();
			String setValue = (String) cMrequest.getData().get("setValue");
			// A non-numeric user id makes parseInt throw, which the catch turns into a failed
			// command.
			dataMap.put("returnVal", dao.userSetting(setValue,
					Integer.parseInt(userInfo.getUserID())));
		} catch (Exception e) {
			e.printStackTrace();
			// Prefixing "" turns a null exception message into the text null, so the response
			// message is never null.
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}

	/**
	 * 获取用户设置
	 * 
	 * @param cMmand
	 */
	private CommandResponse getUserSetting(Command cMmand, DashboardConDAO dao)
			throws CommandException {
		CommandRequest cMrequest = (CommandRequest) cMmand;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try {
			UserInfo userInfo = cMrequest.getUserInfo();
			// scope is passed through as given; a missing key passes null to the DAO.
			String scope = (String) cMrequest.getData().get("scope");
			dataMap.put("returnVal", dao.getUserSetting(scope,
					Integer.parseInt(userInfo.getUserID())));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}

	/**
	 * 排序dashboard
	 * 
	 * @param cMmand
	 */
	private CommandResponse sortDashboard(Command cMmand, DashboardConDAO dao)
			throws CommandException {
		CommandRequest cMrequest = (CommandRequest) cMmand;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try {
			UserInfo userInfo = cMrequest.getUserInfo();
			// sequenceStr is handed to the DAO as one string; any parsing of it into an order
			// happens there.
			String sequenceStr = (String) cMrequest.getData().get("sequenceStr");
			dataMap.put("returnVal", dao.sortDashboard(sequenceStr,
					Integer.parseInt(userInfo.getUserID())));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}

	/**
	 * 移动dashboard的位置
	 * 
	 * @param cMmand
	 */
	private CommandResponse moveDashboard(Command cMmand, DashboardConDAO dao)
			throws CommandException {
		CommandRequest cMrequest = (CommandRequest) cMmand;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try {
			UserInfo userInfo = cMrequest.getUserInfo();
			HashMap reqMap = cMrequest.getData();
			String dashboardID = (String) reqMap.get("dashboardID");
			String position = (String) reqMap.get("position");
			String scope = (String) reqMap.get("scope");
			// All three request values are passed on as strings; only the user id is converted
			// here.
			dataMap.put("returnVal", dao.moveDashboard(dashboardID, position,
					scope, Integer.parseInt(userInfo.getUserID())));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}

	/**
	 * 删除dashboard
	 * 
	 * @param cMmand
	 */
	private CommandResponse removeDashboard(Command cMmand, DashboardConDAO dao)
			throws CommandException {
		CommandRequest cMrequest = (CommandRequest) cMmand;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try {
			UserInfo userInfo = cMrequest.getUserInfo();
			String dashboardID = (String) cMrequest.getData().get("dashboardID");
			// dashboardID stays a string; its format is not checked before the DAO call.
			dataMap.put("returnVal", dao.removeDashboard(dashboardID, Integer.parseInt(userInfo.getUserID())));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}

	/**
	 * 添加dashboard
	 * 
	 * @param cMmand
	 */
	private CommandResponse addDashboard(Command cMmand, DashboardConDAO dao)
			throws CommandException {
		CommandRequest cMrequest = (CommandRequest) cMmand;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try {
			UserInfo userInfo = cMrequest.getUserInfo();
			HashMap reqMap = cMrequest.getData();
			String scope = (String) reqMap.get("scope");
			String position = (String) reqMap.get("position");
			// Both id lists must be stored as int arrays in the request map; any other type throws
			// ClassCastException, which becomes a failed command.
			int[] rptIdArr_1 = (int[]) reqMap.get("rptIdArr_1");
			int[] rptIdArr_2 = (int[]) reqMap.get("rptIdArr_2");
			dataMap.put("returnVal", dao.addDashboard(scope, position, Integer
					.parseInt(userInfo.getUserID()), rptIdArr_1, rptIdArr_2));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}

	/**
	 * 获取可添加的dashboard
	 * 
	 * @param cMmand
	 */
	private CommandResponse getAddDashboard(Command cMmand, DashboardConDAO dao)
			throws CommandException {
		CommandRequest cMrequest = (CommandRequest) cMmand;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try {
			UserInfo userInfo = cMrequest.getUserInfo();
			String scope = (String) cMrequest.getData().get("scope");
			// Same reply shape as the other handlers, with the DAO result under returnVal.
			dataMap.put("returnVal", dao.getAddDashboard(scope, Integer
					.parseInt(userInfo.getUserID())));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}

	/**
	 * 获取已有的dashboard
	 * 
	 * @param cMmand
	 */
	private CommandResponse getExistsDashboard(Command cMmand,
			DashboardConDAO dao) throws CommandException {
		CommandRequest cMrequest = (CommandRequest) cMmand;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try {
			UserInfo userInfo = cMrequest.getUserInfo();
			String scope = (String) cMrequest.getData().get("scope");
			// Unlike every other handler, the result is stored under dashboardListVO rather than
			// returnVal, so callers must read that key.
			dataMap.put("dashboardListVO", dao.getExistsDashboard(scope,
					Integer.parseInt(userInfo.getUserID())));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}

}
