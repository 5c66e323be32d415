/*
 * Sends report-module commands by action name. "listPage" only passes an access check. "list"
 * passes the same check and then fetches report entries through the report manager DAO. An unknown
 * action, or any CommandException raised on the way, becomes a response with the fail flag and
 * message set, so callers read the response instead of catching.
 */
package com.galnevia.process.cmmi.rptmodule;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.dao.RptMgrDAO;
import com.galnevia.process.system.report.utils.ServiceUtils;

import java.util.HashMap;

public class RptModuleService extends AbstractService{

	private static int FILTER_RPTMODULELIST_OBJECTTYPE=8000;
	private static ILogger log = LoggerManager.getInstance().create(
			RptModuleService.class.getName());
	/**
	 * The response starts empty, so a "listPage" call that passes the check returns an empty,
	 * successful response.
	 */
	public CommandResponse service(Command command) throws CommandException{
		CommandRequest req = (CommandRequest)command;
		CommandResponse respons = new CommandResponse();
		String action = req.getActionName();
		try{
			if ("listPage".equals(action)){
				ServiceUtils.accessCheck(getDisplayFlag(), 1);
			}
			// 按类型列出报表
			else if ("list".equals(action)){
				ServiceUtils.accessCheck(getDisplayFlag(), 1);
				respons = this.list(command);
			}

			else throw new CommandException(action+"命令不存在");
			
		}catch (CommandException e){
			log.debug("Exception occur on process action ‘" + action
					+ "’! Error message is:" + e.getMessage());
			respons.setFailFlag(true);
			respons.setRetMsg(e.getMessage());
		}
		return respons;
	}
/**
 * Any exception, including a ClassCastException when a parameter is not the expected Integer or
 * String, is printed and rethrown carrying only its message. service then turns it into a failed
 * response.
 */
private CommandResponse list(Command command) throws CommandException{
		
		CommandRequest req = (CommandRequest)command;
		HashMap para = new HashMap();
		CommandResponse resp = new CommandResponse();
		// The map is attached before it is filled. The later put of "rptList" still shows in the
		// response because the response holds this same map object.
		resp.setData(para);
		
		try{
			Object rptList = null;
			req.getUserInfo();
			HashMap reqPara = req.getData();
			Integer filterId = (Integer) reqPara.get("filterId");
			String searchCondition = (String) reqPara.get("searchCondition");
			Integer onlyStdRptFlag = (Integer) reqPara.get("moduleType");
			Integer onlyStdRptFlag2 = (Integer) reqPara.get("objId");
			RptMgrDAO rptmgrDao = new RptMgrDAO();
			
			// The DAO receives moduleType first, then filterId, searchCondition, objId and the
			// user info, which is not the order the values were read in.
			rptList = rptmgrDao.listForModule(dbm
					,onlyStdRptFlag,filterId,searchCondition,onlyStdRptFlag2,req.getUserInfo());
						
			para.put("rptList", rptList);
				
		}catch (Exception e){
			e.printStackTrace();
			throw new CommandException(""+e.getMessage());
		}
		return resp;
	}
}
