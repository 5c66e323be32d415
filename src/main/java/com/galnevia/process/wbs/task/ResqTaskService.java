/*
 * Dispatches task-related command actions by name: each branch reads its inputs from the request
 * map, calls ResqTaskDAO and ObjectCharac against the service's dbm, and puts its results into the
 * response data map. Several read branches also work out a seedisplayFlag from a
 * project-type-specific access level, the task's creator or person in charge, and cross_msg rows
 * for the user. Any exception inside the dispatch marks the response as failed and carries the
 * exception message. An action name that matches no branch returns an empty response.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.wbs.task.bean.SearchTaskXML;
import com.galnevia.process.wbs.task.dao.ResqTaskDAO;
import com.galnevia.process.wbs.task.vo.ResqTaskDateVO;
import com.galnevia.process.wbs.task.vo.ResqTaskInfoVO;
import com.galnevia.process.wbs.task.vo.TaskForcastVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ResqTaskService  extends AbstractService{

	public CommandResponse service(Command command) throws CommandException {
		
		CommandRequest commandRequest = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		// This parse is outside the try block, so a non-numeric user ID escapes as an unchecked
		// exception instead of setting the fail flag.
		int userid = Integer.parseInt(commandRequest.getUserInfo().getUserID());		
		String actionName = commandRequest.getActionName();
		
		
		// Each branch reads its own keys from this map; a missing key usually ends in a parse or
		// cast exception that the catch below turns into a failed response.
		HashMap param = commandRequest.getData();
		
		
		
		try {
			// A new DAO is created for each call, so no DAO state carries over between requests.
			ResqTaskDAO reqdao = new ResqTaskDAO();
			if(actionName.equals("getNewResTaskInfo")){
				
				int projectID = Integer.parseInt((String)param.get("projectID"));
				
				ArrayList pjAssignment = reqdao.getPjAssignment(dbm, projectID);
				// A new task has no ID yet, so 0 is passed both for the role assignments of object
				// type 95 and for the "TK" characteristics.
				ArrayList pjandRoleAssignment = reqdao.getPjandRoleAssignment(dbm, projectID,0,95);
				HashMap map = new HashMap();
				map.put("pjres", pjAssignment);
				map.put("pjresandrole",pjandRoleAssignment);
				map.put("characList", ObjectCharac.getObjCharac("TK", 0, dbm));
				response.setData(map);
				response.setRetMsg("成功查询");				

                return response;                        
			}else if(actionName.equals("getResTaskInfo")){
				int taskid = Integer.parseInt((String)param.get("taskID"));
				int type = Integer.parseInt((String)param.get("type"));
				ResqTaskInfoVO vo = reqdao.getResTaskInfo(dbm, taskid);
				String seedisplayFlag = "-1";
				String alterFlag = "-1";
				
				
				AccessChecker accessChecker = AccessChecker.getInstance();

				accessChecker.setDBM(dbm);
				String accessLevel = "";
				// The project type picks the permission code: type 1 uses 40201, type 3 uses
				// 90201, and every other type uses 100201.
				int projecttype = dbm.executeQueryInt("select type from pj_baseinfo where projectid="+vo.getProjectID());
				if(projecttype==1){
					HashMap accessObj = new HashMap();
					accessObj.put("project", new Long(vo.getProjectID()));
					accessLevel = String.valueOf(accessChecker.getAccessLevel(userid,
							40201, accessObj));
				}else if(projecttype==3){
					HashMap accessObj = new HashMap();
					accessObj.put("project", new Long(vo.getProjectID()));
					accessLevel = String.valueOf(accessChecker.getAccessLevel(userid,
							90201, accessObj));
				}else{
					HashMap accessObj = new HashMap();
					accessObj.put("project", new Long(vo.getProjectID()));
					accessLevel = String.valueOf(accessChecker.getAccessLevel(userid,
							100201, accessObj));
				}				
				// For types 1 and 2 the flag is the access level as a string. Any other type
				// yields "2" if the user has a cross_msg row for object type 95 and this task,
				// created the task, or holds access level "2"; otherwise it stays "-1".
				if(type == 1){
					seedisplayFlag = accessLevel;
				}else if(type == 2){
					seedisplayFlag = accessLevel;
				}else{
					int isuseridincross_msg = dbm.executeQueryInt("select count(opuser) from cross_msg where objtypeid=95 and opuser="+userid+" and instanceid="+vo.getTaskID());
					if(isuseridincross_msg>0){
						seedisplayFlag = "2";
					}else if(userid == vo.getCrtuserid()){
						seedisplayFlag = "2";						
					}else{
						if(accessLevel.equals("2")){
							seedisplayFlag = "2";
						}
					}
				}
				
				
				HashMap map = new HashMap();
				map.put("vo", vo);
				// The assignments are loaded with the project ID taken from the stored task, not
				// from the request.
				ArrayList pjAssignment = reqdao.getPjAssignment(dbm, vo.getProjectID());
				ArrayList pjandRoleAssignment = reqdao.getPjandRoleAssignment(dbm, vo.getProjectID(),taskid,95);
				
				map.put("pjres", pjAssignment);
				map.put("seedisplayFlag", seedisplayFlag);
				map.put("pjresandrole",pjandRoleAssignment);
				map.put("characList", ObjectCharac.getObjCharac("TK", taskid, dbm));
				response.setData(map);
				response.setRetMsg("成功查询");

                return response;                
			}else if(actionName.equals("updateResTaskInfo")){
				ResqTaskInfoVO vo = (ResqTaskInfoVO)param.get("vo");
				
				// The task row is updated first, then the characteristics are saved under "TK"
				// with the task ID from the same value object.
				reqdao.updateResTask(dbm, vo);
				
				//处理特性信息
				ArrayList characList = (ArrayList)param.get("characList");
				ObjectCharac.addCharac("TK",vo.getTaskID(), characList, dbm);
				
				response.setData(new HashMap());
				response.setRetMsg("成功保存");

                return response;                        
			}else if(actionName.equals("updateResAssignment")){
				ResqTaskInfoVO vo = (ResqTaskInfoVO)param.get("vo");
	
				reqdao.updateResAssignment(dbm, vo);
				response.setData(new HashMap());
				response.setRetMsg("成功保存");

                return response;                        
			
			}else if(actionName.equals("updateResMessage")){
				ResqTaskInfoVO vo = (ResqTaskInfoVO)param.get("vo");
				String objecttype = (String)param.get("objecttype");
				
				// This list starts empty and is passed to the DAO, then returned as-is under
				// "smss", so whatever the DAO adds to it reaches the caller.
				ArrayList smss = new ArrayList();

				reqdao.updateResMessage(dbm, vo,Integer.parseInt(objecttype),smss);
				
				HashMap map = new HashMap();
				map.put("smss", smss);
				response.setData(map);
				response.setRetMsg("成功保存");

                return response;                        
			
			}else if(actionName.equals("updateResFlow")){
				String taskID = (String)param.get("taskID");
				String flow = (String)param.get("flow");
					
				// Only flows "2" and "4" read a value object, and they save its message under
				// object type 95 before the flow is changed; every other flow only updates the
				// flow with the current user.
				if(flow.equals("2")||flow.equals("4")){
					ResqTaskInfoVO vo = (ResqTaskInfoVO)param.get("vo");
					reqdao.updateResMessage(dbm, vo,95);
					reqdao.updateResTaskFlow(dbm, taskID, flow,String.valueOf(userid));					
				}else{
					reqdao.updateResTaskFlow(dbm, taskID, flow,String.valueOf(userid));		
				}			

				response.setData(new HashMap());
				response.setRetMsg("成功保存");

                return response;                        
			
			}else if(actionName.equals("insertResTaskInfo")){
				ResqTaskInfoVO vo = (ResqTaskInfoVO)param.get("vo");

				// The ID returned by the insert keys the new task's characteristics and is sent
				// back as a string.
				long taskID = reqdao.insertResTask(dbm, vo);

				ObjectCharac.addCharac("TK", taskID, (ArrayList)param.get("characList"), dbm);

				HashMap map = new HashMap();
				map.put("taskID", String.valueOf(taskID));
				response.setData(map);
				response.setRetMsg("成功保存");

                return response;                        
			
			}else if(actionName.equals("getrestaskList")){

				ArrayList taskList  = reqdao.getResTaskList(this.dbm);				

				HashMap map = new HashMap();

				map.put("tasklist", taskList);				
				response.setData(map);
				response.setRetMsg("成功保存");

                return response;                        
			
			}
			else if(actionName.equals("initTaskTree")){
				// The project ID is read through toString, so any value type works as long as its
				// text parses as a long; this branch sets no return message.
				long projectID = Long.parseLong(param.get("projectID").toString());
				
				
				ArrayList taskList = reqdao.getTaskLists(dbm, projectID, (String)param.get("flag"));				
				HashMap taskParentID = reqdao.getTaskParentID(dbm, projectID);				
				String pjName = dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+projectID);
				
				// The XML tree is built from the filtered task list, the task-to-parent map and
				// the project name.
				String xmlInfo = new SearchTaskXML().getXMLData(taskList, taskParentID, pjName);		
				
				HashMap map = new HashMap();
				map.put("xmlStr",xmlInfo);				
				response.setData(map);
				return response;
			}
			else if(actionName.equals("countWorkDays")){
				String projectID = param.get("projectID").toString();
				String startDate = param.get("startDate").toString();
				String endDate = param.get("endDate").toString();
				
				// Each date gets " 00:00:00" appended, so the request must send date-only strings
				// in the form DateUtil parses, and the work days are counted from the project's
				// calendar.
				java.util.Date startDate1 = DateUtil.convertStringToDate(startDate + " 00:00:00");
				java.util.Date endDate1 =  DateUtil.convertStringToDate(endDate + " 00:00:00");
				long days = new Tools().getWorkDaysFromCalendar(dbm, startDate1, endDate1, Long.parseLong(projectID));
				
				
				HashMap maps = new HashMap();
				maps.put("workdays", String.valueOf(days));
				
				response.setRetMsg("删除成功");

				response.setData(maps);
				
				return response;
			}
			else if(actionName.equals("getResTaskSummary")){
				
				String taskID = (String)param.get("taskID");
				String projectID = (String)param.get("projectID");

				// The summary takes the task ID as an int, but the forecast query takes the same
				// ID as its original string.
				ResqTaskInfoVO vo = reqdao.getResTaskSummary(dbm, Integer.parseInt(taskID),projectID);
				TaskForcastVO tfor = reqdao.getTaskForcast(dbm, taskID,projectID);

				String trackType = dbm.executeQueryString("select tracktype from pj_baseinfo where projectID="+Long.parseLong(projectID));
				
				HashMap map = new HashMap();
				map.put("vo", vo);
				map.put("tracktype",trackType);
				map.put("tfor", tfor);

				response.setData(map);
				response.setRetMsg("成功保存");

                return response;                        
			
			}else if(actionName.equals("getResTaskDate")){
				
				String taskID = (String)param.get("taskID");
				String projectID = (String)param.get("projectID");

				ResqTaskDateVO vo = reqdao.getResTaskDate(dbm, Integer.parseInt(taskID), userid);
				// Role assignments here use object type 80 rather than the 95 used by the
				// request-task branches.
				ArrayList pjandRoleAssignment = reqdao.getPjandRoleAssignment(dbm, Integer.parseInt(projectID),Integer.parseInt(taskID),80);
				String seedisplayFlag = "-1";
				String alterFlag = "-1";
				
				
				AccessChecker accessChecker = AccessChecker.getInstance();

				accessChecker.setDBM(dbm);
				String accessLevel = "";
				int projecttype = dbm.executeQueryInt("select type from pj_baseinfo where projectid="+Long.parseLong(projectID));
				if(projecttype==1){
					HashMap accessObj = new HashMap();
					accessObj.put("project", new Long(projectID));
					accessLevel = String.valueOf(accessChecker.getAccessLevel(userid,
							40201, accessObj));
				}else if(projecttype==3){
					HashMap accessObj = new HashMap();
					accessObj.put("project", new Long(projectID));
					accessLevel = String.valueOf(accessChecker.getAccessLevel(userid,
							90201, accessObj));
				}else{
					HashMap accessObj = new HashMap();
					accessObj.put("project", new Long(projectID));
					accessLevel = String.valueOf(accessChecker.getAccessLevel(userid,
							100201, accessObj));
				}				
				// Here the flag becomes "2" when the user is the task's person in charge or has
				// access level "2"; cross_msg is not consulted.
				if(userid == dbm.executeQueryInt("select inchargepersonid from tk_baseinfo where taskid="+taskID)){
					seedisplayFlag = "2";
				}else{
					if(accessLevel.equals("2")){
						seedisplayFlag = "2";
					}
				}
				int effortmode = dbm.executeQueryInt("select effortmode from pj_baseinfo where projectid="+Long.parseLong(projectID));
				// Any nonzero effort mode becomes 1, so a stored 3 is reported as "1" and only 0
				// stays 0.
				if(effortmode !=0){
					effortmode =  1;
				}
				
				
				
				HashMap map = new HashMap();
				map.put("vo", vo);
				map.put("seedisplayFlag", seedisplayFlag);
				map.put("pjresandrole",pjandRoleAssignment);
				map.put("effortmode", String.valueOf(effortmode));

				response.setData(map);
				response.setRetMsg("成功保存");

                return response;                        
			}else if(actionName.equals("updateRespTaskDate")){
				ResqTaskDateVO vo = (ResqTaskDateVO)param.get("vo");

				reqdao.updateTaskDate(dbm, vo);

				response.setData(new HashMap());
				response.setRetMsg("成功保存");

                return response;   
			}else if(actionName.equals("getResTaskMessage")){
				String taskID = (String)param.get("taskID");				
				String projectID = (String)param.get("projectID");
				String objecttype = (String)param.get("objecttype");
				
				
				// Both the task ID and the object type must parse as ints, and the object type
				// selects which message the DAO reads.
				String message = reqdao.getMessage(dbm, Integer.parseInt(taskID),Integer.parseInt(objecttype));
			
				String seedisplayFlag = "-1";
				String alterFlag = "-1";
				
				
				AccessChecker accessChecker = AccessChecker.getInstance();

				accessChecker.setDBM(dbm);
				String accessLevel = "";
				int projecttype = dbm.executeQueryInt("select type from pj_baseinfo where projectid="+Long.parseLong(projectID));
				if(projecttype==1){
					HashMap accessObj = new HashMap();
					accessObj.put("project", new Long(projectID));
					accessLevel = String.valueOf(accessChecker.getAccessLevel(userid,
							40201, accessObj));
				}else if(projecttype==3){
					HashMap accessObj = new HashMap();
					accessObj.put("project", new Long(projectID));
					accessLevel = String.valueOf(accessChecker.getAccessLevel(userid,
							90201, accessObj));
				}else{
					HashMap accessObj = new HashMap();
					accessObj.put("project", new Long(projectID));
					accessLevel = String.valueOf(accessChecker.getAccessLevel(userid,
							100201, accessObj));
				}	
				
				// For type 95 the owner is the creator in tk_req looked up by reqid, and for type
				// 80 it is the person in charge in tk_baseinfo. Each of these checks cross_msg
				// rows of its own object type.
				if(objecttype.equals("95")){
					int crtuserid = dbm.executeQueryInt("select crtuserid from tk_req where reqid="+taskID);
					int isuseridincross_msg = dbm.executeQueryInt("select count(opuser) from cross_msg where objtypeid=95 and opuser="+userid+" and instanceid="+taskID);
					if(isuseridincross_msg>0){
						seedisplayFlag = "2";
					}else if(userid == crtuserid){
						seedisplayFlag = "2";						
					}else{
						if(accessLevel.equals("2")){
							seedisplayFlag = "2";
						}
					}
				}else if(objecttype.equals("80")){
					int inchargepersonid = dbm.executeQueryInt("select inchargepersonid from tk_baseinfo where taskid="+taskID);
					int isuseridincross_msg = dbm.executeQueryInt("select count(opuser) from cross_msg where objtypeid=80 and opuser="+userid+" and instanceid="+taskID);
					if(isuseridincross_msg>0){
						seedisplayFlag = "2";
					}else if(userid == inchargepersonid){
						seedisplayFlag = "2";	
					}else{
						if(accessLevel.equals("2")){
							seedisplayFlag = "2";
						}
					}
				}else{					
					// Any other object type still checks cross_msg rows of type 95 and has no
					// owner check.
					int isuseridincross_msg = dbm.executeQueryInt("select count(opuser) from cross_msg where objtypeid=95 and opuser="+userid+" and instanceid="+taskID);
					if(isuseridincross_msg>0){
						seedisplayFlag = "2";
					}else{
						if(accessLevel.equals("2")){
							seedisplayFlag = "2";
						}
					}
				}
				
				
				
				// The role assignments use the requested object type, so they match the kind of
				// message being read.
				ArrayList pjandRoleAssignment = reqdao.getPjandRoleAssignment(dbm, Integer.parseInt(projectID),Integer.parseInt(taskID),Integer.parseInt(objecttype));
				HashMap map = new HashMap();
				map.put("message", message);				
				map.put("seedisplayFlag", seedisplayFlag);
				map.put("pjresandrole",pjandRoleAssignment);

				response.setData(map);
				response.setRetMsg("成功保存");

                return response;   
			
			}
			
			
		}catch (Exception e) {
        	e.printStackTrace();
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
            return response;
        }
		
		// Only reached when no action name matched; the response then has no data and no fail
		// flag.
		return response;
		
	}

}
