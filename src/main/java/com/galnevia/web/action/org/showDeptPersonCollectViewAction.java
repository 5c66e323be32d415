/*
 * Loads the department headcount-cost comparison. execute passes the department, fiscal year,
 * fintype and restypeid from the request to the "countdptcompareheadcost" command of the
 * headcount-cost service. It stores the returned cost list text as "xmlStr" for the "success"
 * view. A null response, a failure or exception flag, or a thrown exception sets errorMessage and
 * forwards to "error" instead.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class showDeptPersonCollectViewAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){

		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		// Request names differ from the map keys where noted: "deptID" goes in as "deptid", while
		// "fiscalYear" keeps its name; every value is passed as the raw string.
		String deptID = request.getParameter("deptID");
		String currentYear = request.getParameter("fiscalYear");
		String fintype = request.getParameter("fintype");
		String resTypeID = request.getParameter("restypeid");
		
		HashMap retParaMap = new HashMap();
		retParaMap.put("costtype", "成本");
		retParaMap.put("deptid", deptID);
		retParaMap.put("fiscalYear", currentYear);
		retParaMap.put("fintype", fintype);
		retParaMap.put("restypeid", resTypeID);
		
		// deptID must be numeric for Integer.parseInt.
		tran.setDepartmentId(Integer.parseInt(deptID));
		
		try{
			CommandResponse response1 = tran.doProcess(retParaMap, "countdptcompareheadcost", "projectCostService_dept_countdptheadcost",userInfo);
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (response1.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
					return mapping.findForward("error");
				} else if (response1.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
					return mapping.findForward("error");

				}
				
				// The "costlist" entry must be non-null because toString is called on it; its text
				// becomes xmlStr after the three replacements below.
				String str = response1.getData().get("costlist").toString();
				str = str.replaceAll("\n", "");
				str = str.replaceAll("\t", "");
				str = str.replaceAll("\r", "");//	去除换行符、制表符和回车符
				request.setAttribute("xmlStr", str);
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		// Reached only when the response passed all checks and xmlStr was set.
		return mapping.findForward("success");
	}
	

	
	
}
