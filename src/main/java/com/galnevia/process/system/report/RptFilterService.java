/*
 * Answers report-filter commands with the same pattern as the configuration service. service
 * matches the action name against three strings, creates an RptFilterDAO over the inherited dbm
 * and calls the matching handler. Handlers read parameters from the request data map, call the
 * DAO, and place results in a new map on the response. They wrap any exception as a
 * CommandException, which service turns into a failed response carrying the message as retMsg.
 */
package com.galnevia.process.system.report;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.dao.RptConfigDAO;
import com.galnevia.process.system.report.dao.RptFilterDAO;

import java.util.HashMap;
import java.util.LinkedList;

public class RptFilterService extends AbstractService {
    
    private static ILogger log = 
        LoggerManager.getInstance().create(RptFilterService.class.getName());

    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse response = new CommandResponse();
        // get action name
        String actionName = request.getActionName();       
       
        // One DAO per command. getRptFilter additionally builds its own RptConfigDAO over the same
        // dbm, so both DAOs share that object within one call.
        RptFilterDAO rptFilterDAO = new RptFilterDAO(dbm);
       
        try {
            if ("getRptFilter".equals(actionName)) {
            	return getRptFilter(command,rptFilterDAO);           	 
            }else if ("getListVal".equals(actionName)) {
            	return getListVal(command, rptFilterDAO);
            }else if ("saveRptFilter".equals(actionName)) {
            	return saveRptFilter(command, rptFilterDAO);
            }else {
                // Unknown or null action names end here. The CommandException is caught just
                // below, like any handler failure, and becomes a failed response.
                throw new CommandException(actionName + "命令不存在");
            }
        } catch (CommandException e) {
            log.error("[message]:" + e.getMessage());
            response.setFailFlag(true);
            response.setRetMsg(e.getMessage());
            return response;
        }
    }

	private CommandResponse saveRptFilter(Command command,RptFilterDAO rptFilterDAO) throws CommandException {
		CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData();
            String rptid = (String)requestData.get("rptid");
            String entityid = (String)requestData.get("entityid");
            // The five arrays are cast directly. A client that sends a List or a single String
            // instead of a String[] gets a ClassCastException, which is reported as a failed
            // response.
            String[] fldNameArr = (String[])requestData.get("fldNameArr");
            String[] valueArr = (String[])requestData.get("valueArr");
            String[] showJsonArr = (String[])requestData.get("showJsonArr");
            String[] isParamArr = (String[])requestData.get("isParamArr");
            String[] sequenceArr = (String[])requestData.get("sequenceArr");
            
            // Seven positional arguments, with the arrays in the same order as read; they are
            // handed over as received, and pairing their elements up is left to the DAO.
            String count = rptFilterDAO.saveRptFilter(rptid,entityid,fldNameArr,valueArr,showJsonArr,isParamArr,sequenceArr);
            dataMap.put("returnVal", count);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        
        return response;
	}

	private CommandResponse getListVal(Command command,RptFilterDAO rptFilterDAO) throws CommandException {
		CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData(); 
            String fldname = (String)requestData.get("fldname");
            String entityid = (String)requestData.get("entityid");
            // The DAO takes entityid before fldname, the reverse of the order they are read. Both
            // are Strings, so a swap would compile.
            dataMap.put("list", rptFilterDAO.getListVal(entityid,fldname));
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        return response;
	}

	/**
	 * 取得报表过滤器配置信息
	 * @param command
	 * @param rptFilterDAO
	 * @return
	 * @throws CommandException 
	 */
	private CommandResponse getRptFilter(Command command,RptFilterDAO rptFilterDAO) throws CommandException {
		CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        
        try {
            request.getUserInfo();
            HashMap requestData = request.getData();            
           
            String rptid = (String) requestData.get("rptid");
            
            LinkedList list = rptFilterDAO.getRptFilter(rptid);
            // Whether the report has data comes from RptConfigDAO.getRptData, the same call
            // RptConfigService.getOutputType returns under rptData. Both services therefore report
            // that value under one key.
            int isHaveData = new RptConfigDAO(dbm).getRptData(rptid);
            dataMap.put("list", list);
            dataMap.put("rptData", isHaveData);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        
        return response;
	}
	
}
