/*
 * Dispatches project lookup requests by action name to SearchProjectDAO, with SearchUserDAO
 * supplying department and group trees. Paged searches return projectList plus a pageTotal read
 * from the same DAO after the search. List actions return projectList alone, and tree actions
 * return both treeList and projectList. Most branches pass the caller's user ID from the command's
 * user info, as a string or parsed to int depending on the DAO method. An unknown action or any
 * exception is logged and returned as a failed response, and every matched branch returns early
 * from inside the try.
 */
package com.galnevia.process.share;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.dao.SearchProjectDAO;
import com.galnevia.process.share.dao.SearchUserDAO;
import com.galnevia.process.share.vo.SearchProjectVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SearchProjectService extends AbstractService{
	private static ILogger log = LoggerManager.getInstance().create(SearchProjectService.class.getName());
	public CommandResponse service(Command command)throws CommandException{
		CommandRequest commandrequest = (CommandRequest) command;
		//创建一个命令响应 
		CommandResponse commandresponse = new CommandResponse();
		String actionName = commandrequest.getActionName();
		HashMap reqdata = commandrequest.getData();
		try{
			if (actionName.equals("searchProject")) {
				int pageNo = Integer.parseInt(reqdata.get("pageNo").toString());
				int pageSize = Integer.parseInt(reqdata.get("pageSize").toString());
				int typeID = Integer.parseInt(reqdata.get("typeID").toString());
				// typeID and isopItem must both be numeric strings. The where value is cast
				// directly, so a missing key passes null to the DAO.
				int isopItem = Integer.parseInt(reqdata.get("isopItem").toString());
				String where = (String)reqdata.get("where");
				SearchProjectVO projectInfo = (SearchProjectVO)reqdata.get("projectInfo");
				SearchProjectDAO dao = new SearchProjectDAO();
				List projectList = dao.searchProject(dbm, projectInfo,typeID,pageNo,pageSize,isopItem,commandrequest.getUserInfo().getUserID(),where);
				int pageTotal = dao.getPageTotal();
				HashMap regdata = new HashMap();
				regdata.put("projectList", projectList);
				regdata.put("pageTotal", new Integer(pageTotal));
				commandresponse.setData(regdata);
				return commandresponse; 
			}
			else if (actionName.equals("searchProjectByUser")) {
				int pageNo = Integer.parseInt(reqdata.get("pageNo").toString());
				int pageSize = Integer.parseInt(reqdata.get("pageSize").toString());
				int typeID = Integer.parseInt(reqdata.get("typeID").toString());
				SearchProjectVO projectInfo = (SearchProjectVO)reqdata.get("projectInfo");
				SearchProjectDAO dao = new SearchProjectDAO();
				// The user ID is parsed to int for this DAO method, so a non-numeric ID ends in a
				// failed response.
				List projectList = dao.searchProjectByUser(dbm, projectInfo,typeID,pageNo,pageSize,Integer.parseInt(commandrequest.getUserInfo().getUserID()));
				int pageTotal = dao.getPageTotal();
				HashMap regdata = new HashMap();
				regdata.put("projectList", projectList);
				regdata.put("pageTotal", new Integer(pageTotal));
				commandresponse.setData(regdata);
				return commandresponse; 
			}
			else if (actionName.equals("searchRequestProject")) {
				int pageNo = Integer.parseInt(reqdata.get("pageNo").toString());
				int pageSize = Integer.parseInt(reqdata.get("pageSize").toString());
				int typeID = Integer.parseInt(reqdata.get("typeID").toString());
				// from is read before the typeID check, so it must be present even for the typeIDs
				// that never use it.
				String from = reqdata.get("from").toString();
				SearchProjectVO projectInfo = (SearchProjectVO)reqdata.get("projectInfo");
				SearchProjectDAO dao = new SearchProjectDAO();
				List projectList = new ArrayList();
				// typeID 1, 2, 90, 91 and 95 use searchRequestProject with the user ID as a
				// string. Any other typeID, for example 3, goes to searchRequestProjectByUser with
				// the ID parsed to int.
				if(typeID==1||typeID==2||typeID==95||typeID==90||typeID==91){
					projectList = dao.searchRequestProject(dbm, projectInfo,typeID,pageNo,pageSize,commandrequest.getUserInfo().getUserID());
				}
				else
				{
					// An empty from selects the overload without it; a non-empty value such as "x"
					// is passed through to the longer overload.
					if(from.equals("")) projectList = dao.searchRequestProjectByUser(dbm, projectInfo,typeID,pageNo,pageSize,Integer.parseInt(commandrequest.getUserInfo().getUserID()));
					else projectList = dao.searchRequestProjectByUser(dbm, projectInfo,typeID,pageNo,pageSize,Integer.parseInt(commandrequest.getUserInfo().getUserID()),from);
				}
				// The page total comes from whichever search method just ran on this DAO instance.
				int pageTotal = dao.getPageTotal();
				HashMap regdata = new HashMap();
				regdata.put("projectList", projectList);
				regdata.put("pageTotal", new Integer(pageTotal));
				commandresponse.setData(regdata);
				return commandresponse; 
			}
			else if (actionName.equals("initProjectList")) {
				SearchProjectDAO dao = new SearchProjectDAO();
				ArrayList dataList = (ArrayList)reqdata.get("dataList");
				ArrayList projectList = new ArrayList(0);
				// An empty dataList returns an empty list without querying, while a null dataList
				// throws and becomes a failed response.
				if(dataList.size()>0) projectList = dao.getProjectInfoList(dbm, dataList);
				HashMap rspdata = new HashMap();
				rspdata.put("projectList", projectList);
				commandresponse.setData(rspdata); 
				return commandresponse; 
			}
			else if (actionName.equals("searchProject1")) {
				SearchProjectDAO dao = new SearchProjectDAO();
				String projectName = reqdata.get("projectName").toString();
				String type = reqdata.get("type").toString();
				String from = reqdata.get("from").toString();
				Hashtable searchCondition = (Hashtable)reqdata.get("searchCondition");
				HashMap rspdata = new HashMap();
				// The name, type, from and user ID are passed unchanged; searchCondition must be a
				// Hashtable or the cast fails.
				rspdata.put("projectList", dao.getProjectInfoList(dbm, projectName, searchCondition,type,commandrequest.getUserInfo().getUserID(),from));
				commandresponse.setData(rspdata); 
				return commandresponse; 
			}
			else if (actionName.equals("searchProjectList")) {
				SearchProjectDAO dao = new SearchProjectDAO();
				ArrayList dataList = (ArrayList)reqdata.get("dataList");
				String type = reqdata.get("type").toString();
				ArrayList projectList = new ArrayList();
				HashMap rspdata = new HashMap();
				// The result of getProjectList for dataList and type, scoped by the user ID, is
				// what the client receives.
				rspdata.put("projectList", dao.getProjectList(dbm, dataList,type,commandrequest.getUserInfo().getUserID()));
				commandresponse.setData(rspdata); 
				return commandresponse; 
			}
			else if (actionName.equals("getSearchProjectTree")) {
				String type = reqdata.get("type").toString();
				String from = reqdata.get("from").toString();
				String nodeID = reqdata.get("nodeID").toString();
			    String nodeType= reqdata.get("nodeType").toString();
		         SearchProjectDAO dao = new SearchProjectDAO();
		         ArrayList treeList = new ArrayList();
		         ArrayList projectList = new ArrayList();
		         // An empty nodeID, or a nodeType outside 1, 21, 22, 31, 32, 4 and 5, leaves both
		         // lists empty.
		         if(!nodeID.equals("")){
			         if(nodeType.equals("1")){
		        	   treeList = dao.getProjectTree(dbm, nodeID, type,commandrequest.getUserInfo().getUserID(),from);
			         }else if(nodeType.equals("21")){
			        	 // Types "21" and "22" differ only in the flag passed to
			        	 // getProjectTypeList at the root; below the root, both call
			        	 // getProjectByType with nodeID.
			        	 if(nodeID.equals("0")){
			        		 treeList = dao.getProjectTypeList(dbm, "0");
			        	 }else{
			        		 projectList = dao.getProjectByType(dbm, nodeID, type,commandrequest.getUserInfo().getUserID(),from);
			        	 }
			         }else if(nodeType.equals("22")){
			        	 if(nodeID.equals("0")){
			        		 treeList = dao.getProjectTypeList(dbm, "1");
			        	 }else{
			        		 projectList = dao.getProjectByType(dbm, nodeID, type,commandrequest.getUserInfo().getUserID(),from);
			        	 }
			         }else if(nodeType.equals("31")){
			        	 // Types "31" and "32" mirror "21" and "22", using getProjectStateList at
			        	 // the root and getProjectByState below it.
			        	 if(nodeID.equals("0")){
			        		 treeList = dao.getProjectStateList(dbm, "0");
			        	 }else{
			        		 projectList = dao.getProjectByState(dbm, nodeID, type,commandrequest.getUserInfo().getUserID(),from);
			        	 }
			         }else if(nodeType.equals("32")){
			        	 if(nodeID.equals("0")){
			        		 treeList = dao.getProjectStateList(dbm, "1");
			        	 }else{
			        		 projectList = dao.getProjectByState(dbm, nodeID, type,commandrequest.getUserInfo().getUserID(),from);
			        	 }
			         }else if(nodeType.equals("4")){
			        	 // Type "4" returns both the department subtree under nodeID and that
			        	 // node's projects, and does so at the root as well.
			        	 SearchUserDAO dao1 = new SearchUserDAO();
			        	 treeList = dao1.getDepartmentTree(dbm, nodeID,commandrequest.getUserInfo().getUserID());
			        	 projectList = dao.getDeptProject(dbm, nodeID, type,commandrequest.getUserInfo().getUserID(),from);
			         }else if(nodeType.equals("5")){
			        	 // Type "5" returns the user's group tree for group type "2" at the root,
			        	 // and the projects of group nodeID otherwise.
			        	 if(nodeID.equals("0")){
			        		 SearchUserDAO dao1 = new SearchUserDAO();
			        	   treeList = dao1.getGroupTree(dbm, commandrequest.getUserInfo().getUserID(),"2");
			        	 }
			        	 else{
			        		 projectList = dao.getGroupProject(dbm, nodeID, type,commandrequest.getUserInfo().getUserID(),from);
			        	 }
			        
			         }
		         }                     
		         HashMap rspdata = new HashMap();
			     rspdata.put("treeList", treeList);
				 rspdata.put("projectList", projectList);
				 commandresponse.setData(rspdata);
				 return commandresponse;
				 
			}
			else if (actionName.equals("initSearchCondition")) {
				
				// Returns an empty data map without querying.
				commandresponse.setData(new HashMap()); 
				return commandresponse; 
			}
			else{
				// Unknown action: the message and fail flag are set, then control falls through to
				// the final return.
				log.error("无效的动作名称["+actionName+"]");
		        commandresponse.setRetMsg("无效的动作名称["+actionName+"]");
		        commandresponse.setFailFlag(true);
			}
		}catch(Exception e){
			 log.error("SearchProjectService [message]" + e.getMessage()
						+ " [String]"+e.toString());
			 commandresponse.setRetMsg(e.getMessage());
			 commandresponse.setFailFlag(true);
		}
		return commandresponse;
		
	}
}
