/*
 * Dispatches timesheet requests by action name to TimeSheetDataDAO and, for getTimeSheetTypeID, to
 * OperationOptionDAO. Arguments come from the request's data map, and each result goes back in a
 * new map on the response. Most actions put a string under "returnJson", while getTimeSheetType
 * and getTimeSheetTypeID use their own keys. The acting user's numeric ID comes from the request's
 * user info and is passed to every DAO call that takes a user. An empty or unknown action name, or
 * an Exception thrown inside the try block, yields a response with the fail flag and a message
 * instead of data.
 */
package com.galnevia.process.timesheet;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.operationoption.dao.OperationOptionDAO;
import com.galnevia.process.timesheet.dao.TimeSheetDataDAO;
import com.galnevia.process.timesheet.vo.SearchVO;

import java.util.HashMap;

import org.apache.commons.collections.MapUtils;

public class TimeSheetDataService extends AbstractService{

	private static ILogger log = LoggerManager.getInstance().create(TimeSheetDataService.class.getName());
	
	public TimeSheetDataService(){}

	@Override
	public CommandResponse service(Command command) throws CommandException {
		// The cast assumes every command reaching this service is a CommandRequest; it sits before
		// the try block, so a ClassCastException propagates to the caller instead of becoming a
		// failed response.
		CommandRequest rqs = (CommandRequest) command;
		CommandResponse retRs = new CommandResponse();
		String actionName = rqs.getActionName();
		
		// Testing null first keeps equals from being called on a null name, and both cases return
		// a failure before any DAO or parameter work.
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			retRs.setRetMsg("此命令不存在");
			retRs.setFailFlag(true);
			return retRs;
		} 
		
		// The local variable shares the class's simple name, and Java resolves
		// TimeSheetDataDAO.x(...) below to this instance rather than to the type.
		TimeSheetDataDAO TimeSheetDataDAO = new TimeSheetDataDAO();
		// Parsed outside the try block, so a non-numeric user ID throws NumberFormatException out
		// of service rather than setting the fail flag.
		int userID = Integer.parseInt(rqs.getUserInfo().getUserID());
		// Required keys are read with toString(), so a missing one throws NullPointerException,
		// which the catch below turns into a failed response.
		HashMap params = rqs.getData();
		
