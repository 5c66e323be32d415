/*
 * Routes department and group lookup requests by action name to SearchDepartmentDAO and
 * SearchUserDAO, using the inherited dbm and, for several actions, the requesting user's ID. Each
 * branch reads its inputs from the request's data map and calls one or two DAO methods. It then
 * puts the results into a fresh response map under fixed keys such as deptList, treeList or
 * pageTotal. Paged searches read the page total from the same DAO instance right after the search
 * call. An unknown action name, or any exception thrown while reading inputs or querying, is
 * logged and becomes a failed response carrying a message instead of propagating.
 */
package com.galnevia.process.share;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.dao.SearchDepartmentDAO;
import com.galnevia.process.share.dao.SearchUserDAO;
import com.galnevia.process.share.vo.SearchDeptVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SearchDepartmentService extends AbstractService{
	private static ILogger log = LoggerManager.getInstance().create(SearchDepartmentService.class.getName());
	/**
	 * Each matched branch returns from inside the try, so only the unknown-action and exception
	 * paths reach the final return, and both of those have the fail flag set.
	 */
	public CommandResponse service(Command command)throws CommandException{
		CommandRequest commandrequest = (CommandRequest) command;
		//创建一个命令响应 
		CommandResponse commandresponse = new CommandResponse();
		String actionName = commandrequest.getActionName();
		HashMap reqdata = commandrequest.getData();
		try{

			if (actionName.equals("searchDepartmentByUser")) {
				// A missing pageNo or pageSize key throws NullPointerException from toString, and
				// a non-numeric value throws NumberFormatException; both land in the catch and
				// become a failed response.
				int pageNo = Integer.parseInt(reqdata.get("pageNo").toString());
				int pageSize = Integer.parseInt(reqdata.get("pageSize").toString());
				SearchDeptVO departmentInfo = (SearchDeptVO)reqdata.get("deptInfo");
				SearchDepartmentDAO dao = new SearchDepartmentDAO();
				// The user ID from the command's user info is parsed to int here, so a non-numeric
				// ID fails the whole request; the searchWorkDepartmentByUser branch does the same.
				List departmentList = dao.searchDeptByUser(dbm, departmentInfo,pageNo,pageSize,Integer.parseInt(commandrequest.getUserInfo().getUserID()));
				// pageTotal is read from this DAO instance after the search has run, so this call
				// has to stay after searchDeptByUser.
				int pageTotal = dao.getPageTotal();
				HashMap regdata = new HashMap();
				regdata.put("deptList", departmentList);
				regdata.put("pageTotal", new Integer(pageTotal));
				commandresponse.setData(regdata);
				return commandresponse; 
			}
			else if (actionName.equals("searchWorkDepartmentByUser")) {
				int pageNo = Integer.parseInt(reqdata.get("pageNo").toString());
				int pageSize = Integer.parseInt(reqdata.get("pageSize").toString());
				SearchDeptVO departmentInfo = (SearchDeptVO)reqdata.get("deptInfo");
				SearchDepartmentDAO dao = new SearchDepartmentDAO();
				List departmentList = dao.searchWorkDeptByUser(dbm, departmentInfo,pageNo,pageSize,Integer.parseInt(commandrequest.getUserInfo().getUserID()));
				int pageTotal = dao.getPageTotal();
				HashMap regdata = new HashMap();
				regdata.put("deptList", departmentList);
				regdata.put("pageTotal", new Integer(pageTotal));
				commandresponse.setData(regdata);
				return commandresponse; 
			}
			else if (actionName.equals("searchDepartment")) {
				int pageNo = Integer.parseInt(reqdata.get("pageNo").toString());
				int pageSize = Integer.parseInt(reqdata.get("pageSize").toString());
				// Unlike the by-user actions, this one takes purview and userID as strings from
				// the request data rather than from the command's user info.
				String purview = reqdata.get("purview").toString();
				String userID = reqdata.get("userID").toString();
				SearchDeptVO departmentInfo = (SearchDeptVO)reqdata.get("deptInfo");
				SearchDepartmentDAO dao = new SearchDepartmentDAO();
				List departmentList = dao.searchDept(dbm, departmentInfo,pageNo,pageSize,purview,userID);
				int pageTotal = dao.getPageTotal();
				HashMap regdata = new HashMap();
				regdata.put("deptList", departmentList);
				regdata.put("pageTotal", new Integer(pageTotal));
				commandresponse.setData(regdata);
				return commandresponse; 
			}
			else if (actionName.equals("initDeptList")) {
				SearchDepartmentDAO dao = new SearchDepartmentDAO();
				ArrayList dataList = (ArrayList)reqdata.get("dataList");
				ArrayList deptList = new ArrayList();
				HashMap rspdata = new HashMap();
				// An empty dataList skips the DAO and returns an empty list, while a null dataList
				// throws and becomes a failed response.
				if(dataList.size()>0) deptList = dao.getDeptInfoList(dbm, dataList);
				rspdata.put("deptList", deptList);
				commandresponse.setData(rspdata); 
				return commandresponse; 
			}
			else if (actionName.equals("searchDept")) {
				SearchDepartmentDAO dao = new SearchDepartmentDAO();
				String deptName = reqdata.get("deptName").toString();
				Hashtable searchCondition = (Hashtable)reqdata.get("searchCondition");
				HashMap rspdata = new HashMap();
				// searchCondition is cast to Hashtable, so passing any other map type raises
				// ClassCastException and yields a failed response.
				rspdata.put("deptList", dao.getDeptInfoList(dbm, deptName, searchCondition));
				commandresponse.setData(rspdata); 
				return commandresponse; 
			}
			else if (actionName.equals("searchDeptList")) {
				SearchDepartmentDAO dao = new SearchDepartmentDAO();
				ArrayList dataList = (ArrayList)reqdata.get("dataList");
				ArrayList deptList = new ArrayList();
				HashMap rspdata = new HashMap();
				rspdata.put("deptList", dao.getDeptList(dbm, dataList));
				commandresponse.setData(rspdata); 
				return commandresponse; 
			}
			else if (actionName.equals("getSearchDeptTree")) {
				String nodeID = reqdata.get("nodeID").toString();
			    String nodeType= reqdata.get("nodeType").toString();
		         SearchDepartmentDAO dao = new SearchDepartmentDAO();
		         ArrayList treeList = new ArrayList();
		         ArrayList deptList = new ArrayList();
		         // An empty nodeID, or a nodeType other than "1" or "4", leaves both lists empty,
		         // so the client still receives both keys.
		         if(!nodeID.equals("")){
			         if(nodeType.equals("1")){
		        	   treeList = dao.getDepartmentTree(dbm, nodeID,commandrequest.getUserInfo().getUserID());
			         }else if(nodeType.equals("4")){
			    	     // At the root (nodeID "0") of a type "4" node, the response carries the
			    	     // user's group tree for group type "1" as well as the departments fetched
			    	     // for node "0" just below.
			    	     if(nodeID.equals("0")){
			    	    	SearchUserDAO dao1 = new SearchUserDAO();
			    	    	treeList = dao1.getGroupTree(dbm, commandrequest.getUserInfo().getUserID(), "1");
			    	     }
			        	   deptList = dao.getGroupDept(dbm, nodeID, commandrequest.getUserInfo().getUserID());
			         }
		         }                     
		         HashMap rspdata = new HashMap();
			     rspdata.put("treeList", treeList);
				 rspdata.put("deptList", deptList);
				 commandresponse.setData(rspdata);
				 return commandresponse;
				 
			}
			else if (actionName.equals("getGroupList")) {
				SearchUserDAO dao = new SearchUserDAO();
				String groupType = reqdata.get("groupType").toString();
				ArrayList groupList = new ArrayList();
				groupList = dao.getGroupTree(dbm, commandrequest.getUserInfo().getUserID(), groupType);
				HashMap rspdata = new HashMap();
				rspdata.put("groupList", groupList);
				commandresponse.setData(rspdata);
				return commandresponse;
			}
			else if (actionName.equals("addGroupUser")) {
				SearchUserDAO dao = new SearchUserDAO();
				String groupID = reqdata.get("groupID").toString();
				String groupName = reqdata.get("groupName").toString();
				String groupType = reqdata.get("groupType").toString();
				ArrayList relateList = (ArrayList)reqdata.get("relateList");
				// groupID "0" creates a new group with the given name and type for the current
				// user. Any other ID passes relateList to updateGroupUser for that group, and
				// groupName and groupType are then unused.
				if(groupID.equals("0")) dao.addGroupUser(dbm, groupName, relateList,commandrequest.getUserInfo().getUserID(),groupType);
				else dao.updateGroupUser(dbm, groupID, relateList);
				commandresponse.setData(new HashMap());
				return commandresponse;
			}
			
			else if (actionName.equals("initSearchCondition")) {
				
				// Returns an empty data map without consulting any DAO.
				commandresponse.setData(new HashMap()); 
				return commandresponse; 
			}
			else{
				// Unknown action names reach here: the message and fail flag are set, and control
				// falls through to the final return.
				log.error("无效的动作名称["+actionName+"]");
		        commandresponse.setRetMsg("无效的动作名称["+actionName+"]");
		        commandresponse.setFailFlag(true);
			}
		}catch(Exception e){
			 log.error("SearchUserService [message]" + e.getMessage()
						+ " [String]"+e.toString());
			 // The exception's message, which may be null, becomes the response's return message.
			 commandresponse.setRetMsg(e.getMessage());
			 commandresponse.setFailFlag(true);
		}
		return commandresponse;
		
	}
}
