/*
 * Serves the CMMI project tree view: for the action "mainviewcmmi" it loads the user's projects
 * for the requested view type, a map from CMMIReportDAO and the project levels through the
 * inherited dbm. It turns them into one XML string returned under "xmlStr". Any other action name
 * gets a response with no data set, and exceptions inside the action become a failed response
 * carrying the exception message.
 */
package com.galnevia.process.cmmi;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.bean.ProjectTreeXML;
import com.galnevia.process.cmmi.dao.CMMIReportDAO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CMMIProjectService extends AbstractService {

	private static ILogger log=LoggerManager.getInstance().create(CMMIProjectService.class.getName());
	@Override
	public CommandResponse service(Command command)throws CommandException {

		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();

		// get request info
		String actionName = request.getActionName();
		HashMap data = request.getData();
		String strusrid =request.getUserInfo().getUserID();
		// Parsed outside the try, so a non-numeric user ID escapes as NumberFormatException
		// instead of producing a failed response.
		int usrid = Integer.parseInt(strusrid);
			
		try{			
				//all CMMI project
				if(actionName.equals("mainviewcmmi")){
						
					ProjectDAO projectDAO= new ProjectDAO();
					
					String viewtype=(String)data.get("viewtype");				
					List projectList = new ArrayList();
					
					projectList=projectDAO.getProjectList(dbm,usrid,viewtype,"0");                    
					CMMIReportDAO  cmmiReportDAO= new CMMIReportDAO(dbm);
					HashMap rptidMap = cmmiReportDAO.getProjectMaxRptID(dbm);
					
					List projectLevelList = projectDAO.getProjectLevel(dbm);
					
					String xmlStr = "";
					ProjectTreeXML projectTreeXML = new ProjectTreeXML ();
					
					xmlStr = projectTreeXML.getXMLDataCMMI(projectLevelList,projectList,rptidMap);
					
					HashMap Map = new HashMap(); 
					Map.put("xmlStr", xmlStr);		
					
					response.setData(Map);
				
					
				} 	
				
		} catch (Exception ex) {
			// getMessage can return null, so a failed response may carry no message text.
			response.setRetMsg(ex.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
