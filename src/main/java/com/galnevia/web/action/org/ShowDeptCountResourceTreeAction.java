/*
 * Serves the department resource tree view. It sends department, fiscal year and resource type to
 * the projectCostService_dept_countdptresource service under the countdptresource command. The
 * returned costlist is turned into XML through projectCostXMLBean, and the flattened string is
 * stored as xmlStr for the success page. Null, failed or exceptional responses and any exception
 * inside the try block go to the error forward.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.projectCostXMLBean;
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

/**
 * @desc 部门管理----部门任务汇总及任务比较----部门资源汇总比较树图
 */

public class ShowDeptCountResourceTreeAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = null;
		// 获取客户信息
		userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tran = new TranUtil();
		
		// 获取客户传递过来的输入参数信息
		String deptID = request.getParameter("deptID");
		String fiscalYear = request.getParameter("fiscalYear");
		
		String resTypeID = request.getParameter("restypeid");
		
		
		HashMap reqData = new HashMap();
		// The cost type is fixed to the cost value; only deptid, fiscalYear and restypeid come
		// from the request.
		reqData.put("costtype", "成本");
		reqData.put("deptid",deptID);
		reqData.put("fiscalYear",fiscalYear);
		
		reqData.put("restypeid",resTypeID);
		
		tran.setDepartmentId(Integer.parseInt(deptID));
		try{
			CommandResponse res = tran.doProcess(reqData, "countdptresource", "projectCostService_dept_countdptresource", userInfo);
			if(res == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(res.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			if(res.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			
			
			// Unlike the comparison views, costlist here is a List that is rendered to XML
			// locally. fiscalYear must parse as an integer, and because that parse is inside the
			// try block, a bad value reaches the error forward.
			List costList = (List)  res.getData().get("costlist");

			String xmlStr = new projectCostXMLBean().getProjectCountResourceXML(costList,Integer.parseInt(fiscalYear));
			xmlStr = xmlStr.replaceAll("\n","");
			xmlStr = xmlStr.replaceAll("\t","");
			xmlStr = xmlStr.replaceAll("\r","");
			request.setAttribute("xmlStr", xmlStr);
			
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");
	}
	
}
