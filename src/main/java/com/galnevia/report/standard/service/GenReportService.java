/*
 * Dispatches command actions to report generators and returns each result as JSON in the response
 * data. Four project reports share setConditons, which builds department, project status/type and
 * creation-date conditions; the milestone and worklog reports build their own conditions. Each
 * handler runs genReport against dbm, serializes the rows with its own column-key list, and wraps
 * any failure in a RuntimeException. service catches that exception and marks the response as an
 * exception. The servlet helpers at the end are not called by the other methods shown.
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
import com.galnevia.report.condition.CreatorDateCondition;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.MilestoneCondition;
import com.galnevia.report.condition.PlanDateCondition;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.StartDateCondition;
import com.galnevia.report.inf.IReportGenerator;
import com.galnevia.report.org.AbstractAssisReportGenerator;
import com.galnevia.report.org.AbstractReportGenerator;
import com.galnevia.report.org.DeptProjSchdReport;
import com.galnevia.report.org.DeptProjStatReport;
import com.galnevia.report.org.DeptProjTypeReport;
import com.galnevia.report.org.DeptProjWorkReport;
import com.galnevia.report.org.MilestoneVariReport;
import com.galnevia.report.org.ProjWorklogReport;
import com.galnevia.report.result.inf.IResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GenReportService  extends AbstractService{
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse rsp = new  CommandResponse();
		req.getUserInfo();
		String actionName = req.getActionName();
		HashMap HashMap = req.getData();
		HashMap result=new HashMap();
		
		// The loop runs exactly once; the break only leaves it after a matched action. An unknown
		// action falls through and returns a response with no data and no error set.
		for(int i=1;i<2;i++){
	    try {
			if (actionName.equals("defaultProjectStateReport")) {
				this.defaultProjectStateReport(HashMap, rsp);
				break;
			} else if(actionName.equals("depPjSchdReport")){
				depPjSchdReport(HashMap,rsp);
				break;
			} else if(actionName.equals("depPjTypeDistributionReport")){
				depPjTypeDistributionReport(HashMap,rsp);
				break;
			}
			else if (actionName.equals("deptProjWorkReport")) {
				this.deptProjWorkReport(HashMap, rsp);
				break;
			}
			else if (actionName.equals("meilstoneDevReport")) {
				this.meilstoneDevReport(HashMap, rsp);
				break;
			}
			else if (actionName.equals("pjWorklogReport")) {
				this.pjWorklogReport(HashMap, rsp);
				break;
			}
	    }
	     catch (Exception ex) {
	    	ex.printStackTrace();
			result.put("errorMsg", ex);
			rsp.setData(result);
			rsp.setIsException(true);
			rsp.setErrorCode(ex.getMessage());
			rsp.setRetMsg(ex.getMessage());
			return rsp;
		}
		}
		return rsp;
	}
	
	/**
	 * "projectId" is required, since Integer.valueOf fails on null. "start", "limit" and
	 * "interval" must already be Integer objects, not strings, or the casts throw.
	 */
	private void pjWorklogReport(HashMap HashMap, CommandResponse rsp){
		ProjWorklogReport rpt=new ProjWorklogReport();
		ProjectCondition pcCon=new ProjectCondition();
		pcCon.addCondition("ID", Integer.valueOf((String)HashMap.get("projectId")));
		ResCondition resCor=new ResCondition();
		if((String)HashMap.get("resName")!=null&&!((String)HashMap.get("resName")).equals("")){
			resCor.addCondition("RESNAME", HashMap.get("resName"));
		}
		StartDateCondition startDate=new StartDateCondition();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date sdate=null;
		Date edate=null;
		// A malformed date is swallowed and leaves null in the DatePair. A missing one makes parse
		// throw, and that error reaches the catch in service.
		try {
			sdate = format.parse((String)HashMap.get("sdate"));
			edate = format.parse((String)HashMap.get("edate"));
		} catch (ParseException e) {
			
		}
		DatePair dp=new DatePair(sdate,edate);
		startDate.addCondition("DATEPAIR",dp );
		
		rpt.setPage((Integer)HashMap.get("start"), (Integer)HashMap.get("limit"));
		rpt.addCondition(resCor);
		rpt.addCondition(startDate);
		rpt.addCondition(pcCon);
		try {
			IResult result=rpt.genReport(dbm);
			List list=new ArrayList();
			list.add("resname");
			list.add("rescode");
		    int i=0;
		    int interval=(Integer)HashMap.get("interval");
			// Builds one column key per interval slot after the two fixed keys. For example,
			// interval=3 adds TIMESHEET0, TIMESHEET1 and TIMESHEET2.
			while(i<interval){
				list.add("TIMESHEET"+i);
				i++;
			}
			String jsonStr=result.getJSonResult(list);
			HashMap returnMap=new HashMap();
			returnMap.put("jsonStr", jsonStr);
			// The total is read after genReport, so it reflects the paged query just run.
			returnMap.put("totalNum", rpt.getPageRecNum());
			rsp.setData(returnMap);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	private void depPjSchdReport(HashMap HashMap, CommandResponse rsp){
		AbstractReportGenerator rpt=new DeptProjSchdReport();
		setConditons(HashMap, rpt);
		try {
			IResult result=rpt.genReport(dbm);
			List list=new ArrayList();
			list.add("schd");
			list.add("num");
			list.add("scale");
			String jsonStr=result.getJSonResult(list);
			HashMap returnMap=new HashMap();
			returnMap.put("jsonStr", jsonStr);
			rsp.setData(returnMap);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	/**
	 * The department condition is not attached to the report directly. It reaches it only inside
	 * the project condition, and only when "departmentid" is present, so "containsub" alone has no
	 * effect.
	 */
	private void meilstoneDevReport(HashMap HashMap, CommandResponse rsp){
		AbstractAssisReportGenerator rpt=new MilestoneVariReport();
		DeptCondition deptCon=new DeptCondition();
		if(HashMap.get("departmentid")!=null){
			deptCon.addCondition("DEPTID",HashMap.get("departmentid") );
		}
		if(HashMap.get("containsub")!=null){
			deptCon.addCondition("INCSON", !((String)HashMap.get("containsub")).equals("0")) ;
		}
		ProjectCondition projC=new ProjectCondition();
		if(HashMap.get("projectstatus")!=null){
			 String projectstate=(String)HashMap.get("projectstatus");
			 // The combined status value "1,2" is sent to the condition as "3". Any other value
			 // passes through unchanged.
			 if(projectstate.equals("1,2")){
				 projectstate="3";
			 }
			projC.addCondition("STAT", projectstate);
		}
		if((String)HashMap.get("projecttype")!=null&&
				!((String)HashMap.get("projecttype")).equals("")){
			projC.addCondition("TYPE", HashMap.get("projecttype"));
		}
		if(HashMap.get("departmentid")!=null){
			projC.addCondition("DEPT", deptCon);
		}
		// Dates are filtered with PlanDateCondition here, while the setConditons reports filter
		// with CreatorDateCondition.
		PlanDateCondition padC=new PlanDateCondition();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date stime=null;
		Date etime=null;
		try {
			 stime=format.parse((String)HashMap.get("stime"));
			 etime=format.parse((String)HashMap.get("etime"));
		} catch (ParseException e) {
			
		}
		DatePair dp=new DatePair(stime,etime);
		padC.addCondition("DATEPAIR", dp);
		
		MilestoneCondition msc=new MilestoneCondition();
		if(HashMap.get("mstype")!=null){
			String mstype=(String)HashMap.get("mstype");
			 if(mstype.equals("1,2")){
				 mstype="3";
			 }
			msc.addCondition("STAT", mstype);
		}
		
		rpt.addCondition(msc);
		rpt.addCondition(padC);
		rpt.addCondition(projC);
		try {
			IResult result=rpt.genReport(dbm);
			List list=new ArrayList();	
			list.add("vari");
			list.add("num");
			list.add("remark");
			String jsonStr=result.getJSonResult(list);
			HashMap returnMap=new HashMap();
			returnMap.put("jsonStr1", jsonStr);
			
			// The second dataset comes from the same generator after genReport. It is returned
			// under "jsonStr2", with only the "vari" and "num" keys.
			IResult result1=rpt.getAssisReport();
			List list1=new ArrayList();	
			list1.add("vari");
			list1.add("num");
			returnMap.put("jsonStr2", result1.getJSonResult(list1));
			rsp.setData(returnMap);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	private void depPjTypeDistributionReport(HashMap HashMap, CommandResponse rsp){
		AbstractReportGenerator rpt=new DeptProjTypeReport();
		setConditons(HashMap, rpt);
		try {
			IResult result=rpt.genReport(dbm);
			List list=new ArrayList();
			list.add("type");
			list.add("num");
			list.add("scale");
			String jsonStr=result.getJSonResult(list);
			HashMap returnMap=new HashMap();
			returnMap.put("jsonStr", jsonStr);
			rsp.setData(returnMap);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	/**
	 * Shared by four reports. The department and date conditions are always attached, even if
	 * empty. "containsub" equal to "0" gives false, and any other present value gives true. A
	 * missing stime or etime throws before the handler's try block, so the request fails in
	 * service.
	 */
	private void setConditons(HashMap HashMap,IReportGenerator rpt){
		DeptCondition deptC=new DeptCondition();
		if(HashMap.get("departmentid")!=null){
			deptC.addCondition("DEPTID",HashMap.get("departmentid"));
		}
		if(HashMap.get("containsub")!=null){
			deptC.addCondition("INCSON", !((String)HashMap.get("containsub")).equals("0"));
		}
		
		ProjectCondition pc=new ProjectCondition();
		if(HashMap.get("projectstatus")!=null){
			String projectstatus=(String)HashMap.get("projectstatus");
			// Same mapping as in the milestone report: "1,2" is sent as "3".
			if(projectstatus.equals("1,2")){
				projectstatus="3";
			}
			pc.addCondition("STAT", projectstatus);
		}
		
		if((String)HashMap.get("projecttype")!=null&&
				!((String)HashMap.get("projecttype")).equals("")){
			pc.addCondition("TYPE", HashMap.get("projecttype"));
		}
		CreatorDateCondition dateC=new CreatorDateCondition();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date start=null;
		Date end=null;
		try {
			start=format.parse((String)HashMap.get("stime"));
			end=format.parse((String)HashMap.get("etime"));
		} catch (ParseException e) {
			
		}
		DatePair dp=new DatePair(start,end);
		dateC.addCondition("DATEPAIR", dp);
		
		
		rpt.addCondition(deptC);
		rpt.addCondition(dateC);
		rpt.addCondition(pc);
	}
	
	private void defaultProjectStateReport(HashMap HashMap, CommandResponse rsp){
			AbstractReportGenerator rpt=new DeptProjStatReport();
			
			setConditons(HashMap, rpt);
			
			
			try {
				IResult result=rpt.genReport(dbm);
				List list=new ArrayList();
				list.add("stat");
				list.add("num");
				list.add("scale");
				String jsonStr=result.getJSonResult(list);
				HashMap returnMap=new HashMap();
				returnMap.put("jsonStr", jsonStr);
				rsp.setData(returnMap);
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage(), e);
			}
	}
	
    private void deptProjWorkReport(HashMap HashMap, CommandResponse rsp){
    	AbstractReportGenerator rpt=new DeptProjWorkReport();
    	setConditons(HashMap, rpt);
    	
    	try {
			IResult result=rpt.genReport(dbm);
			List list=new ArrayList();
			list.add("work");
			list.add("num");
			list.add("scale");
			String jsonStr=result.getJSonResult(list);
			HashMap returnMap=new HashMap();
			returnMap.put("jsonStr", jsonStr);
			rsp.setData(returnMap);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}
 	/**
 	 * Closing the writer ends the response body, so nothing can be written to the page after this
 	 * call.
 	 */
 	private void Write2Page(String msg,HttpServletResponse response) throws IOException{
	
		PrintWriter out=response.getWriter();
		out.write(msg);
		out.close();
	}
	
	/**
	 * The servlet request encoding must be set before any parameter is read, or it has no effect
	 * on those values.
	 */
	private void setCharSet(HttpServletRequest request){
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The checks run in order: null response, fail flag, exception flag. The first match stores
	 * the "errorMessage" attribute, and the flag guard stops later checks. Because of that guard,
	 * a null rsp never reaches the getter calls.
	 */
	private boolean isError(CommandResponse rsp,HttpServletRequest req){
		boolean flag=false;
		
		if(!flag&&rsp==null){
			req.setAttribute("errorMessage", "没有完成调用");
			flag=true;
		}
		if(!flag&&rsp.getFailFlag()){
			req.setAttribute("errorMessage", "调用错误信息!"+ rsp.getRetMsg());
			flag=true;
		}
		if(!flag&&rsp.getIsException()){
			req.setAttribute("errorMessage", "调用异常信息!"+ rsp.getRetMsg());
			flag=true;
		}
		return flag;
	}
	
	
}
