/*
 * Prepares the department fund statistics page the same way as the headcount page. It runs the
 * "initPara" command of a request-chosen or default money service through TranUtil. If the
 * response passes the null, failure and exception checks, it publishes the current year,
 * fiscal-year list and category list for the "success" view. Otherwise errorMessage is set and
 * "error" is forwarded.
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

/*
 * 部门资金统计页面初始化
 */
public class initDepcountMoneyPageAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();	
		
		String deptID = request.getParameter("departmentID");
		String deptName = request.getParameter("department");
		// Without departmentID the department becomes "0" with an empty name, and that "0" is what
		// goes into both the parameter map and TranUtil.
		if(deptID == null){
			deptID = "0";
			deptName = "";
		}
		
		String serviceName = request.getParameter("serviceName");
		if(serviceName == null){
			serviceName = "projectCostService_dept_countdptmoney";
		}
		HashMap retParaMap = new HashMap();
		// The department ID is sent both in the map as "deptid" and through setDepartmentId;
		// parseInt requires it to be numeric.
		retParaMap.put("deptid", deptID);
		tran.setDepartmentId(Integer.parseInt(deptID));
		
		retParaMap.put("costtype", "成本");
		try{
			CommandResponse response1 = tran.doProcess(retParaMap,
					"initPara",serviceName,userInfo);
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
				// "currentyear" must be present in the response data because toString is called on
				// it; "allCategoryList" is published as "typeList".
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
}
