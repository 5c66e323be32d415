/*
 * Prepares the department cost-collection page. It sets the department on TranUtil, runs the
 * "initPara" command on a service that the request can choose, and forwards the department, the
 * current fiscal year and the list of fiscal years to "success". The two fiscal-year helpers read
 * the FiscalYearPara table from ParameterManager directly, so neither depends on the service
 * response.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class initDepCoseCollectPageAction extends Action {
	@Override
	public ActionForward execute(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response
	) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// The request may choose the service, and the named default is used only when none is
		// given.
		String serviceName = request.getParameter("serviceName");
		
		if(serviceName==null){
			serviceName="projectCostService_dept_countdptcost";
		}
		
		String deptID = request.getParameter("departmentID");
		String deptName= request.getParameter("department");
		
		// Without departmentID the page defaults to department 0 with an empty name. If an id is
		// given without a name, deptName stays null.
		if(deptID==null){
			deptID="0";
			deptName="";
		}
		HashMap commandMap = new HashMap();
		// This parse runs before the try block, so a non-numeric departmentID throws
		// NumberFormatException out of execute.
		tranUtil.setDepartmentId(Integer.parseInt(deptID));
		commandMap.put("costtype", "成本");
		
		try{
			CommandResponse response2 = null;
			response2 = tranUtil.doProcess(commandMap, "initPara", serviceName,userInfo);
			
			if (response2 == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response2.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+response2.getRetMsg());
				return mapping.findForward("error");
			}

			if  (response2.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+response2.getRetMsg());
				return mapping.findForward("error");
			}
			
			request.setAttribute("pageDisplayFlag", response2.getDisplayFlag()+"");
		
			// The current fiscal year is computed locally from today's date. It is 0 when no
			// configured range contains it.
			String currentyear = this.getCurrentFiscalYear(new Date())+"";
			
			request.setAttribute("deptID", deptID);
			request.setAttribute("deptName", deptName);
			request.setAttribute("currentyear", currentyear);
			request.setAttribute("fyList", this.getfyList());
			return mapping.findForward("success");
		}
		catch (Exception e){

			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		
		
	}
	
	/**
	 * Returns the fiscalyear of the first entry whose range strictly contains the given date, or 0
	 * if none does. Because both comparisons are strict, a date equal to an entry's start or end
	 * does not match that entry.
	 */
	public int getCurrentFiscalYear(Date date){
		List fiscalyearInfoList = ((FiscalYearPara)ParameterManager.getInstance().getPara("FiscalYearPara")).getAllValue();
		int fy = 0;
		for(int i=0;i<fiscalyearInfoList.size();i++){
			FiscalYearParaInfo info = (FiscalYearParaInfo)fiscalyearInfoList.get(i);
			if(info.startdate.getTime()<date.getTime()&&info.enddate.getTime()>date.getTime()){
				fy = info.fiscalyear;
				break;
			}
		}
		return fy;
	}
	
	/**
	 * Collects the distinct fiscal years as strings, in first-seen order. For example, entries
	 * with years 7, 7, 8 give ["7", "8"].
	 */
	public List getfyList(){
		List fiscalyearInfoList = ((FiscalYearPara)ParameterManager.getInstance().getPara("FiscalYearPara")).getAllValue();
		List retFyList = null;
		List fyList = new ArrayList();
		for(int i=0;i<fiscalyearInfoList.size();i++){
			String fyyear = String.valueOf(((FiscalYearParaInfo)fiscalyearInfoList.get(i)).fiscalyear);
			if(!fyList.contains(fyyear)){
				fyList.add(fyyear);
			}
		}
		retFyList = fyList;
		return retFyList;
	}
	
}
