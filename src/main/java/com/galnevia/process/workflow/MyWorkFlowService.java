/*
 * Serves the getMyTurnList action. It checks the caller's display level, reads paging and filter
 * values from the request map with defaults, and returns one page of workflow rows from
 * WorkFlowsDAO under the key workFlowList. Every failure is raised as CommandException, which
 * service turns into a response with the fail flag and message set.
 */
package com.galnevia.process.workflow;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.WorkFlowsDAO;

import java.util.HashMap;

/**
 * <p>
 * Description: 我的工作流业务过程类
 * </p>
 * 
 */
public class MyWorkFlowService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			MyWorkFlowService.class.getName());

	/**
	 * 构造我的工作流业务过程的实例。
	 */
	public MyWorkFlowService() {
	}

	/**
	 * 接收Action的请求路由给相应的Service处理
	 * 
	 * @param cmd
	 *            从Action传送过来的Command对象，其中包含活动名称和相关数据
	 * @throws CommandException
	 *             如果服务处理失败，抛出此异常。
	 * @return CommandResponse 对象，表示实体服务返回的Response。Response中包含返回码，
	 *         访问状态信息，返回消息和返回数据。
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		try {
			// Comparing from the constant side lets a null action name fall through to the
			// unknown-command exception instead of throwing NullPointerException.
			if ("getMyTurnList".equals(actionName)) {
				accessCheck(1);
				return getMyTurnList(cmd);
			} else {
				throw new CommandException(actionName + "命令不存在");
			}
		} catch (CommandException ce) {
			log
					.debug("Exception occur on process action '" + actionName
							+ "'! Error message is:" + ce.getMessage());
			response.setFailFlag(true);
			response.setRetMsg(ce.getMessage());
			return response;
		}
	}

	/**
	 * 获得“我的待办事宜”列表。
	 * 
	 * @param cmd
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getMyTurnList(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		// 返回参数，这里命名规则采用模块英文名+List
		HashMap respHm = new HashMap();
		// 设置返回数据，"workFlowList"中放列表数据
		response.setData(respHm);
		try {
			// 获取请求参数（请求参数也是个HashMap，数据都放在这里面）
			HashMap hm = request.getData();
			// MapUtils returns the default when a key is missing or its value cannot be read as a
			// number. An absent userId therefore becomes 0 and is rejected below.
			int userId = org.apache.commons.collections.MapUtils.getInteger(hm,
					"userId", Integer.valueOf(0));
			int objectType = org.apache.commons.collections.MapUtils.getInteger(
					hm, "objectType", Integer.valueOf(412));
			int searchByFilterid = org.apache.commons.collections.MapUtils
					.getInteger(hm, "searchByFilterid", Integer.valueOf(437));
			int currentPage = org.apache.commons.collections.MapUtils.getInteger(
					hm, "currentPage", Integer.valueOf(1));
			int pageSize = org.apache.commons.collections.MapUtils.getInteger(
					hm, "pageSize", Integer.valueOf(6));
			String sortSql = org.apache.commons.collections.MapUtils.getString(
					hm, "sortSql", " wf.startdate desc");
			if (userId == 0) {
				throw new CommandException("缺少参数:userId!");
			}

			respHm.put("workFlowList",
					new WorkFlowsDAO(dbm).getWorkflowList(objectType + "",
							searchByFilterid, userId, currentPage, pageSize,
							null, sortSql));
		} catch (Exception e) {
			// This catch also takes the missing-userId exception above, so that message reaches
			// the caller prefixed by the generic list error.
			e.printStackTrace();
			throw new CommandException("获得列表时发生错误！" + e.getMessage());
		}
		return response;
	}

	/**
	 * 检查当前用户是否有获取数据的权限
	 */
	private int accessCheck(int accessLevel) throws CommandException {

		// getDisplayFlag comes from AbstractService, and service asks for level 1, so any lower
		// level is refused.
		int authLevel = getDisplayFlag();
		if (authLevel < accessLevel) {
			throw new CommandException("没有足够的权限！");
		} else
			return authLevel;
	}

}
