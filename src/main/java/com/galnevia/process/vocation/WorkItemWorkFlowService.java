/*
 * Handles service commands whose action name begins with getWorkFlowData. It resolves the work
 * item configured for the request's object type, asks VCObjectAccessChecker for the current user's
 * access levels on that object and channel, and picks the level for the type's flow from
 * DefaultVCComponent. A level of 0 turns the response into an error; otherwise WorkItemWorkFlowDAO
 * loads the flow data from the request data. Either way the level is returned under displayFlag,
 * and any failure inside the handler is logged and reported as an error response rather than
 * thrown.
 */
package com.galnevia.process.vocation;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCObjectAccessChecker;
import com.galnevia.process.vocation.dao.WorkItemWorkFlowDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.HashMap;
import java.util.Map;

public class WorkItemWorkFlowService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			WorkItemWorkFlowService.class.getName());

	public CommandResponse service(Command command)
			throws CommandException {
		CommandRequest cmdreq = (CommandRequest) command;
		CommandResponse cmdres = new CommandResponse();
		String actionName = cmdreq.getActionName();
		HashMap hmData = cmdreq.getData();
		// The user id must parse as an int; this runs before the try block, so a parse failure
		// here propagates instead of becoming an error response.
		int userid = Integer.parseInt(cmdreq.getUserInfo().getUserID());
		try {
			int retcode = 0;
			// Any other action name falls through and returns an empty response.
			if (actionName.startsWith("getWorkFlowData")) {
				String objtype = hmData.get("objecttype").toString();
				String objectid = hmData.get("objectid").toString();
				WorkItem workitem = new WorkitemConfiguration()
						.getWorkitem((Integer.parseInt(objtype)));
				if (workitem == null) {
					throw new Exception("没有启用实体");
				}
				VCObjectAccessChecker checker = new VCObjectAccessChecker();
				Map flowAccessLevels = checker.getAccessLevel(dbm, Integer
						.parseInt(objtype), userid,
						workitem, Integer.parseInt(objectid), hmData.get("channel").toString());
				DefaultVCComponent comp = new DefaultVCComponent();
				HashMap retmap = new HashMap();
				String strFullAccess = getAccess(flowAccessLevels, comp
						.getFlow(Integer.parseInt(objtype)));
				// The level must be numeric text: for example "2" loads the data, while a flow
				// with no stored level yields "0" and is refused.
				if (Integer.parseInt(strFullAccess) == 0) {
					cmdres.setIsException(true);
					cmdres.setRetMsg("没有足够的权限！");
				} else {
					WorkItemWorkFlowDAO dao = new WorkItemWorkFlowDAO();
					retmap = dao.getWorkItemWorkFlowData(dbm, cmdreq.getData());
				}
				
				// Set even when access is refused, so the caller gets the level next to the error
				// message in an otherwise empty map.
				retmap.put("displayFlag", strFullAccess);
				cmdres.setData(retmap);
			}
		} catch (Exception e) {
			log.error("简单对象流程处理错误!", e);
			cmdres.setIsException(true);
			cmdres.setRetMsg("简单对象流程处理错误!");
		}
		return cmdres;
	}

	/**
	 * Looks up the level under the flow number, autoboxed to an Integer key, and returns it as
	 * text, or "0" when nothing is stored.
	 */
	private String getAccess(Map privs, int flow) {
		String ret = "";
		if (privs.get(flow) != null) {
			ret = privs.get(flow).toString();
		} else {
			ret = "0";
		}
		return ret;
	}

}
