/*
 * Serves two paged reports of missing timesheets to a command dispatcher. service reads the action
 * name and hands the request's data map to one of two builders. Each builder turns the paging,
 * date, resource, department and timesheet-status strings into condition objects and adds them to
 * a report object. It runs that report against the dbm that AbstractService provides and returns a
 * map with the JSON rows and the page record count. The project variant also filters by one
 * project id. isError reads a finished response and stores the first problem it finds as the
 * request attribute "errorMessage".
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DatePair;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.TimesheetDateCondition;
import com.galnevia.report.condition.TimesheetMissCondition;
import com.galnevia.report.org.MissTimesheetReport;
import com.galnevia.report.org.ProjMissTimesheetReport;
import com.galnevia.report.result.inf.IResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * service of getting the resource forget timesheet report
 */

public class ResForgetTimesheetReportService extends AbstractService{
	
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());
	/**
	 * dispatches the command request by its action name
	 */
	public CommandResponse service(Command command) throws CommandException{
		
		CommandRequest request = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		request.getUserInfo();
		String actionName = request.getActionName();
		HashMap hmRet = null;
		HashMap hm = request.getData();
		HashMap reurnHashMap = new HashMap();
		try{				
			// An action name that matches neither branch returns the response with no data and no
			// error set. A null action name throws inside the try and ends in the catch below.
			if(actionName.equals("getResForgetTimesheetData")){
				hmRet = getResForgetTimesheetData(hm ,response);
				response.setData(hmRet);
			}else if(actionName.equals("getProjectForgetTimesheetData")){
				hmRet = getProjectForgetTimesheetData(hm ,response);
				response.setData(hmRet);
			}
		}catch(Exception e){
			// Only exceptions that escape a builder reach this catch, because both builders catch
			// their own. The exception object itself, not its message, is stored under "errorMsg".
			reurnHashMap.put("errorMsg", e);
			response.setData(reurnHashMap);
			response.setIsException(true);
			response.setErrorCode(e.getMessage());
			response.setRetMsg(e.getMessage());
			return response;
		}
		return response;
	}	
	
	/**
	 * get the project forget timesheet data
	 */
	private HashMap getProjectForgetTimesheetData(HashMap hm,
			CommandResponse response) {
		
		// If anything fails before the final puts, this map comes back empty. The caller can then
		// tell success from failure only by the flags set on the response.
		HashMap hmRet =  new HashMap();
		try {			
			String projectId = (String)hm.get("projectid");
			String starttime = (String)hm.get("starttime");
			String endtime = (String)hm.get("endtime");
			String resName = (String)hm.get("ressourcename");
			String deptID = (String)hm.get("departmentid");
			String containSub = (String)hm.get("containsub");
			String timesheetType = (String)hm.get("timesheettype");
			// start, limit and weeksize must be decimal integer strings. A missing key passes null
			// to parseInt, which throws NumberFormatException, and the catch below handles it.
			int start = Integer.parseInt((String)hm.get("start"));
			int limit = Integer.parseInt((String)hm.get("limit"));
			int weeksize = Integer.parseInt((String)hm.get("weeksize"));
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			 // Both dates must be in yyyy-MM-dd form. The parser is lenient by default, so an
			 // out-of-range field such as month 13 rolls over into the next year instead of
			 // failing.
			 Date df =sdf1.parse(starttime);
			 Date dt =sdf2.parse(endtime);
			
			DatePair dp = new DatePair(df,dt);
			TimesheetDateCondition tdc = new TimesheetDateCondition();
			tdc.addCondition("DATEPAIR", dp);
			
			ResCondition rc = new ResCondition();
			// The resource name is added even when it is null or empty, unlike the department
			// condition.
			rc.addCondition("RESNAME", resName);
			
			DeptCondition  dc = null;
			// With deptID null, !"".equals(null) is true but deptID != null is false, so the
			// filter is skipped without a NullPointerException. An empty string fails the first
			// test.
			if(!"".equals(deptID) && deptID != null){
				if(dc == null){
					dc = new DeptCondition();
				}
				dc.addCondition("DEPTID", deptID);
				// Sub-departments are included only for the exact value "1". Any other value, null
				// included, excludes them.
				if("1".equals(containSub)){
					dc.addCondition("INCSON",true);
				}else{
					dc.addCondition("INCSON",false);
				}
			}
			ProjectCondition pc = new ProjectCondition();
			// A missing or non-numeric projectid throws here, so only the empty map is returned.
			pc.addCondition("ID",  Integer.parseInt(projectId));
			
			TimesheetMissCondition tmc = new TimesheetMissCondition();
			tmc.addCondition("STAT", timesheetType);
			
			ProjMissTimesheetReport ptr = new ProjMissTimesheetReport();
			ptr.addCondition(tdc);
			ptr.addCondition(rc);
			if(dc != null){
				ptr.addCondition(dc);
			}
			ptr.addCondition(tmc);
			// The paging window is set before genReport runs, and getPageRecNum is read after it.
			ptr.setPage(start, limit);
			ptr.addCondition(pc);
			IResult result = ptr.genReport(dbm);
			// There are five fixed columns, followed by one column per week, numbered from 0. For
			// weeksize 3 the list ends TIMESHEET0, TIMESHEET1, TIMESHEET2, giving eight columns. A
			// weeksize of zero or less leaves only the five fixed ones.
			List filedList = new ArrayList();
			filedList.add("RESNAME");
			filedList.add("RESCODE");
			filedList.add("DEPTNAME");
			filedList.add("childnum");
			filedList.add("TIMESHEET");
			for(int i=0; i<weeksize; i++){
				filedList.add("TIMESHEET"+i);
			}
			hmRet.put("jsonStr", result.getJSonResult(filedList));
			// The page record count is turned into a string by concatenating it with "".
			hmRet.put("pagerecnum",ptr.getPageRecNum()+"");
		} catch (Exception e) {
			// The error is flagged on the same response instead of being rethrown. service
			// therefore still stores whatever map this method returns.
			e.printStackTrace();
			response.setIsException(true);
			response.setErrorCode(e.getMessage());
			response.setRetMsg(e.getMessage());
		}
		return hmRet;
	}

	/**
	 * This builds the same report as the project variant without a project condition, using
	 * MissTimesheetReport instead of ProjMissTimesheetReport. It takes the same map keys, gives
	 * the same output columns and handles errors the same way.
	 */
	private HashMap getResForgetTimesheetData(HashMap hm,
			CommandResponse response) {
		
		HashMap hmRet =  new HashMap();
		try {
			String starttime = (String)hm.get("starttime");
			String endtime = (String)hm.get("endtime");
			String resName = (String)hm.get("ressourcename");
			String deptID = (String)hm.get("departmentid");
			String containSub = (String)hm.get("containsub");
			String timesheetType = (String)hm.get("timesheettype");
			int start = Integer.parseInt((String)hm.get("start"));
			int limit = Integer.parseInt((String)hm.get("limit"));
			int weeksize = Integer.parseInt((String)hm.get("weeksize"));
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			 Date df =sdf1.parse(starttime);
			 Date dt =sdf2.parse(endtime);
			
			DatePair dp = new DatePair(df,dt);
			TimesheetDateCondition tdc = new TimesheetDateCondition();
			tdc.addCondition("DATEPAIR", dp);
			
			ResCondition rc = new ResCondition();
			rc.addCondition("RESNAME", resName);
			
			DeptCondition  dc = null;
			if(!"".equals(deptID) && deptID != null){
				if(dc == null){
					dc = new DeptCondition();
				}
				dc.addCondition("DEPTID", deptID);
				if("1".equals(containSub)){
					dc.addCondition("INCSON",true);
				}else{
					dc.addCondition("INCSON",false);
				}
			}
			
			TimesheetMissCondition tmc = new TimesheetMissCondition();
			tmc.addCondition("STAT", timesheetType);
			
			MissTimesheetReport tr = new MissTimesheetReport();
			tr.addCondition(tdc);
			tr.addCondition(rc);
			if(dc != null){
				tr.addCondition(dc);
			}
			tr.addCondition(tmc);
			tr.setPage(start, limit);
			IResult result = tr.genReport(dbm);
			
			List filedList = new ArrayList();
			filedList.add("RESNAME");
			filedList.add("RESCODE");
			filedList.add("DEPTNAME");
			filedList.add("childnum");
			filedList.add("TIMESHEET");
			for(int i=0; i<weeksize; i++){
				filedList.add("TIMESHEET"+i);
			}
			hmRet.put("jsonStr", result.getJSonResult(filedList));
			hmRet.put("pagerecnum",tr.getPageRecNum()+"");
			
		} catch (Exception e) {
			e.printStackTrace();
			response.setIsException(true);
			response.setErrorCode(e.getMessage());
			response.setRetMsg(e.getMessage());
		}
		return hmRet;
	}

	/**
	 * The writer is closed after writing, so nothing more can be written to this response
	 * afterwards.
	 */
	private void Write2Page(String jsonStr, HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter();
		out.write(jsonStr);
		out.close();
	}
	
	/**
	 * The servlet API applies this encoding only if it is set before any request parameter or body
	 * is read.
	 */
	private void setCharSet(HttpServletRequest request){
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * 检查返回CommandResponse是否异常，并输出异常信息
	 * @param response CommandResponse
	 * @param request Servlet
	 * @return boolean 是否异常
	 */
	private boolean isError(CommandResponse response, HttpServletRequest request)
	{
		// Each check runs only while fail is still false. A null response therefore stops before
		// the getters are called, and only the first matching message is stored. A response that
		// has both the fail flag and the exception flag gets the fail-flag message.
		boolean fail = false;
		if(!fail)
		{
			if(response==null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				fail = true;
			}
		}
		
		if(!fail)
		{
			if(response.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + response.getRetMsg());
				fail = true;
			}
		}
		
		if(!fail)
		{
			if(response.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + response.getRetMsg());
				fail = true;
			}
		}
		return fail;
	}
}
