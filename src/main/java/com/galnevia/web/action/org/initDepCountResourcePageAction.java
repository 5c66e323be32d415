/*
 * Prepares the department resource-count page. It sets the department on TranUtil, runs "initPara"
 * on a service that the request can choose, and forwards the service's current year, its
 * fiscal-year list and its category list to "success", together with the department id and name.
 * Unlike the cost page, all year data here comes from the service response. Any failure forwards
 * to "error" with an errorMessage.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class initDepCountResourcePageAction extends Action {
	@Override
	public ActionForward execute(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response
	) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		String deptID = request.getParameter("departmentID");
		String deptName= request.getParameter("department");
		
		// A missing departmentID defaults to "0" with an empty name. If an id is given without a
		// name, deptName stays null.
		if(deptID==null){
			deptID="0";
			deptName="";
		}
		
		String serviceName = request.getParameter("serviceName");
		
		if(serviceName==null){
			serviceName="projectCostService_dept_countdptresource";
		}
		HashMap commandMap = new HashMap();
		
		// The department id goes to the service both in the command map and, below, through
		// setDepartmentId.
		commandMap.put("deptID", deptID);
		commandMap.put("costtype", "成本");
		// This parse runs before the try block, so a non-numeric departmentID propagates out of
		// execute instead of reaching the error page.
		tranUtil.setDepartmentId(Integer.parseInt(deptID));
		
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
		
			// The service data must contain "currentyear". A missing key throws
			// NullPointerException, which is caught below and shown as an error.
			String currentyear =response2.getData().get("currentyear").toString();
			
			request.setAttribute("deptID", deptID);
			request.setAttribute("deptName", deptName);
			request.setAttribute("currentyear", currentyear);
			request.setAttribute("fyList", (List)response2.getData().get("fyList"));
			// The view's typeList is the service's "allCategoryList" entry.
			request.setAttribute("typeList", (List)response2.getData().get("allCategoryList"));
			return mapping.findForward("success");
		}
		catch (Exception e){

			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
	
}
