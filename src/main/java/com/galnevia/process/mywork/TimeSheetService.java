/*
 * Handles timesheet-related queries for a task or a high-level plan work item on top of
 * DispatchService. Its constructor registers five action names, each matching a public handler
 * method below that takes the request data map and returns a HashMap. Before delegating to
 * DispatchService.service, service checks that the referenced task or work item exists and is not
 * deleted. Each handler reads its ids with MapUtils, asks TimeSheetDao for data, and passes any
 * exception through convertException after printing it.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.service.DispatchService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.mywork.dao.TimeSheetDao;
import com.galnevia.process.mywork.vo.UserTimeSheet;
import com.galnevia.process.system.operationoption.dao.OperationOptionDAO;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class TimeSheetService  extends DispatchService {
	
	/**
	 * Every name registered here is also the name of a public handler method with the (Map,
	 * CommandRequest) signature.
	 */
	public TimeSheetService() {
		this.addAction("initATaskTimeSheetData", 0);
		this.addAction("getTaskResource", 0);
		this.addAction("getTaskTotalTime", 0);
		this.addAction("getTaskBaseInfo", 0);
		this.addAction("getNewPlanTaskBaseInfo", 0);
	}
	
	public CommandResponse service(Command command) throws CommandException {
		HashMap hmSource = command.getData();
		try {
			// MapUtils.getInteger yields null when a key is missing, so an absent id simply skips
			// its check.
			Integer taskID = MapUtils.getInteger(hmSource, "taskId");
			Integer workitemID = MapUtils.getInteger(hmSource, "workItemID");
			Integer objectID = MapUtils.getInteger(hmSource, "objectID");
			// taskId takes precedence; the work item is checked only when no taskId is given, and
			// with neither id no check runs.
			if (taskID != null) {
				if (dbm.executeQueryInt("select count(1) from tk_baseinfo where taskid = " + taskID + " and delflag=0") == 0) {
					throw new RuntimeException("任务不存在！");
				}
			} else if (workitemID != null) {
				// objectID picks the phaseworkitem_ table suffix that the work item is looked up
				// in.
				if (dbm.executeQueryInt("select count(1) from phaseworkitem_" + objectID + " where id = " + workitemID + " and delflag=0") == 0) {
					throw new RuntimeException("高层计划工作项不存在！");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			// A failed existence check throws RuntimeException, which is converted here, so
			// DispatchService.service is never reached for a missing task or work item.
			throw convertException(e);
		}
		return super.service(command);
	}

	public HashMap getTaskBaseInfo(Map hmSource, CommandRequest request) throws CommandException {
		try {
			// taskId is required here: a missing value fails on unboxing and ends in
			// convertException.
			int taskID = MapUtils.getInteger(hmSource, "taskId");
			TimeSheetDao dao = new TimeSheetDao(dbm);
			Map taskInfo = dao.getTaskBaseInfo(taskID);
			HashMap hmResult = new HashMap();
			
			hmResult.put("taskInfo", taskInfo);
			
			DictionaryPara dp = null;
			dp = (DictionaryPara) ParameterManager.getInstance().getPara(
				"DictionaryPara");
			// The two dictionary entries are fetched by id and only their value fields are
			// returned, under the keys cd801101 and cd801103.
			ParaInfo info801101 = dp.getValueByID("801101");
			ParaInfo info801103 = dp.getValueByID("801103");
			
			OperationOptionDAO optionDao = new OperationOptionDAO();

			int modeValue = optionDao.modechoose(dbm);
			
			hmResult.put("cd801101", info801101.value);
			hmResult.put("cd801103", info801103.value);
			hmResult.put("modevalue", modeValue);
			// The timesheet cycle is read from cfg_system as a single integer.
			hmResult.put("timesheetcycle", new Integer(dbm.executeQueryInt("select timesheetcycle from cfg_system")));
			
			return hmResult;
		} catch(Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
	}

	/**
	 * Builds the same result shape as getTaskBaseInfo, but the info comes from the work item
	 * within objectID; both ids are required.
	 */
	public HashMap getNewPlanTaskBaseInfo(Map hmSource, CommandRequest request) throws CommandException {
		try {
			int workItemID = MapUtils.getInteger(hmSource, "workItemID");
			int objectID = MapUtils.getInteger(hmSource, "objectID");
			TimeSheetDao dao = new TimeSheetDao(dbm);
			Map taskInfo = dao.getNewPlanTaskBaseInfo(workItemID, objectID);
			HashMap hmResult = new HashMap();
			
			hmResult.put("taskInfo", taskInfo);
			
			DictionaryPara dp = null;
			dp = (DictionaryPara) ParameterManager.getInstance().getPara(
				"DictionaryPara");
			ParaInfo info801101 = dp.getValueByID("801101");
			ParaInfo info801103 = dp.getValueByID("801103");
			
			OperationOptionDAO optionDao = new OperationOptionDAO();

			int modeValue = optionDao.modechoose(dbm);
			
			hmResult.put("cd801101", info801101.value);
			hmResult.put("cd801103", info801103.value);
			hmResult.put("modevalue", modeValue);
			hmResult.put("timesheetcycle", new Integer(dbm.executeQueryInt("select timesheetcycle from cfg_system")));
			
			return hmResult;
		} catch(Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
	}
	
	public HashMap initATaskTimeSheetData(Map hmSource, CommandRequest request) throws CommandException {
		try {
			// userId is optional and falls back to the requesting user.
			Integer userID = MapUtils.getInteger(hmSource, "userId");
			if (userID == null)
				userID = new Integer(request.getUserInfo().getUserID());
			
			int taskID = MapUtils.getInteger(hmSource, "taskId");
			// The window starts on the first day of the week containing startDate as DateUtil
			// defines it, and ends six days later, covering seven days inclusive.
			Date startDate = DateUtil.getFirstDayOfWeek((Date)hmSource.get("startDate"));
			Date endDate = DateUtil.addDays(startDate, 6);
			
			TimeSheetDao dao = new TimeSheetDao(dbm);
			UserTimeSheet timeSheet = dao.getUserTaskTimeSheet(userID, taskID, startDate, endDate);
			
			HashMap hmResult = new HashMap();
			hmResult.put("userTimeSheet", timeSheet);
			
			return hmResult;
		} catch(Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
	}
	
	public HashMap getTaskResource(Map hmSource, CommandRequest request) throws CommandException {
		try {			
			int taskID = MapUtils.getInteger(hmSource, "taskId");
			
			TimeSheetDao dao = new TimeSheetDao(dbm);
			// Only the task id is used as a filter; the other two arguments are passed as null.
			Vector resVec = dao.getTaskRes(taskID, null, null);
			
			HashMap hmResult = new HashMap();
			hmResult.put("resVector", resVec);
			
			return hmResult;
		} catch(Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}		
	}
	
	public HashMap getTaskTotalTime(Map hmSource, CommandRequest request) throws CommandException {
		try {
			int taskID = MapUtils.getInteger(hmSource, "taskId");
			
			TimeSheetDao dao = new TimeSheetDao(dbm);
			Map timeInfo = dao.getTotalTime(taskID);
			
			// Missing hour columns count as 0, so the total is regular plus overtime, for example
			// 6 and 2 giving 8.
			Integer orgHours = MapUtils.getInteger(timeInfo, "MANHOUR", new Integer(0));
			Integer ovtHours = MapUtils.getInteger(timeInfo, "MANOVERTIME", new Integer(0));
			
			HashMap hmResult = new HashMap();
			hmResult.put("totalTime", orgHours.intValue() + ovtHours.intValue());
			
			return hmResult;
		} catch(Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
	}
}
