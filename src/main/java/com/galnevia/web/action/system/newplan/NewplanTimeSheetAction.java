/*
 * Serves one task's timesheet screens as a Struts dispatch action: it renders the reporting page
 * with the allowed reporting window, and answers AJAX calls for the task's resources, its planned
 * total time and its stored timesheet, and for saving or submitting one week of hours. Each
 * handler reads the logged-in user from the session attribute "userInfo", packs request parameters
 * into a HashMap and hands it to ServiceUtils.processService by service and method name. The JSON
 * handlers write straight to the response and return a null forward. The stored timesheet is
 * converted through nested helpers: user, then project, then task, then week, then detail and
 * approval info.
 */
package com.galnevia.web.action.system.newplan;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.mywork.bean.InteractAddMsg;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.TimeSheetDetail;
import com.galnevia.process.mywork.vo.TimeSheetProject;
import com.galnevia.process.mywork.vo.TimeSheetTask;
import com.galnevia.process.mywork.vo.TimeSheetWeek;
import com.galnevia.process.mywork.vo.UserTimeSheet;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.process.timesheet.vo.ApprovalInfo;
import com.galnevia.web.action.UserInfo;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

/**
 * 
 * 工时报工处理类
 *
 */
public class NewplanTimeSheetAction extends DispatchAction {

	
	/**
	 * 个人工时报工页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward taskTimeSheetPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Any exception here, including a missing "userInfo" session attribute or a non-numeric
		// wbsObjId, sends the user to the "error" forward with the exception message.
		try {
			Integer taskId = RequestUtils.getIntParameter(request, "wbsObjId");
			UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
			Integer userID = new Integer(userInfo.getUserID());
						
			String startDate = request.getParameter("startDate");
			
	    	// The first element of the SystemPara value list is taken as the SystemInfo that holds
	    	// the week start day and the working hours per day.
	    	SystemPara pb = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
	        List v = pb.getAllValue();
	        SystemInfo sysinfo = (SystemInfo)v.get(0);
	        // A non-numeric startdayofweek makes parseInt throw, which ends in the catch below.
	        int startDayOfWeek = (sysinfo.startdayofweek != null && !"".equals(sysinfo.startdayofweek))?Integer.parseInt(sysinfo.startdayofweek):1;//周起始日:默认为星期日 1
			
	        
	        HashMap inputMap = new HashMap();
	        inputMap.put("taskId", taskId);
	        // The result map must carry taskInfo, modevalue, timesheetcycle and the optional
	        // cd801101/cd801103 strings; the last three are read again by getStartandEnd.
	        HashMap ret = ServiceUtils.processService(inputMap, "getTaskBaseInfo","timeSheetService",userInfo).getData();
	        
			request.setAttribute("taskInfo", (Map)ret.get("taskInfo"));
			request.setAttribute("taskId", taskId);
			request.setAttribute("userId", userID);
			request.setAttribute("firstDayOfWeek", startDayOfWeek);
			request.setAttribute("workTimeOfDay", sysinfo.hoursofday);
			request.setAttribute("startDate", startDate);
		
			request.setAttribute("modevalue", (Integer)ret.get("modevalue"));//模式
			// getStartandEnd is called once per attribute, so the window is computed twice from
			// the same service result.
			request.setAttribute("s", getStartandEnd(ret).get("s"));//报工开始时间
			request.setAttribute("e", getStartandEnd(ret).get("e"));//报工结束时间
	
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("page");
	}
	
	/*
	 * 获取报工开始、结束时间
	 * @param ret
	 * @return
	 */
	private Map getStartandEnd(HashMap ret){
		// Both bounds stay empty strings unless modevalue is 0 and the matching setting is zero or
		// positive; a negative setting leaves that bound empty.
		String s="",e="";
		Map map = new HashMap();
		// Start of the current week, used only by the weekly branch; the daily branch anchors on
		// today instead.
		Date date = DateUtil.getFirstDayOfWeek(new Date());
		Integer timesheetcycle = (Integer)ret.get("timesheetcycle");//报工周期
		Integer modevalue = (Integer)ret.get("modevalue");//模式
		// The settings come back as strings; a missing value counts as 0, and non-numeric text
		// makes parseInt throw out of the calling action.
		int cd801101 = Integer.parseInt((String)(ret.get("cd801101")== null ? "0" : ret.get("cd801101")));//最晚报工日期
		int cd801103 = Integer.parseInt((String)(ret.get("cd801103")== null ? "0" : ret.get("cd801103")));//最早报工日期
		// Slash-separated output, unlike the dash pattern this class uses when parsing request
		// dates.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd");
		
		// modevalue and timesheetcycle are unboxed here, so a result map without them throws
		// NullPointerException.
		if(modevalue==0){
			if (timesheetcycle==0) {//按周
				// With no later allowance the window ends on the last day of the current week:
				// week start D gives D+6.
				if (cd801101==0) {
					Calendar candelarEnd = Calendar.getInstance();
					candelarEnd.setTime(date);
					candelarEnd.add(Calendar.DATE, 6);
					e = simpleDate.format(candelarEnd.getTime());
				}else if(cd801101>0){
					Calendar candelarEnd = Calendar.getInstance();
					candelarEnd.setTime(date);
					candelarEnd.add(Calendar.DATE, 7);
				    // Together with the add of 7 above, the end is D+7n+6: n=1 gives D+13 and n=2
				    // gives D+20.
				    candelarEnd.add(Calendar.DATE, cd801101*7-1);//如果为1，时间为下周的星期六，为2，时间为下下周星期六，以此累加
					e = simpleDate.format(candelarEnd.getTime());
				}
				// With no earlier allowance the window starts at the current week's first day D.
				if (cd801103==0) {
					Calendar candelarStart = Calendar.getInstance();
					candelarStart.setTime(date);
					s = simpleDate.format(candelarStart.getTime());
				}else if(cd801103>0){
					Calendar candelarStart = Calendar.getInstance();
					candelarStart.setTime(date);
					// The start moves back whole weeks: n=1 gives D-7 and n=2 gives D-14.
					candelarStart.add(Calendar.DATE, -cd801103*7);
					s = simpleDate.format(candelarStart.getTime());//cd801103=1，时间为上周星期日，2时间为上上周星期日，以此累加
				}
			}else{//按天
				// Any non-zero cycle takes this day-based branch, which is anchored on today
				// rather than on the week start.
				if (cd801101==0) {
					Calendar candelarEnd = Calendar.getInstance();
					candelarEnd.setTime(new Date());
					e = simpleDate.format(candelarEnd.getTime());
				}else if(cd801101>0){
					Calendar candelarEnd = Calendar.getInstance();
					candelarEnd.setTime(new Date());
					// The end is today plus n days, e.g. n=3 gives three days ahead.
					candelarEnd.add(Calendar.DATE, cd801101);
					e = simpleDate.format(candelarEnd.getTime());
				}
				if (cd801103==0) {
					Calendar candelarStart = Calendar.getInstance();
					candelarStart.setTime(new Date());
					s = simpleDate.format(candelarStart.getTime());
				}else if(cd801103>0){
					Calendar candelarEnd = Calendar.getInstance();
					candelarEnd.setTime(new Date());
					// The start is today minus n days, e.g. n=2 gives two days back.
					candelarEnd.add(Calendar.DATE, -cd801103);
					s = simpleDate.format(candelarEnd.getTime());
				}
			}
		}
		
		map.put("s", s);
		map.put("e", e);
		return map;
	}
	
	
	/**
	 * 获取任务的资源列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getTaskResources(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// The writer stays null until getWriter succeeds, and the catch block prints the error
		// through it.
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
			Integer taskId = RequestUtils.getIntParameter(request, "taskId");
			Integer objectId = RequestUtils.getIntParameter(request, "objectID");  //所处模块的值
			
			HashMap map = new HashMap();
			map.put("taskId", taskId);
			map.put("objectID", objectId);
			// The service puts a Vector of Hashtable rows under "resVector"; resVector2Json turns
			// that into the payload.
			HashMap ret = ServiceUtils.processService(map, "getTaskResource", "newPlanTimeSheetService", userInfo).getData();
		
			Vector resourceVector = (Vector)ret.get("resVector");
			JSONObject jsonResult = new JSONObject();
			jsonResult.element("success", true);
			jsonResult.element("message", "");
			// The payload is {resourceArr:[...]}, and the array is empty when the service returns
			// no vector.
			jsonResult.element("data", resVector2Json(resourceVector));
			out.print(jsonResult.toString());
		} catch (Exception e) {
			e.printStackTrace();
			printJsonError(out, e.getMessage());
		}
		
		// A null forward means Struts renders no view, because the JSON is already written.
		return null;
	}
	
	/**
	 * 获取任务的计划工时
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getTaskTotalTime(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{		
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
			Integer taskId = RequestUtils.getIntParameter(request, "taskId");
			Integer objectId = RequestUtils.getIntParameter(request, "objectID");  //所处模块的值
			
			HashMap map = new HashMap();
			map.put("taskId", taskId);
			map.put("objectID", objectId);
			HashMap ret = ServiceUtils.processService(map, "getTaskTotalTime", "newPlanTimeSheetService", userInfo).getData();
		
			Integer totalTime = (Integer)ret.get("totalTime");
			JSONObject jsonResult = new JSONObject();
			jsonResult.element("success", true);
			jsonResult.element("message", "");
			// The data field is a string, not a nested object, so the client must parse
			// "{totalTime:N}" itself; a missing total becomes "{totalTime:null}".
			jsonResult.element("data", "{totalTime:"+totalTime+"}");
			out.print(jsonResult.toString());
		} catch (Exception e) {
			e.printStackTrace();
			printJsonError(out, e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * 获取任务的报工数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getTimeSheet(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PrintWriter out = null;
		try {
			out = response.getWriter();
			UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
			// An explicit userId parameter lets one user's timesheet be read for another; without
			// it the session user is used.
			Integer userId = RequestUtils.getIntParameter(request, "userId");
			if(userId == null){
				userId = new Integer(userInfo.getUserID());
			}
			Integer taskId = RequestUtils.getIntParameter(request, "taskId");
			Integer objectId = RequestUtils.getIntParameter(request, "objectID");  //所处模块的值
			// startDate must use the yyyy-MM-dd pattern.
			Date startDate = DateUtil.convertStringToDate("yyyy-MM-dd", request.getParameter("startDate"));
						
			HashMap inputMap = new HashMap();
			inputMap.put("userId", userId);
			inputMap.put("taskId", taskId);
			inputMap.put("startDate", startDate);
			inputMap.put("objectID", objectId);
			HashMap ret = ServiceUtils.processService(inputMap, "initATaskTimeSheetData", "newPlanTimeSheetService", userInfo).getData();
		
			UserTimeSheet userTimeSheet = (UserTimeSheet)ret.get("userTimeSheet");
			
			// A result without "userTimeSheet" makes the converter throw NullPointerException,
			// which the catch turns into an error response.
			JSONObject jsonUserTimeSheet = userTimeSheet2Json(userTimeSheet);
			JSONObject jsonResult = new JSONObject();
			jsonResult.element("success", true);
			jsonResult.element("message", "");
			jsonResult.element("data", jsonUserTimeSheet);
			out.print(jsonResult.toString());
		} catch (Exception e) {
			e.printStackTrace();
			printJsonError(out, e.getMessage());
		}
		return null;
	}

	/**
	 * 保存报工数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveTimeSheet(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{		
		PrintWriter out = null;
		DBManager dbmgr = null;
		InteractAddMsg iamsg = null;
		try {
			out = response.getWriter();			
			UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
			// Only the exact string "1" counts as a submit; any other value, or none, saves.
			String submitFlag = request.getParameter("submitFlag");//提交标志，0：保存，1：提交
			long begin = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String startDate = request.getParameter("startDate");
			String endDate = request.getParameter("endDate");
			Integer userId = RequestUtils.getIntParameter(request, "userId");
			
			String userName = RequestUtils.getStringParameter(request, "userName");
			// userName is required: a missing parameter reaches URLDecoder.decode as null, which
			// throws.
			userName = URLDecoder.decode(userName,"UTF-8");
			
			ArrayList tasks = new ArrayList();
			// A single task record is built and put in a one-element list, because the service
			// takes a task list.
			MyTaskTimesheetVO task = new MyTaskTimesheetVO();
			task.taskid = RequestUtils.getIntParameter(request, "taskId");
			task.projectid = RequestUtils.getIntParameter(request, "projectId");
			// When absent, timesheetId, taskPhase and taskType default to -1, and percent and
			// remainWork default to 0.0.
			task.timesheetid = RequestUtils.getIntParameter(request, "timesheetId",-1);
			task.percent = RequestUtils.getDoubleParameter(request, "percent",0.0);
			task.remainwork = RequestUtils.getDoubleParameter(request, "remainWork",0.0);
			// A missing or empty forecastFinish becomes null; text not in yyyy-MM-dd form throws
			// ParseException.
			task.forecastfinish = string2Date(RequestUtils.getStringParameter(request, "forecastFinish",null));
			task.taskPhase = RequestUtils.getIntParameter(request, "taskPhase",-1);
			task.taskType = RequestUtils.getIntParameter(request, "taskType",-1);
			
			//局部变量定义  当周普通工时, 加班工时总计
			double totalNormalTime = 0;
			double totalOverTime = 0;
			// Days are sent as day[1] to day[7]. normalTime, overTime and submitState have no
			// defaults, so a missing one fails when it is unboxed and ends in the catch.
			for (int week = 1; week <= 7; week++) {
				double normalTime = RequestUtils.getDoubleParameter(request, "day["+week+"][normalTime]");
				double overTime = RequestUtils.getDoubleParameter(request, "day["+week+"][overTime]");
				// 只对非审批通过的普通工时和加班工时进行统计
				float submitState = RequestUtils.getFloatParameter(request, "day["+week+"][submitState]");
				// Only states below 1 or exactly 2 add to the totals. For example, three days of 8
				// normal hours in states 0, 1 and 2 give totalNormalTime 16.
				if(submitState < 1 || submitState == 2) {
					totalNormalTime += normalTime;
					totalOverTime += overTime;
				}
				String remark = RequestUtils.getStringParameter(request, "day["+week+"][remark]","");
				remark = URLDecoder.decode(remark,"UTF-8");
				
				// Every day is passed to the task whatever its state; the totals above only decide
				// whether an interaction message is sent and what it shows.
				task.addTimeSheet(week, normalTime, overTime,RequestUtils.getIntParameter(request, "day["+week+"][status]",0), remark);
			}
			task.worktimeUserdefine = new HashMap();
			tasks.add(task);
			
			HashMap map = new HashMap();
			Date sDate = string2Date(startDate);
			map.put("timeUserId",userId);
			map.put("startdate", sDate);
			// The end date comes from the start date, so a missing startDate passes null to both
			// entries.
			map.put("enddate", DateUtil.getLastDayOfWeekcs(sDate));
			map.put("tasklist", tasks);
			// Both operations go to myWorkService with the same map; only the method name differs.
			HashMap ret = ServiceUtils.processService(map, (submitFlag != null && submitFlag.equals("1")) ? "submittimesheet" : "savetimesheet", "myWorkService", userInfo).getData();
		
			// Logs the login name and the milliseconds spent since begin, covering the parse and
			// the service call.
			log.info("[" + userInfo.getLoginName() + "][保存个人报工][" + (System.currentTimeMillis() - begin) + " ms ]");
			
			// 没有提交就不产生交互
			if("1".equals(submitFlag) && totalNormalTime + totalOverTime > 0) {
				//创建交互数据
				iamsg = new InteractAddMsg(8);
				// objectID falls back to 33 when absent, and the message is tied to that object
				// and the task id.
				iamsg.setObjectID(RequestUtils.getIntParameter(request, "objectID", 33), task.taskid);
				iamsg.setSender(userId);
				//交互的自动文本：
				iamsg.addAutotext("#{p}", userName);
				// The placeholders are filled with the decoded user name and the combined hours,
				// formatted by NumberUtils from their string form.
				iamsg.addAutotext("#{p1}", com.galnevia.business.utils.NumberUtils.getFractionTow(String.valueOf(totalNormalTime + totalOverTime), 0, 2));
				//生成交互数据：
				dbmgr = new DBManager();
				// The database connection is opened only for sending the message, and the finally
				// block closes it.
				dbmgr.newConnection();
				iamsg.sendMsg(dbmgr);
			}
			out.print("{success: true}");
		} catch (Exception e) {
			e.printStackTrace();
			// The exception message goes through DefSpecialReplacer before it is placed inside the
			// single-quoted message value.
			out.print("{success: false, message:'"+CommonUtils.DefSpecialReplacer.replace(e.getMessage())+"'}");
		} finally {
			try{
				// Close failures are swallowed so they cannot change the response already written.
				if(dbmgr != null) dbmgr.closeConnection();
			}catch(Exception e){}			
		}
		return null;
	}
	
	
	
	/**
	 * Writes the same hand-built error literal as saveTimeSheet, with unquoted keys and a
	 * single-quoted, replacer-processed message.
	 */
	private void printJsonError(PrintWriter out, String message){
		out.print("{success: false, message:'"+CommonUtils.DefSpecialReplacer.replace(message)+"'}");
	}
	
