/*
 * Runs the "traceproject" command on the main view service to compute summary information for a
 * project, echoing the request's "viewType" back as a request attribute. If a department ID other
 * than the text "null" was sent, it forwards to "dept". Otherwise it writes "0" to the response
 * body and returns null, so Struts does not forward. A null response, a set fail flag, a set
 * exception flag or a CommandException forwards to "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TraceProjectAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserInfo myUser = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		String viewType = request.getParameter("viewType");
		request.setAttribute("viewType" , viewType);
		String projectID = request.getParameter("projectID");
		// A missing or empty projectID becomes "0", so the parse below gets a number in that case.
		if(projectID == null || projectID.equals(""))projectID = "0";
		String costtypeID = request.getParameter("typeID");
		String deptID = request.getParameter("deptID");//部门id
		String menuNumber = request.getParameter("menuNumber");
		HashMap reqMap = new HashMap();
		reqMap.put("projectID" , projectID);//要计算的projectID
		reqMap.put("type" , costtypeID);
		reqMap.put("menuNumber" , menuNumber);
		try {
			// The project ID is set on the TranUtil before doProcess. A non-numeric projectID
			// throws NumberFormatException here, before the service is called.
			tranUtil.setProjectId(Integer.parseInt(projectID));
			CommandResponse res = tranUtil.doProcess(reqMap, "traceproject", "mainViewService",
					myUser);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+ res.getRetMsg());
				return mapping.findForward("error");
			} else if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+ res.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("successMessage", res.getRetMsg());
			String forwardType = "success";
			// Only the literal text "null" keeps the "success" path; any other deptID value
			// selects the department forward.
			if(!deptID.equals("null")){//如果是从部门来的，forward
				forwardType = "dept";
			}
			
			if(forwardType.equals("dept")){
				request.setAttribute("traceSuccess", "计算汇总信息成功");
				return mapping.findForward("dept");
			}else{
				request.setAttribute("traceSuccess", "计算汇总信息成功");
				// The plain "0" body is the whole reply on this path; the "traceSuccess" attribute
				// set just above is not rendered because no view is forwarded to.
				response.getWriter().print("0");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		} catch (IOException e) {
			// On an IOException from the writer, only the stack trace is printed and execution
			// falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
}
