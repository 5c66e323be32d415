/*
 * Handles one action, initProjectTypes, which loads the project type list through
 * IndicatorsConfigDAO with the "pj" key and returns it as projecttypes. Unknown actions return an
 * empty response. An exception is stored as errorMsg, and its message sets the error code and
 * retMsg.
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.indicator.dao.IndicatorsConfigDAO;

import java.util.HashMap;
import java.util.List;

public class InitSifterService  extends AbstractService{
	 private static ILogger log = LoggerManager.getInstance()
	 .create(MainPageService.class.getName());
	 public CommandResponse service(Command cmd)throws CommandException{
		 CommandRequest req = (CommandRequest) cmd;
		 CommandResponse rsp = new  CommandResponse();
		 req.getUserInfo();
		 String actionName = req.getActionName();
		 HashMap HashMap = req.getData();
		 HashMap result=new HashMap();
		 
		 for(int i=1;i<2;i++){
			    try {
					if (actionName.equals("initProjectTypes")) {
						this.initProjectTypes(HashMap, rsp);
						break;
					}
					
				} catch (Exception ex) {
					result.put("errorMsg", ex);
					rsp.setData(result);
					rsp.setIsException(true);
					rsp.setErrorCode(ex.getMessage());
					rsp.setRetMsg(ex.getMessage());
					return rsp;
				}
				}
		
		 return rsp;
	 }
	
	 /**
	  * The request fields are not read. The list is returned exactly as getTypeList gives it.
	  */
	 private void initProjectTypes(HashMap HashMap, 
			 CommandResponse rsp){
		 IndicatorsConfigDAO dao=new IndicatorsConfigDAO();
		 List pjTypes=dao.getTypeList(dbm, "pj");
		 HashMap returnMap=new HashMap();
		 returnMap.put("projecttypes", pjTypes);
		 rsp.setData(returnMap);
	 }
}