	/**
	 * Vector对象按约定规则转换为Json数据
	 * @param resVector
	 * @return
	 */
	private JSONObject resVector2Json(Vector resVector)
	{
		// Each Hashtable row is read by its USERID and USERNAME keys; MapUtils returns null for a
		// missing or unconvertible value, so such rows still appear with null fields.
		JSONObject jsonResult = new JSONObject();
		JSONArray tmpJSonArray = new JSONArray();
		if(resVector == null || resVector.size() == 0){
			jsonResult.element("resourceArr", tmpJSonArray);
			return jsonResult;
		}
		for (int i = 0; i < resVector.size(); i++) {
			Hashtable table = (Hashtable)resVector.get(i);
			JSONObject userJsonObject = new JSONObject();		
			userJsonObject.element("userId", MapUtils.getInteger(table, "USERID"));
			userJsonObject.element("userName", MapUtils.getString(table, "USERNAME"));		
			tmpJSonArray.add(userJsonObject);
		}
		
		jsonResult.element("resourceArr", tmpJSonArray);
		return jsonResult;
	}
	/**
	 * 
	 * UserTimeSheet 对象按约定规则转换为Json数据
	 * 
	 * @param userTimeSheet
	 * @return
	 */
	private JSONObject userTimeSheet2Json(UserTimeSheet userTimeSheet){
		
		// Builds {userTimeSheet:{userId, userName, timeSheetProjectMap}}, and each map level is a
		// JSON object keyed by its child's id.
		JSONObject jsonResult = new JSONObject();
		
		JSONObject tmpJsonObject = new JSONObject();
		
		tmpJsonObject.element("userId", userTimeSheet.getUserId());
		
		tmpJsonObject.element("userName", userTimeSheet.getUserName());
		
		Map timeSheetProjectMap = userTimeSheet.getTimeSheetProjectMap();
		
		JSONObject timeSheetProjectMapJsonObj = null;
		
		if(timeSheetProjectMap == null){
			// json-lib's null-object form, which serialises as null rather than as an empty
			// object.
			timeSheetProjectMapJsonObj = new JSONObject(true);
		}else{
			timeSheetProjectMapJsonObj = new JSONObject();			
			for(Iterator it = timeSheetProjectMap.values().iterator();it.hasNext();){			
				TimeSheetProject timeSheetProject = (TimeSheetProject)it.next();
				JSONObject tmpJsonTimeSheetProject =timeSheetProject2Json(timeSheetProject);
				// Projects are keyed by the string form of their projectId; with json-lib's
				// element, a repeated id replaces the earlier entry.
				timeSheetProjectMapJsonObj.element(String.valueOf(tmpJsonTimeSheetProject.get("projectId")), tmpJsonTimeSheetProject);
			}			
		}
		
		tmpJsonObject.element("timeSheetProjectMap", timeSheetProjectMapJsonObj);
		
		jsonResult.element("userTimeSheet", tmpJsonObject);
		
		return jsonResult;
	}
	
