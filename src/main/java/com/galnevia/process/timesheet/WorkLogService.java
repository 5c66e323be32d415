/*
 * Handles work-log requests by action name through one WorkLogDAO built on the service's dbm. The
 * actions list a project's logs with their messages, save a batch of seven log entries, add a
 * reply to a message, and delete messages or replies. Arguments come from the request's data map,
 * and the acting user's numeric ID is set on saved entries and replies and passed when deleting a
 * message. Successful actions return a map, which is empty for writes; an empty or unknown action,
 * or an Exception inside the try block, sets the fail flag and a message.
 */
package com.galnevia.process.timesheet;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.timesheet.dao.WorkLogDAO;
import com.galnevia.process.timesheet.vo.WorkLogReplyMsgVO;
import com.galnevia.process.timesheet.vo.WorkLogVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkLogService extends AbstractService{
	
	private static ILogger log = LoggerManager.getInstance().create(WorkLogService.class.getName());

	@Override
	public CommandResponse service(Command command) throws CommandException {
		// The cast and the user ID parse below sit outside the try block, so their exceptions
		// leave service instead of setting the fail flag.
		CommandRequest rqs = (CommandRequest) command;
		CommandResponse retRs = new CommandResponse();
		String actionName = rqs.getActionName();
		
		// Null is tested before equals so an absent action name fails without touching the
		// parameters.
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			retRs.setRetMsg("此命令不存在");
			retRs.setFailFlag(true);
			return retRs;
		} 
		
		// 校验当前用户ID为数字
		int userID = Integer.parseInt(rqs.getUserInfo().getUserID());
		HashMap params = rqs.getData();
		try {
			
			// Created inside the try block, so an exception from the constructor is reported as a
			// failed response; all branches share this one instance.
			WorkLogDAO workLogDAO = new WorkLogDAO(this.dbm);
			
			
			if ( actionName.equals("getWorkLogList") ) {//根据项目得到工作日志信息
				
				String projectID = params.get("projectID").toString();
				String searchUserID = params.get("userID").toString();
				String searchStartDate = params.get("startDate").toString();
				String searchEndDate = params.get("endDate").toString();
				
				// Both queries receive the same four filters as strings, unparsed, and the
				// messages come from a second call returned beside the logs.
				List workLogList = workLogDAO.getWorkLogList(projectID, searchUserID, searchStartDate, searchEndDate);
				List workLogMsgList = workLogDAO.getWorkLogMsgList(projectID, searchUserID, searchStartDate, searchEndDate);
				
				HashMap map = new HashMap();
				map.put("workLogMsgList", workLogMsgList);
				map.put("workLogList", workLogList);
				
				retRs.setData(map);
				return retRs;
				
			}else if (actionName.equals("saveWorkLogInfo")) {//保存工作日志信息
				
				// getWorkLogVOList throws if any of its keys is missing or an ID is non-numeric;
				// the loop then replaces the userID read from params with the session user, so
				// every saved entry carries the caller's ID, though params must still hold a
				// numeric userID.
				List workLogList = getWorkLogVOList(params);
				for (Object workLog : workLogList) {
					((WorkLogVO) workLog).setUserID(userID);
				}
				workLogDAO.addOrUpdateWorkLog(workLogList);
				HashMap map = new HashMap();
				retRs.setData(map);
				return retRs;
				
			}else if (actionName.equals("saveWorkLogReplyInfo")) {//保存工作日志回复信息
				
				WorkLogReplyMsgVO workLogReplyMsgVO = new WorkLogReplyMsgVO();
				workLogReplyMsgVO.setReplyUserID(userID);
				// The workLogID parameter is parsed as the ID of the message this reply belongs
				// to; a non-numeric value throws NumberFormatException, caught below.
				workLogReplyMsgVO.setWorkLogMsgID(Integer.parseInt(params.get("workLogID").toString()));
				workLogReplyMsgVO.setReplyContents(params.get("contents").toString());
				
				workLogDAO.addWorkLogReplyMsg(workLogReplyMsgVO);
				
				HashMap map = new HashMap();
				retRs.setData(map);
				return retRs;
				
			}else if (actionName.equals("deleteWorkLogMsg")) {//删除工作日志留言信息
				
				String workLogMsgID = params.get("workLogMsgID").toString();
				
				// The caller's user ID goes along with the message ID, while the reply deletion
				// below receives only the reply ID.
				workLogDAO.deleteWorkLogMsg(workLogMsgID, userID);
				
				HashMap map = new HashMap();
				retRs.setData(map);
				return retRs;
				
			}else if (actionName.equals("deleteWorkLogMsgReply")) {//删除工作日志留言回复信息
				
				String workLogMsgReplyID = params.get("workLogMsgReplyID").toString();
				workLogDAO.deleteWorkLogReplyMsg(workLogMsgReplyID);
				
				HashMap map = new HashMap();
				retRs.setData(map);
				return retRs;
				
			}
			
			// Reached only when no branch matched, since each one returns.
			retRs.setRetMsg("此命令不存在");
			retRs.setFailFlag(true);
			
		}catch (Exception e) {
			// The exception is printed, logged with its stack trace, and its message copied onto
			// the response.
			e.printStackTrace();
			log.error("工作日志service出错！[WorkLogService]", e);
			retRs.setRetMsg(e.getMessage());
			retRs.setFailFlag(true);
		}
	
		return retRs;		
	}

	/**
     * 取调整后的vo
     * @param params
     * @throws Exception
     */
    private List getWorkLogVOList(HashMap params) throws Exception {
    	
    	// Builds exactly seven entries in order, slot k taking contentsk and datek, all sharing
    	// the parsed projectID, userID and workLogID; for example projectID 5, userID 9 and
    	// workLogID 3 give seven entries each carrying 5, 9 and 3 and differing only in text and
    	// date. All seventeen keys must be present.
    	List workLogVOList = new ArrayList();
    	
    	int projectID = Integer.parseInt(params.get("projectID").toString());
    	int userID = Integer.parseInt(params.get("userID").toString());
    	int workLogID = Integer.parseInt(params.get("workLogID").toString());
    	
    	WorkLogVO workLogVO1 = new WorkLogVO();
    	workLogVO1.setNoteContents(params.get("contents1").toString());
    	workLogVO1.setNoteDate(params.get("date1").toString());
    	workLogVO1.setProjectID(projectID);
		workLogVO1.setUserID(userID);
		workLogVO1.setWorkLogID(workLogID);
    	
		WorkLogVO workLogVO2 = new WorkLogVO();
		workLogVO2.setNoteContents(params.get("contents2").toString());
		workLogVO2.setNoteDate(params.get("date2").toString());
		workLogVO2.setProjectID(projectID);
		workLogVO2.setUserID(userID);
		workLogVO2.setWorkLogID(workLogID);
		
		WorkLogVO workLogVO3 = new WorkLogVO();
		workLogVO3.setNoteContents(params.get("contents3").toString());
		workLogVO3.setNoteDate(params.get("date3").toString());
		workLogVO3.setProjectID(projectID);
		workLogVO3.setUserID(userID);
		workLogVO3.setWorkLogID(workLogID);
		
		WorkLogVO workLogVO4 = new WorkLogVO();
		workLogVO4.setNoteContents(params.get("contents4").toString());
		workLogVO4.setNoteDate(params.get("date4").toString());
		workLogVO4.setProjectID(projectID);
		workLogVO4.setUserID(userID);
		workLogVO4.setWorkLogID(workLogID);
		
		WorkLogVO workLogVO5 = new WorkLogVO();
		workLogVO5.setNoteContents(params.get("contents5").toString());
		workLogVO5.setNoteDate(params.get("date5").toString());
		workLogVO5.setProjectID(projectID);
		workLogVO5.setUserID(userID);
		workLogVO5.setWorkLogID(workLogID);
		
		WorkLogVO workLogVO6 = new WorkLogVO();
		workLogVO6.setNoteContents(params.get("contents6").toString());
		workLogVO6.setNoteDate(params.get("date6").toString());
		workLogVO6.setProjectID(projectID);
		workLogVO6.setUserID(userID);
		workLogVO6.setWorkLogID(workLogID);
		
		WorkLogVO workLogVO7 = new WorkLogVO();
		workLogVO7.setNoteContents(params.get("contents7").toString());
		workLogVO7.setNoteDate(params.get("date7").toString());
		workLogVO7.setProjectID(projectID);
		workLogVO7.setUserID(userID);
		workLogVO7.setWorkLogID(workLogID);
		
    	workLogVOList.add(workLogVO1);
    	workLogVOList.add(workLogVO2);
    	workLogVOList.add(workLogVO3);
    	workLogVOList.add(workLogVO4);
    	workLogVOList.add(workLogVO5);
    	workLogVOList.add(workLogVO6);
    	workLogVOList.add(workLogVO7);
    	
    	return workLogVOList;
    }

}
