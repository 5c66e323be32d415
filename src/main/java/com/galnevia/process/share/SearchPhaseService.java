/*
 * Serves a single action, searchPhase, which runs a paged phase search through a new
 * SearchPhaseDAO and returns the page of results with the DAO's page total. Any other action name,
 * and any exception while parsing the paging inputs or querying, is logged and returned as a
 * failed response rather than thrown.
 */
package com.galnevia.process.share;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.dao.SearchPhaseDAO;
import com.galnevia.process.share.vo.SearchPhaseVO;

import java.util.HashMap;
import java.util.List;

public class SearchPhaseService extends AbstractService{
	private static ILogger log = LoggerManager.getInstance().create(SearchPhaseService.class.getName());
	public CommandResponse service(Command command)throws CommandException{
		CommandRequest commandrequest = (CommandRequest) command;
		//创建一个命令响应 
		CommandResponse commandresponse = new CommandResponse();
		String actionName = commandrequest.getActionName();
		HashMap reqdata = commandrequest.getData();
		try{
			if (actionName.equals("searchPhase")) {
				// pageNo and pageSize arrive as objects and are parsed from their string form, so
				// a missing key or a non-numeric value ends in the catch below.
				int pageNo = Integer.parseInt(reqdata.get("pageNo").toString());
				int pageSize = Integer.parseInt(reqdata.get("pageSize").toString());
				SearchPhaseVO phaseInfo = (SearchPhaseVO)reqdata.get("phaseInfo");
				SearchPhaseDAO dao = new SearchPhaseDAO();
				List phaseList = dao.searchPhase(dbm, phaseInfo,pageNo,pageSize);
				// Read after searchPhase on the same DAO instance, so this call has to follow the
				// search.
				int pageTotal = dao.getPageTotal();
				HashMap regdata = new HashMap();
				regdata.put("phaseList", phaseList);
				regdata.put("pageTotal", new Integer(pageTotal));
				commandresponse.setData(regdata);
				return commandresponse; 
			}
			else{
				log.error("无效的动作名称["+actionName+"]");
		        commandresponse.setRetMsg("无效的动作名称["+actionName+"]");
		        commandresponse.setFailFlag(true);
			}
		}catch(Exception e){
			 log.error("SearchPhaseService [message]" + e.getMessage()
						+ " [String]"+e.toString());
			 commandresponse.setRetMsg(e.getMessage());
			 commandresponse.setFailFlag(true);
		}
		return commandresponse;
		
	}
}