	private JSONObject timeSheetProject2Json(TimeSheetProject timeSheetProject){

		// The constructor flag makes a json-lib null object when the project is null, so the early
		// return yields null in the output.
		JSONObject jsonResult = new JSONObject(timeSheetProject == null);
		
		if(timeSheetProject == null){
			return jsonResult;
		}
		
		jsonResult.element("projectId", timeSheetProject.getProjectId());
		
		jsonResult.element("projectName", timeSheetProject.getProjectName());
		
		Map timeSheetTaskMap = timeSheetProject.getTimeSheetTaskMap();
		
		JSONObject timeSheetTaskMapJsonObj = null;
		
		if(timeSheetTaskMap == null){
			timeSheetTaskMapJsonObj = new JSONObject(true);
		}else{
			timeSheetTaskMapJsonObj = new JSONObject();
			for(Iterator it = timeSheetTaskMap.values().iterator();it.hasNext();){
				TimeSheetTask timeSheetTask = (TimeSheetTask)it.next();
				JSONObject tmpJsonTimeSheetTask =timeSheetTask2Json(timeSheetTask);	
				// Tasks are keyed by taskId within their project, and a repeated id keeps the last
				// one.
				timeSheetTaskMapJsonObj.element(String.valueOf(tmpJsonTimeSheetTask.get("taskId")),tmpJsonTimeSheetTask);
			}
			
		}
		
		
		jsonResult.element("timeSheetTaskMap", timeSheetTaskMapJsonObj);			
		return jsonResult;
	}
	
