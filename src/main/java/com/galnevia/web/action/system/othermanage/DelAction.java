/*
 * Deletes either a whole project or one of its tasks through otherManageService, choosing by the
 * pid parameter. It also stamps the current time and session user as modifier on both the project
 * and the task fields of the VO. The isAjax parameter picks the reply: a short JSON-like body
 * written straight to the response with a null forward, or a Struts forward to "success" or
 * "error". Any exception, including a parse failure, takes the same failure reply.
 */
package com.galnevia.web.action.system.othermanage;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.othermanage.vo.OtherManagerVO;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class DelAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		// Defaults to false when the parameter is absent, so plain requests get forwards.
		boolean isAjax = RequestUtils.getBooleanParameter(request, "isAjax", false);
		PrintWriter out = null;

		try {
			out = response.getWriter();
			DateUtil dateUti = new DateUtil();
			String nowDate = dateUti.getTimeNow(new Date());
			// The user id must be a numeric string; otherwise NumberFormatException is reported by
			// the catch like a service failure.
			int modifyperson = Integer.parseInt(user.getUserID());

			String serviceName = "delPjinfo";
			TranUtil tranUtil = new TranUtil();
			HashMap data = new HashMap();
			String pid = request.getParameter("pid");
			
			// pid has the form "<projectId>-<taskId>" or "<projectId>-top": "12-top" deletes
			// project 12 with delPjinfo, while "12-7" sets task 7 and switches to delTkinfo. A pid
			// without a dash fails at pid_TK[1] and lands in the catch.
			String  pid_TK[] = pid.split("-");
			String pid_PJ = pid_TK[0];
			OtherManagerVO vo = new OtherManagerVO();
			vo.setProjectId(Integer.parseInt(pid_PJ));
			if(!pid_TK[1].equals("top")){
				vo.setTaskId(Integer.parseInt(pid_TK[1]));
				serviceName = "delTkinfo";
			}
			// Both modifier pairs are filled whichever service runs.
			vo.setModifydateOfTk(nowDate);
			vo.setModifypersonOfTk(modifyperson);
			vo.setModifydateOfPj(nowDate);
			vo.setModifypersonOfPj(modifyperson);
			data.put("vo", vo);
			ServiceUtils.processService(data, serviceName, "otherManageService", user);

			if (isAjax) {
				out.print("{success:true}");
				// Returning null tells Struts the response is already written, so no view is
				// rendered.
				return null;
			} else {
				return mapping.findForward("success");
			}
		}
		catch (Exception e) {
			if (isAjax) {
				// The exception message goes through DefSpecialReplacer before it is placed inside
				// the quoted msg value.
				out.print("{success:false, msg:\"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}");
				return null;
			} else {
				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
			}
		}
	}
}
