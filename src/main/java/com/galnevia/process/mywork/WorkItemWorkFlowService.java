/*
 * Serves work-item workflow data. service accepts only action names that start with
 * "getWorkFlowData" and requires a display flag of at least 1. It then has the DAO fetch data
 * using the shared dbm and the request data, and returns that map with the caller's flag added as
 * "displayFlag". Other action names get an empty response. Errors are logged, and anything other
 * than a CommandException is wrapped in a generic one.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.WorkItemWorkFlowDAO;

import java.util.HashMap;

public class WorkItemWorkFlowService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(WorkItemWorkFlowService.class.getName());
	
	public WorkItemWorkFlowService(){
	}
	
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		// The result is discarded, but a non-numeric user ID throws NumberFormatException here,
		// outside the try, so it is not wrapped.
		Integer.parseInt(request.getUserInfo().getUserID());
		try{
			int nAccessCheck = 0;
			// This is a prefix match, so "getWorkFlowDataList" would also pass.
			if(!actionName.startsWith("getWorkFlowData")){
				return response;
			}
			// A display flag below 1 throws. That exception is logged and passed on to the
			// caller.
			nAccessCheck = accessCheck(1);
			WorkItemWorkFlowDAO workItemWorkFlowDao = new WorkItemWorkFlowDAO();
			HashMap wobj = workItemWorkFlowDao.getWorkItemWorkFlowData(dbm, request.getData());
			// This stores the caller's actual level, for example 3, not the required 1.
			wobj.put("displayFlag",nAccessCheck);
			response.setData(wobj);
		}catch(Exception ex){
			log.error("简单对象流程处理错误!",ex);
			if(ex instanceof CommandException){
				throw (CommandException) ex;
			}
			throw new CommandException("简单对象流程处理错误!");
		}
		return response;
	}
	
	/**
	 * 权限校验
	 * @param need 对象需要的权限
	 * @return int 权限的级别
	 * @throws CommandException
	 */
	private int accessCheck(int need) throws CommandException {
		// The actual level is returned, so a flag equal to need passes and callers can use the
		// real value.
		int have = getDisplayFlag();
		if( have < need ){
			throw new CommandException("没有足够的权限！");
		}
		return have;
	}
}
