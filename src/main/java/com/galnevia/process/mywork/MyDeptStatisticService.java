/*
 * Serves two department statistics actions, each admitted only when the service's display flag is
 * at least 1. Both handlers look up the departments the user audits and stop with an empty data
 * map if there are none. Otherwise they expand those ids to all subordinate departments and load
 * either project information or resource information for one-week and four-week spans. Both also
 * return the audited department names joined into one string. A failure in either handler surfaces
 * as a CommandException, which service turns into a failed response.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.MyDeptStatisticDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 我的部门统计
 * 
 */
public class MyDeptStatisticService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			MyDeptStatisticService.class.getName());

	/**
	 * 构造函数
	 */
	public MyDeptStatisticService() {
	}

	/**
	 * service
	 */
	public CommandResponse service(Command a_cmd) throws CommandException {
		CommandRequest request = (CommandRequest) a_cmd;
		CommandResponse response = new CommandResponse();

		String actionName = request.getActionName();
		try {

			// Putting the constant first in equals keeps a null action from throwing
			// NullPointerException. A null action falls to the else and reports "null命令不存在".
			if ("getDeptPjStatistic".equals(actionName)) {	//	根据用户取得所管理的部门的各项目数统计
				// The access check runs before dispatch, and its CommandException lands in the
				// same catch as a failing handler.
				this.accessCheck(1);
				return getDeptPjStatistic(a_cmd);
			} else if ("getDeptResStatistic".equals(actionName)) {	//获取部门人力资源统计（按1周4周分类）
				this.accessCheck(1);
				return getDeptResStatistic(a_cmd);
			} else
				throw new CommandException(actionName + "命令不存在");

		} catch (CommandException e) {
			log.
			debug("Exception occur on process action '" + actionName + "'! Error message is:"+ e.getMessage());
			response.setFailFlag(true);
			response.setRetMsg(e.getMessage());
			return response;
		}
		
	}
	/**
	 * 
	 * <p>
	 * Description: 获取部门项目数统计信息
	 * </p>
	 * 
	 * @param a_cmd
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getDeptPjStatistic(Command a_cmd)
		throws CommandException {
		CommandRequest request = (CommandRequest) a_cmd;
		CommandResponse response = new CommandResponse();
		HashMap returnMap = new HashMap();
		// returnMap is attached before it is filled, so the puts below appear in the response. The
		// early return for a user with no audited departments still carries an empty map.
		response.setData(returnMap);
		try {
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			// The handler's own catch rewraps this exception, so the caller sees
			// "获取数据时发生错误！获取用户信息失败！".
			if (userId == 0) {
				throw new CommandException("获取用户信息失败！");
			}
			MyDeptStatisticDao dao = new MyDeptStatisticDao();
			// 获取用户审核的部门id
			Map myDeptIdMap = dao.getMyDeptIdsByUserId(dbm, userId);
			// 获取用户审核的部门名称
			Map myDeptNameMap = dao.getMyDeptNamesByUserId(dbm, userId);
			// 判断用户是否有权限审核部门
			if (myDeptIdMap == null || myDeptIdMap.size() == 0) {	 //没有权限审核部门
				return response;
			} else {
				Set myDeptIdSet = myDeptIdMap.keySet();
				// 获取所有下级部门
				Set deptSet = dao.getAllSubDept(dbm, myDeptIdSet);

				// 所管理部门及其下级部门
				String myDeptIdsStr = dao.buildStringFromCollection(deptSet);
				// 获取各部门项目信息
				Map deptPjInfoMap = dao.getDeptsPjInfo(dbm, deptSet,
						myDeptIdsStr);
				// The DAO received both the expanded set and a string built from that same set, so
				// subordinate departments are included in the project information.
				returnMap.put("deptPjInfoMap", deptPjInfoMap);

				// 将当前用户管理的部门名称存放到returnMap中
				String allAuditDeptsStr = dao.buildStringFromCollection(
						myDeptNameMap.values());
				// The names come only from the directly audited departments, not from the
				// subordinate ones added above.
				returnMap.put("deptsStr", allAuditDeptsStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("获取数据时发生错误！" + e.getMessage());
		}
		return response;
	}

	/**
	 * 
	 * <p>
	 * Description: 获取部门人力资源
	 * </p>
	 * 
	 * @param a_cmd
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getDeptResStatistic(Command a_cmd)
		throws CommandException {
		CommandRequest request = (CommandRequest) a_cmd;
		CommandResponse response = new CommandResponse();
		HashMap returnMap = new HashMap();
		response.setData(returnMap);
		try {
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			if (userId == 0) {
				throw new CommandException("获取用户信息失败！");
			}
			MyDeptStatisticDao dao = new MyDeptStatisticDao();
			// 获取用户审核的部门id
			Map myDeptIdMap = dao.getMyDeptIdsByUserId(dbm, userId);
			// 获取用户审核的部门名称
			Map myDeptNameMap = dao.getMyDeptNamesByUserId(dbm, userId);
			// 判断用户是否有权限审核部门
			if (myDeptIdMap == null || myDeptIdMap.size() == 0) {	 //没有权限审核部门
				return response;
			} else {
				Set myDeptIdSet = myDeptIdMap.keySet();
				// 获取所有下级部门
				Set deptSet = dao.getAllSubDept(dbm, myDeptIdSet);

				// 获取用户所在部门 
				String myDeptIdsStr = dao.buildStringFromCollection(
						myDeptIdMap.values());

				// 获取部门人力资源（1周、4周）
				int flag = 1;
				// Unlike the project statistics, the id string here is built from the id map's
				// values, not from the expanded set. The two calls differ only in the flag, 1 and
				// then 4, matching the one-week and four-week maps stored below.
				Map deptResInfoMap1Week = dao.getDptRes(dbm, deptSet, flag, myDeptIdsStr);
				flag = 4;
				Map deptResInfoMap4Week = dao.getDptRes(dbm, deptSet, flag, myDeptIdsStr);
				returnMap.put("deptResInfoMap1Week", deptResInfoMap1Week);
				returnMap.put("deptResInfoMap4Week", deptResInfoMap4Week);

				// 将当前用户管理的部门名称存放到returnMap中
				String allAuditDeptsStr = dao.buildStringFromCollection(
						myDeptNameMap.values());
				returnMap.put("deptsStr", allAuditDeptsStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("获取数据时发生错误！" + e.getMessage());
		}
		return response;
	}

	/**
	 * 获取访问标识，看是否有权限访问
	 */
	private int accessCheck(int ruleNum) throws CommandException {
		// Returns the flag when it meets the threshold, though both callers ignore the value.
		// Example: a flag of 0 against rule 1 throws "没有足够的权限！", while a flag of 1 passes.
		int displayFlag = this.getDisplayFlag();
		if (displayFlag < ruleNum) {
			//没有足够的权限
			throw new CommandException("没有足够的权限！");
		} else {
			return displayFlag;
		}
	}
}
