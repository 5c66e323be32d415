/*
 * Serves a contract income report through three command actions: one builds the filter form's
 * choices, one runs the paged report, and one builds the month column labels for the report grid.
 * The report action turns request strings into nested condition objects (department, contract type
 * and owner, signing dates, time level and planned-date range) and hands them to
 * ContractIncomeReport. It then serialises the rows against a list of column keys. Time level "2"
 * spans the "yyyy-MM" months from starttime to endtime, and level "4" spans the twelve months of
 * timeyear. getColumn and the report action must agree on that span so that the labels and
 * TIMESHEET keys line up.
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
import com.galnevia.report.condition.ContractCondition;
import com.galnevia.report.condition.ContractPlanDateCondition;
import com.galnevia.report.condition.CreatorDateCondition;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.TimescaleCondition;
import com.galnevia.report.org.ContractIncomeReport;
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

/**
 * Holds no per-request fields of its own; the dbm used for queries comes from AbstractService, and
 * each request builds its own conditions and formatters.
 */
public class ContractIncomeReportService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
	ContractIncomeReportService.class.getName());
	
	
	
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap data = request.getData();
		// The user id is parsed outside the try block, so a non-numeric id throws out of service
		// instead of setting the fail flag.
		int userid = Integer.parseInt(request.getUserInfo().getUserID());
		
		WorkItemReportDAO dao = new WorkItemReportDAO();
		// An unrecognised action name returns a response with no data and no fail flag. The
		// helpers catch their own exceptions, so a failure inside them shows up as missing keys in
		// the returned map; getColumn and getContractIncomeReportDate also set the fail flag.
		try{
			if(actionName.equals("initContractIncomeReportCon")){
				response.setData(getContractIncomeReportConDate(data,response));
			}else if(actionName.equals("initContractIncomeReport")){
				response.setData(getContractIncomeReportDate(data,response));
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
			int m=0;
			int n=0;
			int y=0;
			int x=0;
			// All four keys are read with toString before the level is checked, so any missing key
			// throws even when the level does not use it, and the catch then leaves "column" out.
			String stm =data.get("starttime").toString();
			String etm =data.get("endtime").toString();
			String l =data.get("timelevel").toString();
			String a =data.get("timeyear").toString();
			// Level "2" expects "yyyy-MM" strings: y and x become zero-based start and end months,
			// and m and n become the years. Level "4" keeps m = n = 0, so the single-year branch
			// runs with the year from timeyear. Any other level leaves all four at 0 and yields
			// one label.
			if("2".equals(l)){
				String mm = stm.split("-")[1];
				String mn = etm.split("-")[1];
				y=Integer.parseInt(mm)-1;
				x=Integer.parseInt(mn)-1;
				
				int y1=Integer.parseInt(stm.split("-")[0]);
				int x1=Integer.parseInt(etm.split("-")[0]);
				
				m=y1;
				n=x1;
			}else if("4".equals(l)){
				y=0;
				x=11;
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			
			// Each month is set on a fresh calendar for the current instant, on its first day so
			// that today's day (29 to 31) cannot roll a shorter month into the next.
			if(m == n){
				// Start "Y-03" and end "Y-06" give y = 2 and x = 5, so the labels run Y-03 through
				// Y-06, each followed by a comma, and the string ends with a trailing comma.
				for(int i = y;i<=x;i++){
					Calendar c = Calendar.getInstance();
					c.set(Calendar.DATE, 1);
					c.set(Calendar.MONTH,i);
					if("4".equals(l)){
						c.set(Calendar.YEAR,Integer.parseInt(a));
					}else{
						c.set(Calendar.YEAR,m);
					}
					bf.append(sdf.format(DateUtil2.getFirstDayOfMonth(c.getTime()))).append(",");
				}
			}else{
				// When the years differ, this lists the start month through December of year m,
				// then all twelve months of each year in between, then January through the end
				// month of year n. A start of Y-11 and an end of (Y+1)-02 give Y-11, Y-12,
				// (Y+1)-01, (Y+1)-02.
				for(int i = y;i<=11;i++){
					Calendar c = Calendar.getInstance();
					c.set(Calendar.DATE, 1);
					c.set(Calendar.MONTH,i);
					c.set(Calendar.YEAR,m);
					bf.append(sdf.format(DateUtil2.getFirstDayOfMonth(c.getTime()))).append(",");
				}
				for(int k = m+1;k<n;k++){
					for(int i = 0;i<=11;i++){
						Calendar c = Calendar.getInstance();
						c.set(Calendar.DATE, 1);
						c.set(Calendar.MONTH,i);
						c.set(Calendar.YEAR,k);
						bf.append(sdf.format(DateUtil2.getFirstDayOfMonth(c.getTime()))).append(",");
					}
				}
				for(int i = 0;i<=x;i++){
					Calendar c = Calendar.getInstance();
					c.set(Calendar.DATE, 1);
					c.set(Calendar.MONTH,i);
					c.set(Calendar.YEAR,n);
					bf.append(sdf.format(DateUtil2.getFirstDayOfMonth(c.getTime()))).append(",");
				}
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
	 * Runs the paged contract income report and returns its rows as JSON under "jsonStr", with the
	 * total record count under "total". Any parse or lookup error is printed and sets the fail
	 * flag, and the map is returned without those keys.
	 */
	public HashMap getContractIncomeReportDate(HashMap data, CommandResponse response){
		HashMap hs = new HashMap();
		try{
			String timeLevel = (String)data.get("timelevel");//统计级别
			String timeYear = (String)data.get("timeyear");//年份
			String contrctType = (String)data.get("incometype");//收入类型
			String contrctStartTime = (String)data.get("constarttime");//合同签订开始时间
			String contrctEndTime = (String)data.get("conendtime");//合同签订结束时间
			String timeStartTime  = (String)data.get("starttime"); 
			String timeEndTime  = (String)data.get("endtime"); 
			String userID = (String)data.get("owner");
			String deptID = (String)data.get("departmentid");
			String containsub =(String)data.get("containsub");
			String typeID =(String)data.get("contracttypeid");
			int begin = Integer.parseInt((String)data.get("start"));
			int length = Integer.parseInt((String)data.get("limit"));
			
			ContractIncomeReport report=new ContractIncomeReport();
			DeptCondition dept=null;
			// A blank or "0" department means no department filter, and the DEPT condition is then
			// added with a null value.
			if(deptID==null||deptID.trim().length()==0||"0".equals(deptID)){
				dept=null ;
				
			}else{
				dept=new DeptCondition();
				// Integer.valueOf runs before the sequence key lookup, so a non-numeric id fails
				// here. containsub must be present when a department is given, because equals is
				// called on it; INCSON is true only for "1".
				dept.addCondition("DEPTID",Integer.valueOf(deptID));
				String seqkey=dbm.executeQueryString("select dd.sequencekey from dpt_department dd where dd.departmentid = " + deptID );
				dept.addCondition("INCSON", containsub.equals("1"));
				dept.addCondition("SEQKEY",seqkey);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			// Both signing dates are required in "yyyy-MM-dd" form, and a null or unparseable one
			// throws and fails the whole call. They go into a CreatorDateCondition nested under
			// SIGN.
			Date d1=sdf.parse(contrctStartTime);
			Date d2=sdf2.parse(contrctEndTime);
			DatePair dtp=new DatePair(d1,d2);
			
			CreatorDateCondition dateo= new CreatorDateCondition();
			dateo.addCondition("DATEPAIR", dtp);
			ContractCondition sigtime=new ContractCondition();
			sigtime.addCondition("DEPT",dept);
			sigtime.addCondition("INCOME",contrctType);
			sigtime.addCondition("OWNER",userID);
			// TYPE is added only for a non-blank type id, while INCOME and OWNER are added even
			// when their values are null.
			if(typeID!=null&&typeID.trim().length()!=0){
				sigtime.addCondition("TYPE",typeID);
			}
			sigtime.addCondition("SIGN",dateo);
			
			TimescaleCondition date = new TimescaleCondition();
			date.addCondition("PERIOD", timeLevel);
			Date df=null;
			Date dt=null;
			// Level "2" spans the first day of the start month to the end of the end month through
			// getft. Level "4" spans January 1 of timeyear to DateUtil2.getLastDayOfMonth of its
			// December 15. Any other level leaves both dates null in the pair, and a null
			// timeLevel throws here.
			if(timeLevel.equals("2")){
				HashMap reshm=new HashMap();
				reshm=getft(timeStartTime, timeEndTime);
				df=(Date) reshm.get("df");
				dt=(Date) reshm.get("dt");
			}else if(timeLevel.equals("4")){
				SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd");
				df=sdf4.parse( timeYear + "-01-01" );
				Date ft=sdf5.parse(timeYear + "-12-15");
				dt=DateUtil2.getLastDayOfMonth(ft);
			}
			DatePair pair=new DatePair(df,dt);
			ContractPlanDateCondition contractTime = new ContractPlanDateCondition();
			contractTime.addCondition("DATEPAIR", pair);
			
			report.addCondition(sigtime);
			report.addCondition(date);
			report.addCondition(contractTime);
			report.setPage(begin, length);
			IResult result=report.genReport(dbm);
			// Row keys are four fixed descriptive columns followed by one TIMESHEET key per month
			// column. Level "4" always adds twelve of these keys, and other levels add none.
			List columnkey=new ArrayList();
			columnkey.add("contractname");
			columnkey.add("contractcode");
			columnkey.add("owner");
			columnkey.add("deptname");
			
			if("2".equals(timeLevel)){
				String m1 = timeStartTime.split("-")[1];
				String m2 = timeEndTime.split("-")[1];
				// p counts months from start to end, years included, giving p + 1 TIMESHEET keys.
				// Months 03 to 06 of one year give p = 3 and keys TIMESHEET0 to TIMESHEET3. This
				// matches the number of labels getColumn returns.
				int p =(Integer.parseInt(timeEndTime.split("-")[0])-Integer.parseInt(timeStartTime.split("-")[0]))*12
						+Integer.parseInt(m2)-Integer.parseInt(m1);
				for(int i = 0;i<=p;i++){
					columnkey.add("TIMESHEET"+i);
				}
			}else if("4".equals(timeLevel)){
				for(int i=0;i<12;i++){
					columnkey.add("TIMESHEET"+i);
				}
				
			}
			hs.put("jsonStr", result.getJSonResult(columnkey));
			hs.put("total", report.getPageRecNum());
		}catch(Exception e){
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return hs;
	}
	
	/**
	 * Puts each lookup under its own key in order, so an exception part way through leaves the
	 * later keys out while the earlier ones stay in the map.
	 */
	public HashMap getContractIncomeReportConDate(HashMap data, CommandResponse response){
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
			// Contract types come from workprocess rows with objectid 9, returned as classid and
			// classname pairs from executeQueryVector3.
			String sql="select a.classid,a.classname from workprocess a where a.objectid=9";
			Vector contype =dbm.executeQueryVector3(sql);
			
			if(contype==null)contype=new Vector();
			hs.put("conTypeVector",contype);
			
			List yearlist=getYearList();
			if(yearlist==null){
				yearlist=new ArrayList();
			}
			hs.put("nowYear", getNowYear());
			hs.put("yearList", yearlist);
			// getFirstAndLastDayOfYear is called once for each key, and each call reads the clock
			// again.
			hs.put("startDate", getFirstAndLastDayOfYear().get("startDate").toString());
			hs.put("endDate", getFirstAndLastDayOfYear().get("endDate").toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		return hs;
	}
	
	/**
	 * Returns "Y-01-01" for the current year under startDate, and the formatted
	 * DateUtil2.getLastDayOfMonth of Y-12-15 under endDate. The year is cut from a formatted
	 * "yyyy-MM" string.
	 */
	public HashMap getFirstAndLastDayOfYear() throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Calendar c=Calendar.getInstance();
		HashMap hs = new HashMap();
		Date d1=DateUtil2.getFirstDayOfMonth(c.getTime());
		String year = sdf.format(d1).split("-")[0];
		hs.put("startDate", year+"-01-01");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
		Date d2=sdf2.parse(year + "-12-15");
		Date d3=DateUtil2.getLastDayOfMonth(d2);
		hs.put("endDate", sdf3.format(d3));
		return hs;
	}
	
	/**
	 * Builds twelve "yyyy-MM" labels for the current year, January first; as in getColumn, the day
	 * is set to 1 before the month.
	 */
	public List getMonthListFrom(){
		List list = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		for(int i = 0;i<=11;i++){
			Calendar c=Calendar.getInstance();
			c.set(Calendar.DATE, 1);
			c.set(Calendar.MONTH,i);
			list.add(sdf.format(DateUtil2.getFirstDayOfMonth(c.getTime())));
		}
		return list;
	}
	
	/**
	 * Returns the same twelve labels as getMonthListFrom in reverse order, December first.
	 */
	public List getMonthListTo(){
		List list = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		for(int i = 11;i>=0;i--){
			Calendar c=Calendar.getInstance();
			c.set(Calendar.DATE, 1);
			c.set(Calendar.MONTH,i);
			list.add(sdf.format(DateUtil2.getFirstDayOfMonth(c.getTime())));
		}
		return list;
	}
	
	/**
	 * Builds eleven years as Integers, from five before the current year to five after it, with
	 * the current year sixth in the list.
	 */
	public List getYearList(){
		List list = new ArrayList();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date d=DateUtil2.getFirstDayOfMonth(Calendar.getInstance().getTime());
		String year = sdf.format(d).split("-")[0];
		int nowyear = Integer.parseInt(year);
		for(int i=nowyear-5;i<nowyear;i++){
			list.add(i);
		}
		for(int i=nowyear;i<nowyear+6;i++){
			list.add(i);
		}
		
		return list;
	}
	
	public String getNowYear(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date d=DateUtil2.getFirstDayOfMonth(Calendar.getInstance().getTime());
		return sdf.format(d).split("-")[0];
	}
	
	/**
	 * Parses with the pattern "yyyy-MM". DateFormat.parse(String) ignores text after the match, so
	 * the appended "-01" is not read, and "Y-03" yields the start of Y-03. Returns the first day
	 * of the start month and, through DateUtil2, the last day of the end month.
	 */
	public HashMap getft(String timeStartTime, String timeEndTime) throws ParseException{
		HashMap hs = new HashMap();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date df=DateUtil2.getFirstDayOfMonth(sdf.parse(timeStartTime + "-01"));
		Date dt=DateUtil2.getLastDayOfMonth(sdf.parse(timeEndTime + "-01"));
		hs.put("df", df);
		hs.put("dt", dt);
		return hs;
	}
}