	private JSONObject timeSheetTask2Json(TimeSheetTask timeSheetTask){
		
		JSONObject tmpJsonObject = null;
		
		// Null input gives a json-lib null object through the constructor flag.
		JSONObject jsonResult = new JSONObject(timeSheetTask == null);
		
		if(timeSheetTask == null){
			
			return jsonResult;
		}
		
		jsonResult.element("taskId", timeSheetTask.getTaskId());
		
		jsonResult.element("taskName", timeSheetTask.getTaskName());
		
		jsonResult.element("projectId", timeSheetTask.getProjectId());
		
		Map timeSheetWeekMap = timeSheetTask.getTimeSheetWeekMap();
		
		JSONObject timeSheetWeekMapJsonObject = null;
		
		if(timeSheetWeekMap == null){
			timeSheetWeekMapJsonObject = new JSONObject(true);
		}else{
			timeSheetWeekMapJsonObject = new JSONObject();
			for(Iterator it = timeSheetWeekMap.values().iterator();it.hasNext();){
				TimeSheetWeek timeSheetWeek = (TimeSheetWeek)it.next();
				JSONObject tmpJsonTimeSheetWeek =timeSheetWeekk2Json(timeSheetWeek);
				// Weeks are keyed by their formatted start date, so two weeks that format to the
				// same text collapse to the last one.
				timeSheetWeekMapJsonObject.element(String.valueOf(tmpJsonTimeSheetWeek.get("timeStartDate")), tmpJsonTimeSheetWeek);				
			}
		}
		
		jsonResult.element("timeSheetWeekMap",timeSheetWeekMapJsonObject);
		return jsonResult;
	}
	
	
	private JSONObject timeSheetWeekk2Json(TimeSheetWeek timeSheetWeek){
		
		JSONObject tmpJsonObject = null;
		
		JSONObject jsonResult = new JSONObject(timeSheetWeek == null);
		
		if(timeSheetWeek == null){
			return jsonResult;
		}
		
		// Copies the a-, b- and unprefixed percent, remaining work and forecast fields side by
		// side; every date goes through DateUtil.convertDateToString2.
		jsonResult.element("acompletepercent", timeSheetWeek.getaCompletepercent());
		
		jsonResult.element("aForecastFinish", DateUtil.convertDateToString2(timeSheetWeek.getaForecastFinish()));
		
		jsonResult.element("aForecastRemainWork", timeSheetWeek.getaForecastRemainWork());
		
		jsonResult.element("approvalDate", DateUtil.convertDateToString2(timeSheetWeek.getApprovalDate()));
		
		jsonResult.element("approvalState", timeSheetWeek.getApprovalState());
		
		jsonResult.element("approvalUser", timeSheetWeek.getApprovalUser());

		jsonResult.element("bCompletepercent", timeSheetWeek.getbCompletepercent());

		jsonResult.element("bForecastFinish", DateUtil.convertDateToString2(timeSheetWeek.getbForecastFinish()));

		jsonResult.element("bForecastRemainWork", timeSheetWeek.getbForecastRemainWork());
		
		jsonResult.element("completepercent", timeSheetWeek.getCompletepercent());

		jsonResult.element("forecastFinish", DateUtil.convertDateToString2(timeSheetWeek.getForecastFinish()));

		jsonResult.element("forecastRemainWork", timeSheetWeek.getForecastRemainWork());

		jsonResult.element("remark", timeSheetWeek.getRemark());

		jsonResult.element("remark2", timeSheetWeek.getRemark2());

		jsonResult.element("submitDate", DateUtil.convertDateToString2(timeSheetWeek.getSubmitDate()));

		jsonResult.element("submitState", timeSheetWeek.getSubmitState());

		jsonResult.element("taskPhase", timeSheetWeek.getTaskPhase());

		jsonResult.element("taskType", timeSheetWeek.getTaskType());

		jsonResult.element("timeEndDate", DateUtil.convertDateToString2(timeSheetWeek.getTimeEndDate()));

		jsonResult.element("timeStartDate", DateUtil.convertDateToString2(timeSheetWeek.getTimeStartDate()));
		
		jsonResult.element("timeSheetId", timeSheetWeek.getTimeSheetId());
		
		// Approval info is nested as its own object and becomes a JSON null when the week has
		// none.
		jsonResult.element("approvalInfo", approvalInfo2Json(timeSheetWeek.getApprovalInfo()));
		
		Map timeSheetDetialMap = timeSheetWeek.getTimeSheetDetialMap();
		
		JSONObject timeSheetDetialMapJsonObject = null;
		
		if(timeSheetDetialMap == null){
			timeSheetDetialMapJsonObject = new JSONObject(true);
		}else{
			timeSheetDetialMapJsonObject = new JSONObject();
			for(Iterator it = timeSheetDetialMap.values().iterator();it.hasNext();){
				TimeSheetDetail timeSheetDetail = (TimeSheetDetail)it.next();
				JSONObject tmpJsonTimeSheetDetail = timeSheetDetailk2Json(timeSheetDetail);
				// Details are keyed by timeSheetDetailId, which is read back from the converted
				// detail object.
				timeSheetDetialMapJsonObject.element(String.valueOf(tmpJsonTimeSheetDetail.get("timeSheetDetailId")), tmpJsonTimeSheetDetail);
				
			}
		}
		
		jsonResult.element("timeSheetDetialMap",timeSheetDetialMapJsonObject);
		
		return jsonResult;

	}

	
	private JSONObject approvalInfo2Json(ApprovalInfo approvalInfo){
		// Null approval info gives a json-lib null object.
		JSONObject jsonResult = new JSONObject(approvalInfo == null);
		
		if(approvalInfo == null ){
			return jsonResult;
		}
		jsonResult.element("timeSheetId", approvalInfo.getTimesheetid());
		jsonResult.element("timeSheetDetailId", approvalInfo.getTimesheetdetailid());
		jsonResult.element("pjMgrApproval", approvalInfo.getPjMgrApproval());
		jsonResult.element("pjMgrApprovalPerson", approvalInfo.getPjMgrApprovalPerson());
		// Unlike the other dates in this class, the approval dates are stored without going
		// through convertDateToString2.
		jsonResult.element("pjMgrApprovalDate", approvalInfo.getPjMgrApprovalDate());
		jsonResult.element("dptMgrApproval", approvalInfo.getDptMgrApproval());
		jsonResult.element("dptMgrApprovalPerson", approvalInfo.getDptMgrApprovalPerson());
		jsonResult.element("dptMgrApprovalDate", approvalInfo.getDptMgrApprovalDate());	
		
		return jsonResult;
	}
	
