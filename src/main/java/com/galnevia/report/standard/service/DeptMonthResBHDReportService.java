/*
 * Serves a month-by-month department report through three actions: form choices, the paged report
 * and column labels. Its starttime and endtime are whole-month offsets back from the current
 * month, not dates; offset k means k + 1 months ago, so offset 0 is the previous month. getColumn,
 * getft and the TIMESHEET key count all derive from the same two offsets. A start offset at least
 * as large as the end offset gives a range that runs from oldest to newest.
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
import com.galnevia.report.org.DeptMonthResBHDReport;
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

public class DeptMonthResBHDReportService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
	DeptMonthResBHDReportService.class.getName());



	/**
	 * Dispatches on the action name as the contract service does. An unknown action returns an
	 * empty response, and the user id parse sits outside the try block.
	 */
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap data = request.getData();
		int userid = Integer.parseInt(request.getUserInfo().getUserID());

		WorkItemReportDAO dao = new WorkItemReportDAO();
		try{
			if(actionName.equals("initDeptMonthResBHDReportCon")){
				response.setData(getDeptMonthResBHDReportConDate(data,response));
			}else if(actionName.equals("initDeptMonthResBHDReport")){
				response.setData(getDeptMonthResBHDReportDate(data,response));
			}else if(actionName.equals("getColumn")){
				response.setData(getColumn(data,response));
			}

			return response;
		}catch(Exception e){
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}

	}

	public HashMap getColumn(HashMap data, CommandResponse response){
		HashMap hs = new HashMap();
		StringBuffer bf = new StringBuffer("");
		try{
			String stm =data.get("starttime").toString();
			String etm =data.get("endtime").toString();
			// Offsets become months-ago counts: start 2 and end 0 give x = 3 and y = 1, and labels
			// for three, two and one months ago, oldest first, with a trailing comma. Calendar.add
			// clamps the day of the month, so a month-end date does not skip a month.
			int x = Integer.parseInt(stm)+1;
			int y = Integer.parseInt(etm)+1;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			for(int i = x;i>=y;i--){
				Calendar c = Calendar.getInstance();
				c.add(Calendar.MONTH, -i);
				bf.append(sdf.format(DateUtil2.getFirstDayOfMonth(c.getTime()))).append(",");
			}
			hs.put("column", bf.toString());
		}catch(Exception e){
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return hs;
	}


	/**
	 * Runs the paged report over the offset range and returns "jsonStr", "total" and "count".
	 * Errors are printed, leave those keys out and set the fail flag.
	 */
	public HashMap getDeptMonthResBHDReportDate(HashMap data, CommandResponse response){
		HashMap hs = new HashMap();
		try{
			String timeStartTime  = (String)data.get("starttime");
			String timeEndTime  = (String)data.get("endtime");
			String deptID = (String)data.get("departmentid");
			String containsub =(String)data.get("containsub");
			int begin = Integer.parseInt((String)data.get("start"));
			int length = Integer.parseInt((String)data.get("limit"));

			DeptMonthResBHDReport report=new DeptMonthResBHDReport();
			DeptCondition dept=new DeptCondition();
			// The department condition is always added to the report here; it stays empty when no
			// department is given.
			if(deptID==null||deptID.trim().length()==0||"0".equals(deptID)){

			}else{
				dept.addCondition("DEPTID",Integer.valueOf(deptID));
				String seqkey=dbm.executeQueryString("select dd.sequencekey from dpt_department dd where dd.departmentid = " + deptID );
				dept.addCondition("INCSON", containsub.equals("1"));
				dept.addCondition("SEQKEY",seqkey);
			}
			ResLoadDateCondition loadtime    = new ResLoadDateCondition();
			Date df=null;
			Date dt=null;
			HashMap reshm=new HashMap();
			reshm=getft(timeStartTime, timeEndTime);
			df=(Date) reshm.get("df");
			dt=(Date) reshm.get("dt");
			loadtime.addCondition("DATEPAIR", new DatePair(df, dt));

			report.addCondition(dept);
			report.addCondition(loadtime);
			report.setPage(begin, length);
			IResult result=report.genReport(dbm);
			List columnkey=new ArrayList();
			columnkey.add("deptname");
			columnkey.add("owner");
			// p = start - end matches getColumn: offsets 2 and 0 give p = 2 and keys TIMESHEET0 to
			// TIMESHEET2, three keys for three labels. "count" carries p, one less than the number
			// of month columns.
			int p = Integer.parseInt(timeStartTime)-Integer.parseInt(timeEndTime);
			for(int i=0;i<=p;i++){
				columnkey.add("TIMESHEET"+i);
			}
			hs.put("jsonStr", result.getJSonResult(columnkey));
			hs.put("total", report.getPageRecNum());
			hs.put("count", p);
		}
		catch(Exception e){
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return hs;
	}

	/**
	 * Returns two 13-month lists and the resource types; an error here prints its trace and also
	 * sets the fail flag.
	 */
	public HashMap getDeptMonthResBHDReportConDate(HashMap data, CommandResponse response){
		HashMap hs = new HashMap();
		try{
			List monthListfrom = getMonthListFrom();
			if (monthListfrom == null){
				monthListfrom = new ArrayList();
			}
			hs.put("monthListfrom",monthListfrom);

			List monthListto = getMonthListTo();
			if (monthListto == null){
				monthListto = new ArrayList();
			}
			hs.put("monthListto",monthListto);
			// Resource types come back as resourcetypeid and name pairs from executeQueryVector3.
			String sql="select a.resourcetypeid,a.name from cfg_resourcetype a";
			Vector restype =dbm.executeQueryVector3(sql);
			if(restype==null)restype=new Vector();
			hs.put("resTypeVector",restype);
		}catch(Exception e){
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return hs;
	}

	public List getMonthListFrom(){
		List list = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		// Builds thirteen labels from 13 months ago to last month, oldest first, so the current
		// month is never listed, which matches the one-month shift of the offsets.
		for(int i = 13;i>0;i--){
			Calendar c=Calendar.getInstance();
			c.add(Calendar.MONTH, -i);
			list.add(sdf.format(DateUtil2.getFirstDayOfMonth(c.getTime())));
		}
		return list;
	}

	public List getMonthListTo(){
		List list = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		// Builds the same thirteen months, newest first; position k holds the month k + 1 months
		// ago, which is offset k.
		for(int i = 1;i<=13;i++){
			Calendar c=Calendar.getInstance();
			c.add(Calendar.MONTH, -i);
			list.add(sdf.format(DateUtil2.getFirstDayOfMonth(c.getTime())));
		}
		return list;
	}

	public HashMap getft(String timeStartTime, String timeEndTime) throws ParseException{
		HashMap hs = new HashMap();
		Calendar c1=Calendar.getInstance();
		// Offsets shift by one as in getColumn: start 2 and end 0 give the first day of the month
		// three months ago through the end of last month, as DateUtil2 computes it.
		c1.add(Calendar.MONTH, -(Integer.valueOf(timeStartTime).intValue()+1));
		Date df=DateUtil2.getFirstDayOfMonth(c1.getTime());
		Calendar c2=Calendar.getInstance();
		c2.add(Calendar.MONTH, -(Integer.valueOf(timeEndTime).intValue()+1));
		Date dt=DateUtil2.getLastDayOfMonth(c2.getTime());
		hs.put("df", df);
		hs.put("dt", dt);
		return hs;
	}
}
