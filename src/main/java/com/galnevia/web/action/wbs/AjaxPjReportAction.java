/*
 * Runs the pjReport command on mainViewService for one project. On success it writes the plain
 * text "success" to the body and returns null, so Struts forwards nowhere. Failure states and
 * command exceptions forward to "error" with an errorMessage attribute.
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

public class AjaxPjReportAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		
		String projectid =request.getParameter("projectID");
		
		HashMap input = new HashMap();
		
		input.put("projectID", projectid);
		
		
		try {
			// The project ID is set on the TranUtil before the call, and it is also passed as a
			// string in the input map.
			tran.setProjectId(Integer.parseInt(projectid));
			CommandResponse  cmdResp = tran.doProcess(input , "pjReport", "mainViewService", userInfo);
			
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
				// 格式化字串的返回信息
				request.setAttribute("successMessage", cmdResp.getRetMsg());
			}
			
			// The caller reads this text, so the successMessage attribute set above is never
			// rendered by a forward.
			response.getWriter().print("success");
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (IOException e) {
			e.printStackTrace();
			return mapping.findForward("error");
		}
		// A null forward tells Struts that the response has already been written.
		return null;
	}
}
