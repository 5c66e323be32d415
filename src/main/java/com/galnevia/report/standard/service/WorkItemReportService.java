/*
 * Builds work item report data as JSON strings, chosen by the request's action name. The phase,
 * type and status reports each turn request fields into four condition objects (work item class
 * with status or type filters, project, department with its sequence key, and a creation date
 * range), attach them to a report object, run genReport against dbm and serialise chosen columns
 * under "jsonStr". The count report instead takes week or month offsets from today, converts them
 * to a date range through getWeekFromTo and adds a timescale condition. Helper methods catch their
 * own exceptions, flag the shared CommandResponse and return whatever map they had built.
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.report.condition.CreatorDateCondition;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.TimescaleCondition;
import com.galnevia.report.condition.WorkItemCondition;
import com.galnevia.report.org.WorkitemNumReport;
import com.galnevia.report.org.WorkitemPhaseReport;
import com.galnevia.report.org.WorkitemStatReport;
import com.galnevia.report.org.WorkitemTypeReport;
import com.galnevia.report.result.inf.IResult;
import com.galnevia.report.standard.dao.WorkItemReportDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WorkItemReportService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(WorkItemReportService.class.getName());
	@Override
	public CommandResponse service(Command command) throws CommandException {
		
		CommandRequest commandRequest = (CommandRequest)command;
		CommandResponse commandResponse = new CommandResponse();
		String actionName = commandRequest.getActionName();
		HashMap datas = commandRequest.getData();
		// Parsed outside the try block, so a non-numeric user ID escapes service as
		// NumberFormatException.
		int userid = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		
		WorkItemReportDAO workItemReportDAO = new WorkItemReportDAO();
		
		try{
			if (actionName.equals("initWorkitemNumReport")) {
				HashMap hashmap = getWorkitemNumReportDate(datas,commandResponse);
				commandResponse.setData(hashmap);
			}else if(actionName.equals("initWorkitemNumReportCon")){
				// Returns the types and statuses for the given work item class straight from
				// WorkItemReportDAO, with no condition objects involved.
				String workitemClassId = (String)datas.get("entityid");
				HashMap hashmap = workItemReportDAO.getTypeAndStat(dbm,workitemClassId);
				commandResponse.setData(hashmap);
			}else if(actionName.equals("initWorkitemStatReport")){
				HashMap hashmap = getWorkitemStatReportDate(datas,commandResponse);
				commandResponse.setData(hashmap);
			}else if(actionName.equals("initWorkitemTypeReport")){
				HashMap hashmap = getWorkitemTypeReportDate(datas,commandResponse);
				commandResponse.setData(hashmap);
			}else if(actionName.equals("initWorkitemPhaseReport")){
				HashMap hashmap = getWorkitemPhaseReportDate(datas,commandResponse);
				commandResponse.setData(hashmap);
			}
		}
		catch(Exception e){
			commandResponse.setRetMsg(e.getMessage());
			commandResponse.setFailFlag(true);
		}
		return commandResponse;
	}
	
	/**
	 * Groups work items by status and returns stat, num and scale columns; unlike the status
	 * report it accepts both status and type filters.
	 */
	public HashMap getWorkitemPhaseReportDate(HashMap datas,CommandResponse commandResponse){
		
		HashMap result = new HashMap();
		try{
			String entityid = (String)datas.get("entityid");
			String entitystat = (String)datas.get("entitystat");
			String entitytype = (String)datas.get("entitytype");
			String projectid = (String)datas.get("projectid");
			String departmentid = (String)datas.get("departmentid");
			String containsub = (String)datas.get("containsub");
			String starttime = (String)datas.get("starttime");
			String endtime = (String)datas.get("endtime");
			
			
			WorkitemPhaseReport report = new WorkitemPhaseReport();

			//----Project
			ProjectCondition projectCondition= new ProjectCondition();
			// A null, blank, "0" or "-1" project ID leaves the condition empty, and the empty
			// condition is still attached, so those values mean no project filter.
			if (projectid!=null && projectid.trim().length() != 0 && !"0".equals(projectid) && !"-1".equals(projectid)){
				int id = Integer.valueOf(projectid);
				projectCondition.addCondition("ID",id);
			}			
			
			//----dept
			DeptCondition deptCondition = new DeptCondition();
			// Only null, blank or "0" skip the department filter. When a department is given,
			// containsub must be present: "1" includes subdepartments, and a null value throws
			// NullPointerException, caught below as a failed report.
			if (departmentid!=null && departmentid.trim().length() != 0 && !"0".equals(departmentid)){
				
				// Integer.valueOf makes a non-numeric department ID fail with
				// NumberFormatException before the query runs; the sequence key found is passed to
				// the condition with the ID.
				String seq = dbm.executeQueryString("select dd.sequencekey from dpt_department dd where dd.departmentid = " + Integer.valueOf(departmentid));
				int id = Integer.valueOf(departmentid);
				deptCondition.addCondition("DEPTID",id);
				deptCondition.addCondition("INCSON",containsub.equals("1")?true:false);
				deptCondition.addCondition("SEQKEY",seq);
			}
			
			//--workitem
			WorkItemCondition workItemCondition= new WorkItemCondition(Integer.valueOf(entityid));
			// A status value holding several IDs, such as "1,2", is replaced by the single value
			// "3" before filtering.
			if(entitystat!=null && entitystat.contains(",") )
				entitystat = "3";
			if (entitystat!=null && entitystat.trim().length() != 0){
				workItemCondition.addCondition("STAT",entitystat);
			}
			if (entitytype!=null && entitytype.trim().length() != 0){
				workItemCondition.addCondition("TYPE",entitytype);
			}
			
			
			//---date---
			HashMap hashmap = new HashMap();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			
			SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
				
			// Parsing then reformatting normalises the start date to yyyy-MM-dd; a null or
			// unparseable value throws and fails the whole report, while text after a valid date
			// is ignored by parse.
			hashmap.put("datefrom", sdf0.format(sdf0.parse(starttime)));
				
			SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
				
			
			hashmap.put("dateto", sdf3.format(sdf3.parse(endtime)));
			
			// The normalised strings are parsed back into Date values for the creation date range.
			Date datefrom = sdf1.parse((String)hashmap.get("datefrom"));
			Date dateto = sdf2.parse((String)hashmap.get("dateto"));
			// The pair keeps start then end as given; nothing here checks that start precedes end.
			DatePair datePair = new DatePair(datefrom,dateto);
			
			CreatorDateCondition creatorDateCondition = new CreatorDateCondition();
			creatorDateCondition.addCondition("DATEPAIR", datePair);
		
			// All four conditions are attached every time, including ones left empty above.
			report.addCondition(workItemCondition);
			report.addCondition(creatorDateCondition);
			report.addCondition(deptCondition);
			report.addCondition(projectCondition);
			
			IResult result2 = report.genReport(dbm);	
			List fieldslist = new ArrayList();
			fieldslist.add("stat");
			fieldslist.add("num");
			fieldslist.add("scale");
			// The field list selects which result columns are serialised into the JSON string.
			result.put("jsonStr",result2.getJSonResult(fieldslist));
			
		}catch(Exception e){
			e.printStackTrace();
			commandResponse.setRetMsg(e.getMessage());
			commandResponse.setFailFlag(true);
		}
		
		return result;
	}
	
	/**
	 * Same pipeline as the phase report grouped by type: it filters on status only and returns
	 * type, num and scale columns.
	 */
	public HashMap getWorkitemTypeReportDate(HashMap datas,CommandResponse commandResponse){
		
		HashMap result = new HashMap();
		try{
			String entityid = (String)datas.get("entityid");
			String entitystat = (String)datas.get("entitystat");
			String projectid = (String)datas.get("projectid");
			String departmentid = (String)datas.get("departmentid");
			String containsub = (String)datas.get("containsub");
			String starttime = (String)datas.get("starttime");
			String endtime = (String)datas.get("endtime");
			
			
			WorkitemTypeReport report = new WorkitemTypeReport();

			//----Project
			ProjectCondition projectCondition= new ProjectCondition();
			if (projectid!=null && projectid.trim().length() != 0 && !"0".equals(projectid) && !"-1".equals(projectid)){
				int id = Integer.valueOf(projectid);
				
				projectCondition.addCondition("ID",id);
			}			
			
			//----dept
			DeptCondition deptCondition = new DeptCondition();
			if (departmentid!=null && departmentid.trim().length() != 0 && !"0".equals(departmentid)){
				
				String seq = dbm.executeQueryString("select dd.sequencekey from dpt_department dd where dd.departmentid = " + Integer.valueOf(departmentid));
				int id = Integer.valueOf(departmentid);
				deptCondition.addCondition("DEPTID",id);
				deptCondition.addCondition("INCSON",containsub.equals("1")?true:false);
				deptCondition.addCondition("SEQKEY",seq);
			}
			
			//--workitem
			WorkItemCondition workItemCondition= new WorkItemCondition(Integer.valueOf(entityid));
			// Multi-value statuses collapse to "3" as in the phase report.
			if(entitystat!=null && entitystat.contains(",") )
				entitystat = "3";
			if (entitystat!=null && entitystat.trim().length() != 0){
				workItemCondition.addCondition("STAT",entitystat);
			}
			
			
			//---date---
			HashMap hashmap = new HashMap();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			
			SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
				
			hashmap.put("datefrom", sdf0.format(sdf0.parse(starttime)));
				
			SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
				
			
			hashmap.put("dateto", sdf3.format(sdf3.parse(endtime)));
			
			Date datefrom = sdf1.parse((String)hashmap.get("datefrom"));
			Date dateto = sdf2.parse((String)hashmap.get("dateto"));
			DatePair datePair = new DatePair(datefrom,dateto);
			
			CreatorDateCondition creatorDateCondition = new CreatorDateCondition();
			creatorDateCondition.addCondition("DATEPAIR", datePair);
		
			report.addCondition(workItemCondition);
			report.addCondition(creatorDateCondition);
			report.addCondition(deptCondition);
			report.addCondition(projectCondition);
			
			IResult result2 = report.genReport(dbm);	
			List fieldslist = new ArrayList();
			fieldslist.add("type");
			fieldslist.add("num");
			fieldslist.add("scale");
			result.put("jsonStr",result2.getJSonResult(fieldslist));
			
		}catch(Exception e){
			e.printStackTrace();
			commandResponse.setRetMsg(e.getMessage());
			commandResponse.setFailFlag(true);
		}
		
		return result;
	}
	
	/**
	 * Same pipeline grouped by status: it filters on type only, with no status condition, and
	 * returns stat, num and scale columns.
	 */
	public HashMap getWorkitemStatReportDate(HashMap datas,CommandResponse commandResponse){
		
		HashMap result = new HashMap();
		try{
			String entityid = (String)datas.get("entityid");
			String entitytype = (String)datas.get("entitytype");
			String projectid = (String)datas.get("projectid");
			String departmentid = (String)datas.get("departmentid");
			String containsub = (String)datas.get("containsub");
			String starttime = (String)datas.get("starttime");
			String endtime = (String)datas.get("endtime");
			
			
			WorkitemStatReport report = new WorkitemStatReport();

			//----Project
			ProjectCondition projectCondition= new ProjectCondition();
			if (projectid!=null && projectid.trim().length() != 0 && !"0".equals(projectid) && !"-1".equals(projectid)){
				int id = Integer.valueOf(projectid);
				projectCondition.addCondition("ID",id);
			}			
			
			//----dept
			DeptCondition deptCondition = new DeptCondition();
			if (departmentid!=null && departmentid.trim().length() != 0 && !"0".equals(departmentid)){
				
				String seq = dbm.executeQueryString("select dd.sequencekey from dpt_department dd where dd.departmentid = " + Integer.valueOf(departmentid));
				int id = Integer.valueOf(departmentid);
				deptCondition.addCondition("DEPTID",id);
				deptCondition.addCondition("INCSON",containsub.equals("1")?true:false);
				deptCondition.addCondition("SEQKEY",seq);
			}
			
			//--workitem
			WorkItemCondition workItemCondition= new WorkItemCondition(Integer.valueOf(entityid));
			if (entitytype!=null && entitytype.trim().length() != 0){
				workItemCondition.addCondition("TYPE",entitytype);
			}
			
			
			//---date---
			HashMap hashmap = new HashMap();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			
			SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
				
			hashmap.put("datefrom", sdf0.format(sdf0.parse(starttime)));
				
			SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
				
			
			hashmap.put("dateto", sdf3.format(sdf3.parse(endtime)));
			
			Date datefrom = sdf1.parse((String)hashmap.get("datefrom"));
			Date dateto = sdf2.parse((String)hashmap.get("dateto"));
			DatePair datePair = new DatePair(datefrom,dateto);
			
			CreatorDateCondition creatorDateCondition = new CreatorDateCondition();
			creatorDateCondition.addCondition("DATEPAIR", datePair);
		
			report.addCondition(workItemCondition);
			report.addCondition(creatorDateCondition);
			report.addCondition(deptCondition);
			report.addCondition(projectCondition);
			
			IResult result2 = report.genReport(dbm);	
			List fieldslist = new ArrayList();
			fieldslist.add("stat");
			fieldslist.add("num");
			fieldslist.add("scale");
			result.put("jsonStr",result2.getJSonResult(fieldslist));
			
		}catch(Exception e){
			e.printStackTrace();
			commandResponse.setRetMsg(e.getMessage());
			commandResponse.setFailFlag(true);
		}
		
		return result;
	}
	
	/**
	 * Counts work items per week or month over a range given as offsets from today; it adds no
	 * department condition and returns prd, num and scale columns.
	 */
	public HashMap getWorkitemNumReportDate(HashMap datas,CommandResponse commandResponse){
		HashMap map = new HashMap();
		try{
				String entityid = (String)datas.get("entityid");
				String entitytype = (String)datas.get("entitytype");
				String entitystat = (String)datas.get("entitystat");
				String projectid = (String)datas.get("projectid");
				String timelevel = (String)datas.get("timelevel");
				
				String wtimefrom = (String)datas.get("wtimefrom");
				String wtimeto = (String)datas.get("wtimeto");
				String mtimefrom = (String)datas.get("mtimefrom");
				String mtimeto = (String)datas.get("mtimeto");
				// A comma-separated status list is replaced by "3", matching the other reports.
				if (entitystat!=null && entitystat.contains(",")){
					entitystat = "3";
				} 
				WorkitemNumReport workitemNumReport = new WorkitemNumReport();
				
				WorkItemCondition workItemCondition = new WorkItemCondition(Integer.parseInt(entityid));
				if (entitystat!=null && entitystat.trim().length()!=0){
					workItemCondition.addCondition("STAT",entitystat);
				}
				if (entitytype!=null && entitytype.trim().length()!=0){
					workItemCondition.addCondition("TYPE",entitytype);
				}
				
				ProjectCondition projectCondition = new ProjectCondition();
				if (projectid!=null && projectid.trim().length() != 0 && !"0".equals(projectid) && !"-1".equals(projectid)){
					int id = Integer.valueOf(projectid);
					projectCondition.addCondition("ID",id);
				}
				
				
				TimescaleCondition timescaleCondition = new TimescaleCondition();
				// The raw timelevel goes in as the period; "1" uses the week fields below and any
				// other value, null included, uses the month fields.
				timescaleCondition.addCondition("PERIOD", timelevel);
				
				/*
				  按周或按月将时间条件转换为起止日期
				 */
				HashMap tmpHashmap = new HashMap();
				// Both paths call getWeekFromTo, which checks timelevel again to choose between
				// week and month boundaries.
				if ("1".equals(timelevel)){
					tmpHashmap = getWeekFromTo(wtimefrom,wtimeto,timelevel);
				}else{
					tmpHashmap = getWeekFromTo(mtimefrom,mtimeto,timelevel);
				}
				


				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				// The helper returns yyyy-MM-dd strings, so these parses read its output back into
				// dates.
				Date datefrom = sdf1.parse((String)tmpHashmap.get("datefrom"));
				Date dateto = sdf2.parse((String)tmpHashmap.get("dateto"));
				DatePair datePair = new DatePair(datefrom,dateto);
				
				CreatorDateCondition creatorDateCondition = new CreatorDateCondition();
				creatorDateCondition.addCondition("DATEPAIR", datePair);
			
				workitemNumReport.addCondition(workItemCondition);
				workitemNumReport.addCondition(projectCondition);
				workitemNumReport.addCondition(timescaleCondition);
				workitemNumReport.addCondition(creatorDateCondition);
				
				//-----get results
				IResult result = workitemNumReport.genReport(dbm);	
				
				/*
				  查询结果 列出需要显示的列
				 */
				
				List fieldsList = new ArrayList();
				fieldsList.add("prd");
				fieldsList.add("num");
				fieldsList.add("scale");
				
				// The JSON string is the only entry; on failure the map stays empty.
				map.put("jsonStr", result.getJSonResult(fieldsList));

			}catch(Exception e){
				e.printStackTrace();
				commandResponse.setRetMsg(e.getMessage());
				commandResponse.setFailFlag(true);
			}
		
		return map;
	}
	
	/**
	 * Converts two period offsets, counted back from the current date, into yyyy-MM-dd strings
	 * under "datefrom" and "dateto". The from offset yields the first day of its period and the to
	 * offset the last day of its period, so in week mode from=4, to=0 spans the week four weeks
	 * ago through the current week. Non-numeric offsets throw NumberFormatException, caught by
	 * getWorkitemNumReportDate.
	 */
	private HashMap getWeekFromTo(String wtimefrom,String wtimeto,String timelevel){
		HashMap map = new HashMap();
		if ("1".equals(timelevel)){
			Calendar calendar = Calendar.getInstance();
			// Subtracting 7 days per week from the day of month can go below 1; the default
			// lenient Calendar rolls that into earlier months, so day 10 minus 14 lands in the
			// previous month.
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)-7*(Integer.parseInt(wtimefrom)));
			// Week boundaries come from DateUtil2, which decides which weekday starts the week.
			Date date = DateUtil2.getFirstDayOfWeek(calendar.getTime());
			
			Calendar calendar1 = Calendar.getInstance();
			calendar1.set(Calendar.DATE, calendar1.get(Calendar.DATE)-7*(Integer.parseInt(wtimeto)));
			Date date2 = DateUtil2.getLastDayOfWeek(calendar1.getTime());
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			
			
			sdf1.format(date);
			sdf1.format(date2);
			
			map.put("datefrom", sdf1.format(date));
			
			map.put("dateto", sdf2.format(date2));
		}else{
			
			Calendar calendar = Calendar.getInstance();
			// Calendar.add adjusts the year as needed, so two months back from January lands in
			// November of the previous year, and a day past the shorter month's end is clamped to
			// its last day.
			calendar.add(Calendar.MONTH, -Integer.parseInt(wtimefrom));
			Date date = DateUtil2.getFirstDayOfMonth(calendar.getTime());
			
			Calendar calendar1 = Calendar.getInstance();
			calendar1.add(Calendar.MONTH, -Integer.parseInt(wtimeto));
			// The to offset supplies the last day of its month, closing the range.
			Date date2 = DateUtil2.getLastDayOfMonth(calendar1.getTime());
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			
			
			sdf1.format(date);
			sdf1.format(date2);
			
			map.put("datefrom", sdf1.format(date));
			
			
			map.put("dateto", sdf2.format(date2));
		}
		return map;
	}
	
}
