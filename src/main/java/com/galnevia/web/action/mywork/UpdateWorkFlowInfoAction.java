/*
 * Updates a workflow step through updateWorkFlowInfo on mainPageService, passing wfid, wfstepid
 * and stepUserid from the request unchanged. It reports the outcome as the plain text success or
 * error. The errorMessage attribute is set on every failure, but most paths print and then look up
 * an empty forward name rather than showing an error page.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateWorkFlowInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		CommandResponse rtn = null;

		String wfid = request.getParameter("wfid");
		String wfstepid = request.getParameter("wfstepid");
		String stepUserid = request.getParameter("stepUserid");

		HashMap param = new HashMap();
		param.put("wfid",wfid);
		param.put("wfstepid",wfstepid);
		param.put("stepUserid",stepUserid);

		try {
			// A null reply, fail flag or exception flag each print error and stop; only a reply
			// that passes all three checks prints success.
			rtn = tranUtil.doProcess(param, "updateWorkFlowInfo", "mainPageService", userInfo);
			if (rtn == null) {
				request.setAttribute("errorMessage" , "没有完成调用");
				response.getWriter().print("error");
				return mapping.findForward("");
			}
			if (rtn.getFailFlag() == true) {
				request.setAttribute("errorMessage" , "调用错误信息!" + rtn.getRetMsg());
				response.getWriter().print("error");
				return mapping.findForward("");
			}
			if (rtn.getIsException() == true) {
				request.setAttribute("errorMessage" , "调用异常信息!" + rtn.getRetMsg());
				response.getWriter().print("error");
				return mapping.findForward("");
			}
			response.getWriter().print("success");
			return mapping.findForward("");
			
		} catch (CommandException e) {
			// If even printing error fails, only the attribute records the I/O problem and the
			// response body stays empty.
			request.setAttribute("errorMessage" , "未知的错误信息!" + e.getMessage());
			try {
				response.getWriter().print("error");
			} catch (IOException ioe) {
				request.setAttribute("errorMessage" , "未知的错误信息!" + ioe.getMessage());
			}
			return mapping.findForward("");
		} catch (Exception e) {
			// Any other exception writes nothing to the body and goes to the error forward
			// instead.
			request.setAttribute("errorMessage" , "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
