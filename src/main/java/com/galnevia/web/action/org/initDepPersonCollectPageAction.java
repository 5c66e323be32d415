/*
 * Prepares the department headcount-cost collection page. execute works out the department and
 * service name from the request and asks TranUtil to run the "initPara" command. On success it
 * copies the current year, fiscal-year list and category list into request attributes for the
 * "success" view. A null response, a failure or exception flag, or a thrown exception sets
 * errorMessage and forwards to "error" instead. Two helpers read the FiscalYearPara parameter list
 * directly: one finds the fiscal year holding a date, the other lists the distinct fiscal years.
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

/**
 * 页面初始化
 */
public class initDepPersonCollectPageAction extends Action {
	public initDepPersonCollectPageAction() {
		super();
	}


	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		
		TranUtil tran = new TranUtil();		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");

		String deptName = request.getParameter("department");
		String deptID = request.getParameter("departmentID");

		//若是获取不到部门ID，则使用默认部门ID 0，部门名称为空
		if(deptID == null){
			deptID = "0";
			deptName = "";
		}
		
		// The caller may name another service; without one the department headcount-cost service
		// is used, and the command is always "initPara".
		String serviceName = request.getParameter("serviceName");
		if(serviceName == null){
			serviceName = "projectCostService_dept_countdptheadcost";
		}
		HashMap retParaMap = new HashMap();
		
		// Integer.parseInt needs departmentID to be numeric; the absent case has already become
		// "0" above.
		tran.setDepartmentId(Integer.parseInt(deptID));
		try{
			retParaMap.put("costtype", "成本");
			CommandResponse response1 = tran.doProcess(retParaMap,
					"initPara",serviceName,userInfo);
			// Checks run in order: no response, then the failure flag, then the exception flag;
			// only a response passing all three reaches the data reads below.
			if(response1 == null){							
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}else{
				if(response1.getFailFlag()){				
					request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
					return mapping.findForward("error");
				}else if( response1.getIsException()){	
					request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
					return mapping.findForward("error");
					
				}
				request.setAttribute("pageDisplayFlag",
						response1.getDisplayFlag()+"");
				// The service data must hold "currentyear", since toString is called on it
				// directly; "allCategoryList" reaches the page under the name "typeList".
				String currentYear = response1.getData().get("currentyear").toString();
				
				request.setAttribute("deptID", deptID);
				request.setAttribute("deptName", deptName);
				request.setAttribute("currentyear", currentYear);
				
				request.setAttribute("fyList",(List)response1.getData().get("fyList"));
				request.setAttribute("typeList",(List)response1.getData().get("allCategoryList"));
				return mapping.findForward("success");
			
			}

		}catch(Exception e){
			
			request.setAttribute("errorMessage",
					"未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		
	}

	/**
	 * Returns the fiscalyear of the first period whose start and end strictly enclose date, or 0
	 * when none does; a date equal to a boundary does not match, so a period ending at exactly
	 * that instant is skipped.
	 */
	public int getCurrentFiscalYear(Date date){
		
		FiscalYearPara obj = (FiscalYearPara)ParameterManager.getInstance().getPara("FiscalYearPara");
		List fiscalList = obj.getAllValue();
		
		for(int i=0;i<fiscalList.size();i++){
			FiscalYearParaInfo fiscalInfo = (FiscalYearParaInfo)fiscalList.get(i);
			
			if((fiscalInfo.startdate.getTime() < date.getTime())&&(fiscalInfo.enddate.getTime() > date.getTime())){
				return fiscalInfo.fiscalyear;
			}
		}
		return 0;
	}
	
	/**
	 * Collects each period's fiscalyear as a String, keeping first-seen order and dropping
	 * repeats, e.g. periods for 2020, 2020, 2021 give ["2020", "2021"].
	 */
	public List getfyList()
	{
		FiscalYearPara obj = (FiscalYearPara)ParameterManager.getInstance().getPara("FiscalYearPara");
		List fiscalList= obj.getAllValue();
		
		List fiscalYears=null;		
		List yearList=new ArrayList();
		fiscalYears=fiscalList;
		String temp = null;
		for (int i = 0; i < fiscalYears.size(); i++)
		{
			temp = String.valueOf(((FiscalYearParaInfo) fiscalYears.get(i)).fiscalyear);
			if (!yearList.contains(temp))
			{
				yearList.add(temp);
			}
		}
		return yearList;

	}
	
}
