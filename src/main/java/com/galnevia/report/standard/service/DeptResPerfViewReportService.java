/*
 * Serves a department resource-performance report and the option lists for its filter form,
 * through two command actions. The "initDeptResPerfViewReportCon" action returns a month list, a
 * week list and the resource types read from cfg_resourcetype. The "initDeptResPerfViewReport"
 * action turns request fields into department, timescale and date-range conditions, runs
 * DeptResPerfViewReport with paging, and returns JSON plus a record total. The helpers getWeekList
 * and getMonthList produce the date strings that getft later parses back into a start and end
 * date.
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
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ResLoadDateCondition;
import com.galnevia.report.condition.TimescaleCondition;
import com.galnevia.report.org.DeptResPerfViewReport;
import com.galnevia.report.result.inf.IResult;
import com.galnevia.report.standard.dao.WorkItemReportDAO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DeptResPerfViewReportService extends AbstractService{
	private static ILogger log = LoggerManager.getInstance().create(
			DeptResPerfViewReportService.class.getName());

	/**
	 * An action name matching neither branch returns an empty response that is not flagged as
	 * failed.
	 */
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		CommandResponse rsp = new CommandResponse();

		String actionName = req.getActionName();
		HashMap data = req.getData();
		int resid=Integer.parseInt(req.getUserInfo().getUserID());
		WorkItemReportDAO workitemReportDAO = new WorkItemReportDAO();
		try {
			// Both helpers catch their own exceptions and set the fail flag on rsp themselves, so
			// this outer catch is reached only by errors raised outside them.
			if (actionName.equals("initDeptResPerfViewReportCon")) {
				rsp.setData(this.getDeptResPerfViewReportConDate(data, rsp));
			}
			else if (actionName.equals("initDeptResPerfViewReport")) {
				rsp.setData(this.getDeptResPerfViewReportDate(data, rsp));
			}
				

		}
	
		catch (Exception ex) {
			rsp.setRetMsg(ex.getMessage());
			rsp.setFailFlag(true);
			return rsp;
		}
		
		return rsp;
	}
	
	
	
	
	
	/**
	 * Any missing or malformed field, including "start" or "limit", ends up in the catch below, so
	 * the caller gets the fail flag and an empty map.
	 */
	public HashMap getDeptResPerfViewReportDate(HashMap dataMap, CommandResponse response){
		HashMap rsMap=new HashMap();
		try {
			String timeLevel=(String)dataMap.get("timelevel");
			String timeMonth=(String)dataMap.get("timemonth");
			String timeWeek=(String)dataMap.get("timeweek");
			String departmentId=(String)dataMap.get("departmentid");
			String containSub=(String)dataMap.get("containsub");
			
			int start=Integer.parseInt((String)dataMap.get("start"));
			int limit=Integer.parseInt((String)dataMap.get("limit"));
			
				DeptResPerfViewReport rpt = new DeptResPerfViewReport();
				
				
				DeptCondition deptCon = new DeptCondition();
				// A blank id or "0" adds no department filter, but the empty DeptCondition is
				// still attached below. When an id is given, "containsub" must be present or the
				// equals call throws and the request fails through the catch.
				if (departmentId != null
						&& departmentId.trim().length() != 0
						&& !"0".equals(departmentId)) {
					
					deptCon.addCondition("DEPTID", Integer.valueOf(departmentId));
					String seqKey = dbm
							.executeQueryString("select dd.sequencekey from dpt_department dd where dd.departmentid = "
									+ departmentId);
					deptCon.addCondition("INCSON", containSub.equals("1"));
					deptCon.addCondition("SEQKEY", seqKey);

				} 
				TimescaleCondition timeCon = new TimescaleCondition();
				
				timeCon.addCondition("PERIOD", timeLevel);	
				
				ResLoadDateCondition resCorte=new ResLoadDateCondition();
				Date df=null;
				Date dt=null;
				HashMap dateMap=new HashMap();
				// Only the timescale value decides which input is parsed. When it is "1" the week
				// string (yyyy-MM-dd) is used; otherwise the month string (yyyy-MM) is used.
				if("1".equals(timeLevel)){
				dateMap=getft(timeLevel,timeWeek);
				df=(java.util.Date) dateMap.get("df");
				dt=(java.util.Date) dateMap.get("dt");
				}else{
					dateMap=getft(timeLevel,timeMonth);
					df=(java.util.Date) dateMap.get("df");
					dt=(java.util.Date) dateMap.get("dt");
				}
				DatePair dp=new DatePair(df,dt);
				resCorte.addCondition("DATEPAIR", dp);	
				
				rpt.addCondition(deptCon);
				rpt.addCondition(timeCon);
				rpt
						.addCondition(resCorte);
				// The paging is set before genReport runs, and getPageRecNum is read only after
				// it, so the total belongs to this query.
				rpt.setPage(start, limit);
				IResult rst = rpt.genReport(this.dbm);
				// The order of these keys sets the fields and their order in each JSON row built
				// by getJSonResult.
				List list = new ArrayList();
				list.add("deptname");
				list.add("resnum");
				list.add("calwork");
				list.add("assignwork");	
				list.add("timework");
				list.add("pjtswork");
				list.add("commonwork");
				list.add("misswork");
				list.add("bhd");
				list.add("gszb");
				list.add("gzfh");
				list.add("gsxn");
				String strReport = rst.getJSonResult(list);
				rsMap.put("jsonStr", strReport);
				rsMap.put("total", rpt.getPageRecNum());
		} catch (Exception e) {
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		
		return rsMap;
		
	}
	
	
	
	/**
	 * Each list is replaced by an empty one when its source returns null, so the client always
	 * receives all three keys.
	 */
	public HashMap getDeptResPerfViewReportConDate(HashMap dataMap, CommandResponse response){
		HashMap rsMap=new HashMap();
		List monthList=null;
		List weekList=null;
		Vector resTypeV = null; 
		try {
			//月份列表
			monthList=getMonthList();
			if(monthList==null){
				monthList=new ArrayList();
			}
			rsMap.put("monthList", monthList);
			//星期列表
			weekList=getWeekList();
			if(weekList==null){
				weekList=new ArrayList();
			}
			
			rsMap.put("weekList", weekList);
			resTypeV = dbm.executeQueryVector3("select a.resourcetypeid,a.name from cfg_resourcetype a");
			if (resTypeV == null) {
				resTypeV = new Vector();
			}
			
			
			rsMap.put("resTypeVector", resTypeV);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		
		return rsMap;
		
	}
	
	
	//获得星期列表   从当前时间算起向前推
		public List getWeekList(){
			// Produces 54 yyyy-MM-dd strings, newest first, starting one week before today. These
			// are the values getft later parses when the timescale is "1".
			List weekList=new ArrayList();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			for(int i=1;i<=54;i++){
				//当前日期
				Calendar ca = Calendar.getInstance();
				// Calendar is lenient by default, so a day number at or below zero rolls back into
				// earlier months. For example, i=3 moves the date 21 days back.
				ca.set(Calendar.DATE, ca.get(Calendar.DATE) - 7*i);
				// Each label is the date returned by DateUtil2.getFirstDayOfWeek for the shifted
				// day, not the shifted day itself.
				Date df=DateUtil2.getFirstDayOfWeek(ca.getTime());
				
				weekList.add(sdf.format(df));
				
			}
			return weekList;
		}
	
		//获得月份列表   从当前时间算起向前推
		public List getMonthList(){
			List monthList=new ArrayList();
			
				// Produces 13 yyyy-MM strings, newest first. If the current month is M, the
				// entries run from M-1 back to M-13.
				for(int i=1;i<=13;i++){
				SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM");
				//当前日期
				Calendar ca = Calendar.getInstance();
				ca.add(Calendar.MONTH, -i);
				Date df=DateUtil2.getFirstDayOfMonth(ca.getTime());
				
				monthList.add(simpleDateFormat.format(df));
				}
			return monthList;
		}
		
		//通过度量刻度和给定时间  计算该时间维度下的开始和结束日期
		public HashMap getft(String timeLevel,String dataTime) throws ParseException{
			// Returns a map holding "df" (parsed start) and "dt" (end). A text that does not match
			// the pattern throws ParseException to the caller.
			HashMap dateMap=new HashMap();
			Date df=null;
			Date dt=null;
			
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat dateFormat1=new SimpleDateFormat("yyyy-MM-dd");
			
			if("1".equals(timeLevel)){
				df=dateFormat1.parse(dataTime);
				dt=DateUtil2.getLastDayOfWeek(df);
				
				dateMap.put("df", df);
				dateMap.put("dt", dt);
			}else{
				// Appending "-01" lets the yyyy-MM month value parse as the first day of that
				// month, for example "yyyy-MM" becomes "yyyy-MM-01".
				dataTime=dataTime+"-01";
				df=dateFormat.parse(dataTime);
				
				dt=DateUtil2.getLastDayOfMonth(df);
				dateMap.put("df", df);
				dateMap.put("dt", dt);
			}
			return dateMap;
		}
}
