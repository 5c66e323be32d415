/*
 * Serves time-sheet queries for tasks of the new plan through the dispatch of its base class. The
 * constructor registers three action names that match the public action methods. service first
 * checks that the referenced work item exists, then passes the request to the base dispatch. Each
 * action reads its parameters from the request map, queries a DAO and returns a one-entry HashMap.
 */
package com.galnevia.process.system.newplan;

import com.galnevia.business.service.DispatchService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.TimeSheetDao;
import com.galnevia.process.mywork.vo.UserTimeSheet;
import com.galnevia.process.system.newplan.dao.NewPlanTimeSheetDao;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

/**
 * 新计划司职的与工作单填报相关的业务
 */
public class NewPlanTimeSheetService extends DispatchService{
	
	public NewPlanTimeSheetService(){
		super();
		addAction("initATaskTimeSheetData", 0);
		addAction("getTaskResource", 0);
		addAction("getTaskTotalTime", 0);
	}

	@Override
	public CommandResponse service(Command request) throws CommandException {
		HashMap map = request.getData();
		try{
			Integer taskId = MapUtils.getInteger(map, "taskId");
			Integer objectID = MapUtils.getInteger(map, "objectID");
			
			// The check runs only when both taskId and objectID are present. objectID picks the
			// table suffix, so objectID 21 with task 7 counts rows in phaseworkitem_21 with id 7
			// and delflag 0. A zero count aborts before dispatch, and the RuntimeException is
			// caught below and passed through convertException.
			if(taskId != null && objectID != null && dbm.executeQueryInt("select count(1) from phaseworkitem_" + objectID + " where id = "+taskId+" and delflag=0")==0 ){
				throw new RuntimeException("高层计划工作项不存在！");
			}
			
		}catch(Exception e){
			e.printStackTrace();
			throw convertException(e);
		}
		return super.service(request);
	}
	
	/**
	 * 根据传入的用户ID和任务ID得到用户任务工作单数据。查询startDate所在周的工作单数据
	 * @param map
	 * @param request
	 * @return
	 * @throws CommandException
	 */
	public HashMap initATaskTimeSheetData(Map map, CommandRequest request) throws CommandException{
		try{
			Integer userId = MapUtils.getInteger(map, "userId");
			if(userId == null){
				// Without an explicit userId the sheet is read for the caller, taken from the
				// request's user info.
				userId = new Integer(request.getUserInfo().getUserID());
			}
			// taskId is unboxed to int, so a missing value throws a NullPointerException that ends
			// in convertException.
			int taskId = MapUtils.getInteger(map, "taskId");
			Date weekstart = DateUtil.getFirstDayOfWeek((Date)map.get("startDate"));
			// The range covers seven days: the first day of startDate's week plus six, both passed
			// to the DAO.
			Date weekEnd = DateUtil.addDays(weekstart, 6);
			
			UserTimeSheet userTimeSheet = new TimeSheetDao(dbm).getUserTaskTimeSheet(userId, taskId, weekstart, weekEnd);
			
			HashMap r = new HashMap();
			r.put("userTimeSheet", userTimeSheet);
			return r;
		}catch(Exception e){
			e.printStackTrace();
			throw convertException(e);
		}
	}
	
	/**
	 * 根据任务id得到任务的资源
	 * @param map
	 * @param request
	 * @return
	 * @throws CommandException
	 */
	public HashMap getTaskResource(Map map, CommandRequest request) throws CommandException{
		try{
			int taskId = MapUtils.getInteger(map, "taskId");
			int objectId = MapUtils.getInteger(map, "objectID");
			Vector v = new NewPlanTimeSheetDao(dbm).getTaskRes(taskId, objectId, null, null);
			HashMap r = new HashMap();
			r.put("resVector", v);
			return r;
		}catch(Exception e){
			e.printStackTrace();
			throw convertException(e);
		}
	}
	
	/**
	 * 根据任务id得到任务填报的累计工时
	 * @param map
	 * @param request
	 * @return
	 * @throws CommandException
	 */
	public HashMap getTaskTotalTime(Map map, CommandRequest request) throws CommandException{
		try{
			int taskId = MapUtils.getInteger(map, "taskId");
			Map totalTime = new TimeSheetDao(dbm).getTotalTime(taskId);
			// A missing column counts as zero, so MANHOUR 30 with no MANOVERTIME gives a totalTime
			// of 30.
			Integer manHour = MapUtils.getInteger(totalTime, "MANHOUR", new Integer(0));
			Integer manOverTime = MapUtils.getInteger(totalTime, "MANOVERTIME", new Integer(0));
			HashMap r = new HashMap();
			r.put("totalTime", manHour.intValue() + manOverTime.intValue());
			return r;
		}catch(Exception e){
			e.printStackTrace();
			throw convertException(e);
		}
	}
	
}
