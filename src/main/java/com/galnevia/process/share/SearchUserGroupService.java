/*
 * Answers ajax lookups of user groups by choosing a branch on the request's action name. One
 * branch returns a selectable-data string from SearchUserGroupDAO. Another returns one group's
 * info and its member list, and a third does the same for a comma-separated list of groups. Each
 * branch puts its results in a new HashMap that becomes the response data. An unknown action or
 * any exception sets a message and the fail flag instead, so callers check that flag rather than
 * catching.
 */
package com.galnevia.process.share;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.dao.SearchUserGroupDAO;
import com.galnevia.workflow.dao.GroupWorkflowDAO;
import com.galnevia.workflow.vo.GroupInfoVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @purpose 查询用户组service(ajax)
 */
public class SearchUserGroupService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(SearchUserGroupService.class.getName());

	public SearchUserGroupService() {
		super();
	}

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap data = request.getData();
		try {
			// A null action name throws NullPointerException here, and the generic handler below
			// turns it into a failed response.
			if (actionName.equals("getSearchUserGroupData")) {
				String sBuffer = new SearchUserGroupDAO(dbm).getSearchUserGroupData();
				HashMap hMap = new HashMap();
				hMap.put("canSelectData", sBuffer);
				response.setData(hMap);
			} else if (actionName.equals("getGroupUser")) {
				String groupID = (String) data.get("groupID");
				GroupWorkflowDAO dao = new GroupWorkflowDAO();
				List groupuserList = dao.getGroupUserList(dbm, groupID, "");
				GroupInfoVO vo = dao.getGroupInfo(dbm, groupID);
				HashMap hMap = new HashMap();
				hMap.put("groupuserList", groupuserList);
				hMap.put("vo", vo);
				response.setData(hMap);
			} else if (actionName.equals("getGroupsUser")) {
				String groupID = (String) data.get("groupID");
				GroupWorkflowDAO dao = new GroupWorkflowDAO();
				// The group IDs are handled in the order given. For example, "3,7" fetches group 3
				// and then group 7, and each member list is stored on that group's GroupInfoVO.
				String[] groupArray = groupID.split(",");
				ArrayList allUser = new ArrayList();
				String allName = "";
				GroupInfoVO vo;
				for (int i = 0; i < groupArray.length; i++) {
					vo = dao.getGroupInfo(dbm, groupArray[i]);
					vo.userlist = dao.getGroupUserList(dbm, groupArray[i], "");
					allUser.add(vo);
					// The first name is added without a comma, so separators fall only between
					// names, as in "A,B".
					if (allName.equals("")) {
						allName = vo.groupname;
					} else
						allName += "," + vo.groupname;
				}

				// The userlist entry holds GroupInfoVO objects, each carrying its own member list,
				// rather than a flat list of users.
				HashMap hMap = new HashMap();
				hMap.put("userlist", allUser);
				hMap.put("groupsname", allName);
				response.setData(hMap);
			} else {
				log.error("无效的动作名称[" + actionName + "]");
				response.setRetMsg("无效的动作名称[" + actionName + "]");
				response.setFailFlag(true);
			}
		} catch (SQLException sqle) {
			log.error("SearchUserService [message]" + sqle.getMessage() + " [String]" + sqle.toString());
			response.setRetMsg(sqle.getMessage());
			response.setFailFlag(true);
		} catch (Exception e) {
			log.error("SearchUserService [message]" + e.getMessage() + " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
