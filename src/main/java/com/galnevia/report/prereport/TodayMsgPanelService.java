/*
 * Handles commands for the personal today panel. service dispatches on the request's action name
 * to one of four handlers, each working through a TodayMsgPanelDAO bound to the service's dbm.
 * Each handler fills a map that is already attached as the response data, and wraps any exception
 * in a CommandException. service catches that exception, logs it and returns a response carrying
 * the fail flag and the message. An unknown action name follows the same failure path.
 */
package com.galnevia.report.prereport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.UserFilter;
import com.galnevia.report.prereport.dao.TodayMsgPanelDAO;
import com.galnevia.report.prereport.vo.TodayMsgPanelVO;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.LinkedList;

public class TodayMsgPanelService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			TodayMsgPanelService.class.getName());

	public CommandResponse service(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();

		String actionName = request.getActionName();
		// A new DAO is created for every command and shares the service's dbm.
		TodayMsgPanelDAO odao = new TodayMsgPanelDAO(dbm);

		try {
			if ("getTodayMsgPanel".equals(actionName)) {
				return getTodayMsgPanel(command, odao);
			} else if ("getPanelSettings".equals(actionName)) {
				return getPanelSettings(command, odao);
			} else if ("setUserWorkPanel".equals(actionName)) {
				return setUserWorkPanel(command, odao);
			} else if ("setFilter".equals(actionName)) {
				return setFilter(command, odao);
			}
			// The handlers return early on a match, so this line runs only when no action name
			// matched. The exception is caught just below, and the caller gets a failed response
			// rather than an exception.
			throw new CommandException(actionName + "命令不存在");
		} catch (CommandException e) {
			log.error("[message]:" + e.getMessage());
			response.setFailFlag(true);
			response.setRetMsg(e.getMessage());
			return response;
		}
	}

	/**
	 * 设置过滤器
	 * 
	 * @param command
	 * @param odao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse setFilter(Command command, TodayMsgPanelDAO odao)
			throws CommandException {

		CommandRequest request = (CommandRequest) command;
		HashMap map = new HashMap();
		CommandResponse response = new CommandResponse();
		// The map is attached before it is filled, so every entry put later appears in the
		// returned response.
		response.setData(map);

		try {
			int userid = Integer.parseInt(request.getUserInfo().getUserID());
			// Both the user id and the entityID value must be numeric strings. A parse failure is
			// caught below and rethrown as a CommandException.
			int entityid = Integer.parseInt((String) request.getData().get(
					"entityID"));
			int objectid;
			String filtername;
			UserFilter uf = new UserFilter();

			// Two negative entity ids map to a fixed object type and filter id, used as given. Any
			// other id is resolved through the DAO: first the object type, then the filter name,
			// then the filter id.
			if (entityid == -3001) {
				objectid = 416;
				uf.lastaccessedUserFilter(this.dbm, userid, objectid, "428");
			} else if (entityid == -3002) {
				objectid = 412;
				uf.lastaccessedUserFilter(this.dbm, userid, objectid, "437");
			} else {
				objectid = odao.getFilterObjectType(entityid);
				filtername = odao.getFilterFilterName(entityid);
				uf.lastaccessedUserFilter(this.dbm, userid, objectid, odao
						.getFilterID(objectid, filtername));
			}
			// "true" is set only when the filter call returned without throwing.
			map.put("returnVal", "true");
		} catch (Exception ex) {
			ex.printStackTrace();
			// Appending "" turns a null exception message into the string "null", so the
			// CommandException always carries a non-null message.
			throw new CommandException(ex.getMessage() + "");
		}
		return response;
	}

	/**
	 * 更改个人每个待办事项是否显示的设定
	 * 
	 * @param command
	 * @param odao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse setUserWorkPanel(Command command,
			TodayMsgPanelDAO odao) throws CommandException {

		CommandRequest request = (CommandRequest) command;
		HashMap map = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(map);

		try {
			int userid = Integer.parseInt(request.getUserInfo().getUserID());
			HashMap rqMap = request.getData();
			// The request data must hold int arrays under all five keys. A value of another type
			// makes the cast throw, and that is rethrown as a CommandException.
			String isSuccess = odao.saveUserSettings(userid, (int[]) rqMap
					.get("workArr"), (int[]) rqMap.get("approveArr"),
					(int[]) rqMap.get("newWorkArr"), (int[]) rqMap
							.get("messageArr"), (int[]) rqMap.get("reportArr"));
			// returnVal carries whatever string the DAO returns, not a fixed flag.
			map.put("returnVal", isSuccess);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommandException(ex.getMessage() + "");
		}
		return response;
	}

	/**
	 * 个人面板配置
	 * 
	 * @param command
	 * @param odao
	 * @return
	 */
	private CommandResponse getPanelSettings(Command command,
			TodayMsgPanelDAO odao) throws CommandException {

		CommandRequest request = (CommandRequest) command;
		HashMap map = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(map);

		try {
			int userid = Integer.parseInt(request.getUserInfo().getUserID());
			LinkedList<TodayMsgPanelVO> list = odao.getAllShowMsg(userid);
			map.put("list", list);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommandException(ex.getMessage() + "");
		}
		return response;
	}

	/**
	 * 今日待办List
	 * 
	 * @param command
	 * @param odao
	 */
	private CommandResponse getTodayMsgPanel(Command command,
			TodayMsgPanelDAO odao) throws CommandException {

		CommandRequest request = (CommandRequest) command;
		HashMap map = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(map);

		try {
			// 待我处理任务
			UserInfo ui = request.getUserInfo();
			// The five lists and the report map are fetched one after another. A failure in any of
			// them aborts the whole panel, so no partial map is returned as a success.
			LinkedList workList = odao.getWorkList4Panel(ui);
			// 待我处理审批
			LinkedList approveList = odao.getApproveList4Panel(ui);
			// 新分配任务
			LinkedList newWorkList = odao.getNewWorkList4Panel(ui);
			// 待我处理公告通知
			LinkedList messageList = odao.getMessageList4Panel(ui);
			// 待我处理上报和数据收集
			LinkedList reportList = odao.getReportList4Panel(ui);
			// 快捷键报表
			HashMap rpthm = odao.getUserRpts(Integer.parseInt(ui.getUserID()));

			map.put("workList", workList);
			map.put("approveList", approveList);
			map.put("newWorkList", newWorkList);
			map.put("messageList", messageList);
			map.put("reportList", reportList);
			map.put("rpthm", rpthm);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommandException(ex.getMessage() + "");
		}
		return response;
	}
}