		try {

			if (actionName.equals("getTimeSheetData")) {
				
				HashMap map = new HashMap();
				String returnVal = "" ;
				
				String searchStartDate = params.get("startDate").toString();
				String searchEndDate = params.get("endDate").toString();
				
				returnVal = TimeSheetDataDAO.getTimeSheetData(this.dbm,searchStartDate, searchEndDate, userID);
				
				map.put("returnJson", returnVal);
				retRs.setData(map);
				
				return retRs;
				
			}else if (actionName.equals("saveTimeSheetData")) {
				
				HashMap map = new HashMap();
				String returnVal = "" ;
				
				String startDate = params.get("startDate").toString();
				String endDate = params.get("endDate").toString();
				// Optional keys become an empty string when absent, but the cast means a present
				// non-String value throws ClassCastException.
				String searchContent = params.get("para") == null?"":(String) params.get("para");
				String type = params.get("type").toString();
				
				returnVal = TimeSheetDataDAO.saveTimeSheetData(this.dbm,startDate, endDate, userID, searchContent, type);
				
				map.put("returnJson", returnVal);
				retRs.setData(map);
				
				return retRs;
				
			}else if (actionName.equals("removeTimeSheetData")) {
				
				HashMap map = new HashMap();
				String returnVal = "" ;
				
				String timeSheetID = params.get("timesheetID").toString();
				
				returnVal = TimeSheetDataDAO.removeTimeSheetData(this.dbm,timeSheetID);
				
				map.put("returnJson", returnVal);
				retRs.setData(map);
				
				return retRs;
				
			}else if (actionName.equals("delTimeSheetData")) {
				
				HashMap map = new HashMap();
				String returnVal = "" ;
				
				String startDate = params.get("startDate").toString();
				String endDate = params.get("endDate").toString();
				String timeSheetDataID = params.get("timeSheetID")==null?"":(String) params.get("timeSheetID");
				String projectId = params.get("projectID").toString();
				String taskId = params.get("taskID").toString();
				String timeSheetDataType = params.get("timeSheetType").toString();
				String isSpr = params.get("isSpr")==null?"":(String) params.get("isSpr");
				
				// timeSheetID and isSpr are optional and arrive as empty strings when absent,
				// while the other six request arguments are required.
				returnVal = TimeSheetDataDAO.delTimeSheetData(this.dbm,startDate, endDate, timeSheetDataID, projectId, taskId, timeSheetDataType, userID,isSpr);
				
				map.put("returnJson", returnVal);
				retRs.setData(map);
				
				return retRs;
				
				
			}else if (actionName.equals("addTimeSheetData")) {
				
				HashMap map = new HashMap();
				String returnVal = "" ;
				
				String startDate = params.get("startDate").toString();
				String endDate = params.get("endDate").toString();
				String projectID = params.get("projectID").toString();
				String taskName = params.get("taskName").toString();
				String taskID = params.get("taskID")==null?"":(String) params.get("taskID");
				String workItemID = params.get("workItemID")==null?"":(String) params.get("workItemID");
				
				returnVal = TimeSheetDataDAO.addTimeSheetData(this.dbm,startDate, endDate,projectID, taskName,taskID, workItemID, userID);
				
				map.put("returnJson", returnVal);
				retRs.setData(map);
				
				return retRs;

			}else if (actionName.equals("getAddTimeSheetData")) {
				
				HashMap map = new HashMap();
				String returnVal = "" ;
				
				String searchStartDate = params.get("startDate").toString();
				String searchEndDate = params.get("endDate").toString();
				String startDate = params.get("startDateNow").toString();
				String endDate = params.get("endDateNow").toString();
				String projectID = params.get("projectID").toString();
				String taskName = params.get("quickSearch")==null?"":(String) params.get("quickSearch");
				String taskType =  params.get("filter")==null?"":(String) params.get("filter");
				String type =  params.get("type").toString();
				
				
				// Types 1 and 2 both go to getTaskList and types 3 and 4 to getWorkItemList, with
				// type passed on to each call; any other type leaves returnVal at its initial
				// empty value.
				if("1".equals(type)){//根据项目得到任务信息
					returnVal = TimeSheetDataDAO.getTaskList(this.dbm,searchStartDate, searchEndDate, startDate, endDate, projectID, taskName, taskType, userID,type);
				}else if("2".equals(type)){
					returnVal = TimeSheetDataDAO.getTaskList(this.dbm,searchStartDate, searchEndDate, startDate, endDate, projectID, taskName, taskType, userID,type);
				}else if("3".equals(type)){
					returnVal = TimeSheetDataDAO.getWorkItemList(this.dbm,searchStartDate, searchEndDate, startDate, endDate, projectID, taskName, taskType, userID,type);
				}else if("4".equals(type)){//根据项目工作项得到工作工信息
					returnVal = TimeSheetDataDAO.getWorkItemList(this.dbm,searchStartDate, searchEndDate, startDate, endDate, projectID, taskName, taskType, userID,type);
				}
				
				map.put("returnJson", returnVal);
				retRs.setData(map);
				
				return retRs;

			}else if (actionName.equals("getApproveTimeSheetData")) {
				
				HashMap map=new HashMap();
				String returnVal = "" ;
				String startDate = params.get("startDate").toString();
				String endDate = params.get("endDate").toString();
				String state = params.get("timeSheetFlag").toString();
				String projectID = params.get("projectID").toString();
				// searchVO is cast without a null check, so an absent key passes null to the DAO.
				SearchVO searchVO=(SearchVO) params.get("searchVO");
				
				// The flag reaches the DAO twice, raw as state and as an int: opApproval gives 1,
				// any other value gives 0.
				boolean isOp = "opApproval".equals(state);
				returnVal = TimeSheetDataDAO.getApproveTimeSheetForPjMgr(this.dbm,userID, startDate, endDate, state, projectID,isOp?1:0,searchVO);
					
				map.put("returnJson", returnVal);
				retRs.setData(map);
				
				return retRs;
				
			}else if (actionName.equals("getApproveTimeSheetForDptMgr")) {//得到部门经理的审批列表
				
				HashMap map = new HashMap();
				String returnVal = "" ;
				String startDate = params.get("startDate").toString();
				String endDate = params.get("endDate").toString();
				SearchVO searchVO = (SearchVO) params.get("searchVO");
				returnVal = TimeSheetDataDAO.getApproveTimeSheetForDptMgr(this.dbm,userID, startDate, endDate, searchVO);
				
				map.put("returnJson", returnVal);
				retRs.setData(map);
				
				return retRs;
				
			}else if (actionName.equals("approveTimeSheet")) {//审批日程
				
				HashMap map = new HashMap();
				String returnVal = "" ;
				
				String startDate = params.get("startDate").toString();
				String endDate = params.get("endDate").toString();
				String arrayAppr = params.get("para")==null?"":(String) params.get("para");
				String type = params.get("type").toString();
				// MapUtils.getInteger returns null when role is missing or not convertible, and
				// unboxing that null into int throws NullPointerException, which is caught below.
				int role = MapUtils.getInteger(params, "role");
				returnVal = TimeSheetDataDAO.approveTimeSheet(this.dbm,userID, startDate, endDate, arrayAppr, type,role);
				
				map.put("returnJson", returnVal);
				retRs.setData(map);
				
				return retRs;
				
			}else if (actionName.equals("getApproveAccess")) {
				
				HashMap map = new HashMap();
				String returnVal = "" ;
				
				String projectId = params.get("projectID").toString();
				returnVal = TimeSheetDataDAO.getApproveAccess(this.dbm, projectId, userID);
				
				map.put("returnJson", returnVal);
				retRs.setData(map);
				
				return retRs;
				
			}else if (actionName.equals("getTimeSheetType")) {
				
				HashMap map = new HashMap();
				
				// Unlike the other actions, the DAO result is stored as it is under
				// timeSheetTypeVO, not as a returnJson string.
				map.put("timeSheetTypeVO", TimeSheetDataDAO.getTimeSheetType(this.dbm, true));
				retRs.setData(map);
				
				return retRs;
				
			}else if (actionName.equals("getTimeSheetTypeID")) {//得到时间表类型

				HashMap map=new HashMap();
				// The int from OperationOptionDAO is autoboxed into the map under returnVal.
				int returnVal= new OperationOptionDAO().modechoose(dbm);
				map.put("returnVal", returnVal);
				retRs.setData(map);
				return retRs;
				
			}			
			
			// Reached only when no branch matched, since every branch returns; the method then
			// falls through to the final return.
			retRs.setRetMsg("此命令不存在");
			retRs.setFailFlag(true);
				
		}catch (Exception e) {
			// The stack trace goes to standard error, and the exception message, which may be
			// null, becomes the response message.
			e.printStackTrace();
			
			retRs.setRetMsg(e.getMessage());
			retRs.setFailFlag(true);
		}
			
		return retRs;		

	}
	
}
