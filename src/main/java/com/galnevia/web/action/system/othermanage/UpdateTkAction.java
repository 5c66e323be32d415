/*
 * Updates one task: it reads task name, description, project id and task id from the request,
 * stamps them with the current time and the session user's numeric id, and passes the filled
 * OtherManagerVO under key "vo" to the "updateTkinfo" operation of "otherManageService" through
 * ServiceUtils.processService. The isAjax parameter picks the reply. For Ajax calls a small
 * success or failure object is written straight to the response and null is returned, so Struts
 * forwards nowhere. Other calls go to the "success" or "error" forward. Any exception, including a
 * parse failure, ends in the single catch.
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

public class UpdateTkAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 需求获取的信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		// Defaults to false when the parameter is absent, so plain form posts fall through to the
		// Struts forwards.
		boolean isAjax = RequestUtils.getBooleanParameter(request, "isAjax",
				false);
		PrintWriter out = null;
		try {
			out = response.getWriter();
			
			String date = new DateUtil().getTimeNow(new Date());
			// The user id is held as a string and must parse as an int; a missing session user or
			// a non-numeric id throws and is handled by the catch below.
			int id = Integer.parseInt(userInfo.getUserID());
			TranUtil tran = new TranUtil();
			HashMap qryParam = new HashMap();
			
			String taskname = request.getParameter("taskname");
			String description = request.getParameter("description");
			String projectid = request.getParameter("projectid");
			String taskid = request.getParameter("taskid");
			
			OtherManagerVO otherManagerVO=new OtherManagerVO();
			otherManagerVO.setTaskName(taskname);
			otherManagerVO.setDescriptionOfTk(description);
			// For example projectid "12" becomes 12, while a missing or non-numeric value throws
			// NumberFormatException, which reaches the catch before any service call is made.
			otherManagerVO.setProjectId(Integer.parseInt(projectid));
			otherManagerVO.setTaskId(Integer.parseInt(taskid));
			
			otherManagerVO.setModifydateOfTk(date);
			otherManagerVO.setModifypersonOfTk(id);
			
			qryParam.put("vo", otherManagerVO);
			
		ServiceUtils.processService(qryParam, "updateTkinfo", "otherManageService",userInfo);
		if (isAjax) {//针对于ajax的回复处理
			out.print("{success:true}");
			return null;
		}
        return mapping.findForward("success");
		
		} catch (Exception e) {
			if (isAjax) {//针对于ajax的回复处理			
				// The exception message is passed through CommonUtils.DefSpecialReplacer before it
				// is placed inside the quoted msg field.
				out.print("{success:false, msg:\"" + CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}");
				return null;
			} 
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
		}

		
	}

}
