/*
 * Fetches one task's details for display. The taskid and projectid parameters go into a new
 * OtherManagerVO, and the getTkinfo command of otherManageService runs through TranUtil. The
 * returned "rvo" object and the display flag are placed on the request for the "success" view. A
 * null, failed or exceptional response, or a CommandException, puts an errorMessage on the request
 * and forwards to "error".
 */
package com.galnevia.web.action.system.othermanage;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.othermanage.vo.OtherManagerVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetTkAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		DateUtil dateUti = new DateUtil();
		String nowDate = dateUti.getTimeNow(new Date());
		int modifyperson = Integer.parseInt(user.getUserID());
		
		TranUtil tranUtil = new TranUtil();
		HashMap data = new HashMap();
		String taskid = request.getParameter("taskid");
		String projectid = request.getParameter("projectid");
		OtherManagerVO vo = new OtherManagerVO();
		// Both ids must be decimal integers. They are parsed before the try, whose catch covers
		// only CommandException, so a missing parameter escapes execute as a
		// NumberFormatException.
		vo.setTaskId(Integer.parseInt(taskid));
		vo.setProjectId(Integer.parseInt(projectid));
		data.put("vo", vo);
		
		try {
			CommandResponse res = tranUtil.doProcess(data, "getTkinfo", "otherManageService", user);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// Checked only after the null test; failure is reported ahead of the exception flag
			// when both are set.
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap map5 = res.getData();
			// The outgoing VO is replaced by the service's result; an absent "rvo" leaves the
			// attribute unset.
			vo = (OtherManagerVO) map5.get("rvo");
			request.setAttribute("rvo", vo);
			request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
			return mapping.findForward("success");

		}
		catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
