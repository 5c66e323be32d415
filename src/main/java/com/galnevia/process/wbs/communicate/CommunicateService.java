/*
 * Dispatches communication-plan requests by action name to two parallel sets of handlers, one for
 * meetings backed by CommunicateMeetDAO and one for reports backed by CommunicateReportDAO. Each
 * handler reads its inputs from the request's data map and creates a fresh DAO for the call. It
 * passes that DAO the inherited dbm together with IDs or objects, and puts any results under fixed
 * keys in a new map on the response. A failure inside the dispatch block, including an unknown
 * action, comes back as a response with the fail flag and a message set.
 */
package com.galnevia.process.wbs.communicate;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.communicate.dao.CommunicateMeetDAO;
import com.galnevia.process.wbs.communicate.dao.CommunicateReportDAO;
import com.galnevia.process.wbs.communicate.vo.MeetCommPlanVO;
import com.galnevia.process.wbs.communicate.vo.ReportCommPlanVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunicateService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(CommunicateService.class.getName());
	/**
	 * A missing key or a non-numeric ID throws inside the try, so the caller gets a failed
	 * response whose message is the exception's message.
	 */
	public CommandResponse service(Command command) throws CommandException{
		CommandRequest req = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		String action = req.getActionName();
		HashMap map = req.getData();		
		try {
			if(action.equals("getMeetCommList")){
				// IDs arrive as objects and are parsed from their string form, so "12" becomes 12.
				// A null value fails at toString() and "12a" fails in parseInt.
				int projectID = Integer.parseInt(map.get("projectID").toString());
				int commType = Integer.parseInt(map.get("commType").toString());
				CommunicateMeetDAO dao = new CommunicateMeetDAO();
				List commList = dao.getCommunicateList(dbm, projectID,commType);
				
				HashMap result = new HashMap();
				result.put("commList", commList);
				response.setData(result);
			}else if(action.equals("getMeetCommInfo")){
				// commID selects the single plan record. projectID scopes the name list and,
				// together with commID, the file list, and all three results go back in one map.
				int commID = Integer.parseInt(map.get("commID").toString());
				int projectID = Integer.parseInt(map.get("projectID").toString());
				CommunicateMeetDAO dao = new CommunicateMeetDAO();
				MeetCommPlanVO commInfo = dao.getCommunicateInfo(dbm, commID);
				
				List adminList = dao.getCommNameList(dbm, projectID); 

				ArrayList filelist = dao.getCommfile(dbm,projectID,commID); 

				HashMap result = new HashMap();
				result.put("commInfo", commInfo);
				result.put("nameList", adminList);
				result.put("filelist",filelist);
				response.setData(result);
			}else if(action.equals("addMeetCommInfo")){
				// The caller must supply a MeetCommPlanVO, an ArrayList and a String array under
				// these keys; any other type throws ClassCastException, which is caught below.
				MeetCommPlanVO commInfo = (MeetCommPlanVO)map.get("commInfo");
				ArrayList filelist = (ArrayList) map.get("fileInfoList");
				String [] fileinfoid = (String [])map.get("fileinfoid");
				CommunicateMeetDAO meetcommdao = new CommunicateMeetDAO() ;
				meetcommdao.addCommunicateInfo(dbm, commInfo,filelist,fileinfoid);
				response.setData(new HashMap());
			}else if(action.equals("deleteMeetCommInfo")){
				// Unlike the info actions, commID here is a List of IDs handed whole to the DAO.
				List commID = (List)map.get("commID");
				CommunicateMeetDAO dao = new CommunicateMeetDAO();
				dao.deleteCommunicate(dbm, commID);
				response.setData(new HashMap());
			}else if(action.equals("getReportCommList")){
				int projectID = Integer.parseInt(map.get("projectID").toString());
				int commType = Integer.parseInt(map.get("commType").toString());
				CommunicateReportDAO dao = new CommunicateReportDAO();
				List commList = dao.getCommunicateList(dbm, projectID,commType);
				
				HashMap result = new HashMap();
				result.put("commList", commList);
				response.setData(result);
			}else if(action.equals("getReportCommInfo")){
				int commID = Integer.parseInt(map.get("commID").toString());
				int projectID = Integer.parseInt(map.get("projectID").toString());
				CommunicateReportDAO dao = new CommunicateReportDAO();
				// The report DAO returns a ReportCommPlanVO, but the result keys match
				// getMeetCommInfo, so callers read both kinds of detail the same way.
				ReportCommPlanVO commInfo = dao.getCommunicateInfo(dbm, commID);
				
				
				List adminList = dao.getCommNameList(dbm, projectID); 

				ArrayList filelist = dao.getCommfile(dbm,projectID,commID); 

				HashMap result = new HashMap();
				result.put("commInfo", commInfo);
				result.put("nameList", adminList);
				result.put("filelist",filelist);
				response.setData(result);
			}else if(action.equals("addReportCommInfo")){
				ReportCommPlanVO commInfo = (ReportCommPlanVO)map.get("commInfo");
				ArrayList filelist = (ArrayList) map.get("fileInfoList");
				String [] fileinfoid = (String [])map.get("fileinfoid");
				CommunicateReportDAO reportdao = new CommunicateReportDAO() ;
				reportdao.addCommunicateInfo(dbm, commInfo,filelist,fileinfoid);
				response.setData(new HashMap());
			}else if(action.equals("deleteReportCommInfo")){
				List commID = (List)map.get("commID");
				CommunicateReportDAO dao = new CommunicateReportDAO();
				dao.deleteCommunicate(dbm, commID);
				response.setData(new HashMap());
			}else{
				log.error("无效的动作名称["+action+"]");
				response.setRetMsg("无效的动作名称["+action+"]");
				response.setFailFlag(true);
			}
		}catch(SQLException e){
			log.error("CommunicateService [message]"+e.getMessage()+" [String]"+ e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}catch(Exception e){
			log.error("CommunicateService [message]"+e.getMessage()+" [String]"+ e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
