/*
 * Triggers a CMMI report command on mainViewService for one project and answers in one of two
 * ways. When a deptID parameter is present, it forwards to "dept" with a confirmation message.
 * Otherwise it writes "0" to the response and returns null. Command failures, and the three caught
 * exception types, set errorMessage and forward to "error".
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

public class CMMIProjectAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();

		// 定位参数
		request.setAttribute("viewType", request.getParameter("viewType"));
		
		// 其他参数
		String projectid = request.getParameter("projectID");
		
		// A missing or empty projectID defaults to "0", so parseInt fails only on non-numeric
		// input, which is caught below.
		if(projectid == null ||  projectid.equals("")){
			projectid="0";
		}
		
		String type = request.getParameter("typeID");
		
		// deptID is only tested for presence; the literal text "null" counts as absent.
		String isearlywarning = request.getParameter("deptID");
		
		HashMap input = new HashMap();
		
		input.put("projectID",projectid);
		input.put("type",type);
		
		try {
			// The project ID is set on TranUtil before the command runs.
			tran.setProjectId(Integer.parseInt(projectid));
			CommandResponse  cmdResp = tran.doProcess(input , "cmmiproject", "mainViewService", userInfo);
			
			if(cmdResp == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cmdResp.getFailFlag() == true){
				request.setAttribute("errorMessage", "调用错误信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			}else if(cmdResp.getIsException() == true){
				request.setAttribute("errorMessage", "调用异常信息!" + cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else {
				request.setAttribute("successMessage", cmdResp.getRetMsg());
			}
			String forwardstr ="success";
				
			// For example, deptID=5 leads to the "dept" forward, while no deptID leads to the
			// plain "0" reply.
			if(isearlywarning != null && !isearlywarning.equals("null")) {
				forwardstr = "dept";
			}
			if(forwardstr.equals("dept")) {
				request.setAttribute("cmmiSuccess", "CMMI报表触发成功");
				return mapping.findForward(forwardstr);
			} 
			else {
				// Returning null tells Struts that the response is already complete, so no forward
				// is done.
				response.getWriter().print("0");
				return null;
			}
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (IOException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (NumberFormatException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
	}
}