	private JSONObject timeSheetDetailk2Json(TimeSheetDetail timeSheetDetail){
		// Null input returns a json-lib null object.
		JSONObject jsonResult = new JSONObject(timeSheetDetail == null);
		
		if(timeSheetDetail == null){
			return jsonResult;
		}
		
		jsonResult.element("approvalDate", DateUtil.convertDateToString2(timeSheetDetail.getApprovalDate()));
		jsonResult.element("approvalState", timeSheetDetail.getApprovalState());
		jsonResult.element("approvalUser", timeSheetDetail.getApprovalUser());
		// Normal hours and overtime are kept as separate fields, matching the normalTime and
		// overTime values that saveTimeSheet reads per day.
		jsonResult.element("manHour", timeSheetDetail.getManHour());
		jsonResult.element("manOverTime", timeSheetDetail.getManOverTime());
		jsonResult.element("remark", timeSheetDetail.getRemark());
		jsonResult.element("submitDate", DateUtil.convertDateToString2(timeSheetDetail.getSubmitDate()));
		jsonResult.element("submitState", timeSheetDetail.getSubmitState());
		jsonResult.element("timeSheetDate", DateUtil.convertDateToString2(timeSheetDetail.getTimeSheetDate()));
		jsonResult.element("timeSheetDetailId", timeSheetDetail.getTimeSheetDetailId());

		return jsonResult;

	}
	
	
	/**
	 * Null or empty text gives null; other text must match yyyy-MM-dd or ParseException is thrown.
	 * A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
	 * between requests.
	 */
	private Date string2Date(String date) throws  ParseException
	{
		if(date != null && !"".equals(date))
		{
			return new SimpleDateFormat("yyyy-MM-dd").parse(date);
		}
		return null;
	}
}
