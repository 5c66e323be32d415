/*
 * Handles process-warp commands by action name; both actions run the same DAO query with the
 * queryCondition string from the request data. searchPWarpList returns the rows in a fresh map
 * under pWarpList, while creatPWarpExcel adds them to the request's own data map under
 * creatPWarpExcellist and returns that map. Any exception is logged and reported through the
 * response's fail flag and message instead of being thrown; an unknown action name gets an empty
 * response.
 */
package com.galnevia.process.wbs.processWarp;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.processWarp.dao.ProcessWarpDAO;

import java.util.HashMap;
import java.util.List;

public class ProcessWarpService extends AbstractService{
    private static ILogger log = LoggerManager.getInstance().create(ProcessWarpService.class.getName());
	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest)cmd;
		CommandResponse rsp = new CommandResponse();
		String actionName = req.getActionName();
		HashMap hsData = req.getData();
		
		try {
			ProcessWarpDAO dao = new ProcessWarpDAO();
			// A null action name throws NullPointerException here, inside the try, so it too ends
			// as a failed response.
			if(actionName.equals("searchPWarpList")){
				//查询项目列表
				String queCondition = (String) hsData.get("queryCondition"); 
				List tlist = dao.searchProcessWarpList(dbm, queCondition);
				HashMap mp = new HashMap();
				mp.put("pWarpList", tlist);
				rsp.setData(mp);
			}else if (actionName.equals("creatPWarpExcel")){
				//已选定项目生产Excel
				String queCondition = (String) hsData.get("queryCondition"); 
				List tlist = dao.searchProcessWarpList(dbm, queCondition);
				hsData.put("creatPWarpExcellist",tlist );
				rsp.setData(hsData);
			}
		} catch (Exception ex) {
			log.error("ProcessWarpService [message]"+ex.getMessage()+" [String]"+ex.toString());
			rsp.setRetMsg(ex.getMessage());
			rsp.setFailFlag(true);
		}
		return rsp;
	}

}
