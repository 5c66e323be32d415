/*
 * Answers three group lookup commands through GroupWorkflowDAO and the inherited dbm: a paged
 * search over groups, the members and info of one group, and the filtered members of several
 * comma-separated groups together with their joined names. Each result is put into a map set as
 * the response data. An unknown action name, or any exception, sets the fail flag with a message
 * instead.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.workflow.dao.GroupWorkflowDAO;
import com.galnevia.workflow.vo.GroupInfoVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchGroupService extends AbstractService {

	/**
	 * One logger is shared by every instance of the service.
	 */
	private static ILogger log = LoggerManager.getInstance().create(SearchGroupService.class.getName());
	
	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap data = request.getData();
		try {
			// actionName is not checked for null; a null action throws here and ends in the
			// generic catch.
			if (actionName.equals("searchGroup")) {
				// The group name filter is read from the "username" key; pagesize and pageNo must
				// be numeric strings, or parseInt throws into the catch.
				String groupname = (String)data.get("username");
				String usercode = (String)data.get("usercode");
				String pageSize = (String)data.get("pagesize");
				String pageNo = (String)data.get("pageNo");
				GroupWorkflowDAO uwd = new GroupWorkflowDAO();
				List grouplist = uwd.searchGroupList(dbm, groupname, usercode, Integer.parseInt(pageSize), Integer.parseInt(pageNo));
				// The page total is read from the same DAO instance after the search has run.
				int pageTotal = uwd.getPageTotal();
				HashMap map = new HashMap();
				map.put("groupList", grouplist);
				map.put("pageTotal", new Integer(pageTotal));
				response.setData(map);
			} else if(actionName.equals("getGroupUser")) {
				String groupid = (String)data.get("groupID");
				GroupWorkflowDAO uwd = new GroupWorkflowDAO();
				// An empty quick-search text is passed for this single-group lookup.
				List groupuserlist = uwd.getGroupUserList(dbm, groupid,"");
				GroupInfoVO vo = uwd.getGroupInfo(dbm,groupid);
				HashMap map = new HashMap();
				map.put("groupuserList", groupuserlist);
				map.put("vo", vo);
				response.setData(map);
			} else if(actionName.equals("getGroupsUser")) {
				String groupids = (String)data.get("groupID");
				String quicksearchtext = (String)data.get("quickSearchText");
				GroupWorkflowDAO uwd = new GroupWorkflowDAO();
				// For "3,8" the loop makes two lookups, attaches each group's filtered members to
				// its info object and returns names such as "A,B".
				String[] groupidStr = groupids.split(",");
				ArrayList values = new ArrayList();
				String groupsname = "";
				for (int i=0; i<groupidStr.length; i++) {
					GroupInfoVO vo = uwd.getGroupInfo(dbm,groupidStr[i]);
					List grouplist = uwd.getGroupUserList(dbm, groupidStr[i],quicksearchtext);
					vo.userlist = grouplist;
					values.add(vo);
					// The first name is taken alone and later ones get a leading comma, so the
					// joined text has no leading separator.
					if (groupsname.equals("")) {
						groupsname = vo.groupname;
					} else {
						groupsname = groupsname + "," + vo.groupname;
					}
				}
				HashMap map = new HashMap();
				map.put("userlist", values);
				map.put("groupsname", groupsname);
				response.setData(map);
			} else {
				log.error("无效的动作名称["+actionName+"]");
				response.setRetMsg("无效的动作名称["+actionName+"]");
				response.setFailFlag(true);
			}
		} catch (SQLException e) {
			// Both catch blocks log, set the message and set the fail flag in the same way.
			log.error("SearchUserService [message]"+e.getMessage()+" [String]"+e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		} catch (Exception e) {
			log.error("SearchUserService [message]"+e.getMessage()+" [String]"+e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
	
}
