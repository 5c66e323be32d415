/*
 * Adds a task under an existing project through the insertTkinfo command of otherManageService. It
 * reads taskname, description and projectid from the request and stamps the current time and
 * session user as the task's modifier. The isAjax parameter decides whether the outcome is written
 * straight to the response as a JSON-like body with a null forward, or returned as the "success"
 * or "error" forward. Every exception in the try, parsing included, is handled alike.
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

public class InsertTkAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		
		boolean isAjax = RequestUtils.getBooleanParameter(request, "isAjax", false);
		PrintWriter out = null;
		
		try {
			out = response.getWriter();
			DateUtil dateUti = new DateUtil();
			String nowDate = dateUti.getTimeNow(new Date());
			// The session user's id must be numeric; otherwise the catch reports the
			// NumberFormatException.
			int modifyperson = Integer.parseInt(user.getUserID());
			
			TranUtil tranUtil = new TranUtil();
			HashMap data = new HashMap();
			
			String taskname = request.getParameter("taskname");
			String description = request.getParameter("description");
			String projectid = request.getParameter("projectid");
			
			OtherManagerVO vo = new OtherManagerVO();
			vo.setTaskName(taskname);
			vo.setDescriptionOfTk(description);
			// projectid is required and must be a decimal integer; since this is inside the try, a
			// missing value becomes a failure reply rather than an uncaught exception.
			vo.setProjectId(Integer.parseInt(projectid));
			// Only the task modifier fields are set, since the command creates a task.
			vo.setModifydateOfTk(nowDate);
			vo.setModifypersonOfTk(modifyperson);
			data.put("vo", vo);
			
			ServiceUtils.processService(data, "insertTkinfo", "otherManageService", user);
			if(isAjax){
				out.print("{success:true}");
				// A null forward tells Struts the response is already complete.
				return null;
			}else{
				return mapping.findForward("success");
			}
		
			
		}catch (Exception e){
			if(isAjax){
				// DefSpecialReplacer processes the message before it is placed inside the quoted
				// msg field.
				out.print("{success:false, msg:\""+CommonUtils.DefSpecialReplacer.replace(e.getMessage())+"\"}");
				return null;
			}else{
				request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
				return mapping.findForward("error");
			}
			
		}
	}
}
