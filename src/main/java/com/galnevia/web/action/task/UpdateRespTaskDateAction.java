/*
 * Saves progress and date changes for a task linked to a resource. It builds a ResqTaskDateVO from
 * the request, the current time and the session user, and hands it with the raw taskID to the
 * updateRespTaskDate command of resqTaskService via TranUtil. A null response, a fail flag or an
 * exception flag forwards to error with a message. Success forwards with taskID and projectID set
 * as request attributes.
 */
package com.galnevia.web.action.task;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.ResqTaskDateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 修改资源关联的任务时间
 * 
 *
 */
public class UpdateRespTaskDateAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = request.getSession();

		TranUtil tranUtil = new TranUtil();

		UserInfo userInfo = (UserInfo)httpSession.getAttribute("userInfo");

		DateUtil dateUtil = new DateUtil();
		String nowdate = dateUtil.getTimeNow(new Date());
		String taskID = request.getParameter("taskID");
		String projectID = request.getParameter("projectID");
		String Percent = request.getParameter("percent");
		String planEnddate = request.getParameter("planenddate");
		String actualStartdate = request.getParameter("actualstartdate");
		String actualEnddate = request.getParameter("actualenddate");
		String SendEmail = request.getParameter("sendEmail");
		String Message = request.getParameter("message");
		ResqTaskDateVO resqTaskDateVO = new ResqTaskDateVO();
		resqTaskDateVO.setTaskID(Integer.parseInt(taskID));
		resqTaskDateVO.setMessage(Message);
		resqTaskDateVO.setModifyDate(nowdate);
		resqTaskDateVO.setProjectID(Integer.parseInt(projectID));
		resqTaskDateVO.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
		// The percent parameter must be present: an empty string gives 0 and any other text is
		// parsed as a double, so "45.5" becomes 45.5, while a missing parameter makes equals throw
		// NullPointerException.
		if(!Percent.equals("")){
			resqTaskDateVO.setPercent(Double.parseDouble(Percent));
		}else{
			resqTaskDateVO.setPercent(0);
		}
		// Workload is always sent as 0 from this action; the plan end date and the actual start
		// and end dates are passed through as the strings received.
		resqTaskDateVO.setWorkload(0);
		resqTaskDateVO.setPlanenddate(planEnddate);
		resqTaskDateVO.setActualstartdate(actualStartdate);
		resqTaskDateVO.setActualenddate(actualEnddate);
		// Only the presence of sendEmail matters, as with a checkbox: any value, even an empty
		// one, sets send to 1, and absence sets 0.
		if(SendEmail==null){
			resqTaskDateVO.setSend(0);
		}else{
			resqTaskDateVO.setSend(1);
		}
		// Every sendUserID value is copied into the list in request order; when none is sent,
		// setHislist is not called at all.
		String[] hislistUserIDs = request.getParameterValues("sendUserID");
		if(hislistUserIDs!=null)
		{
			ArrayList<String> hislist = new ArrayList<String>();
			
			for(int i=0; i<hislistUserIDs.length; i++)
			{
				hislist.add(hislistUserIDs[i]);
			}
			resqTaskDateVO.setHislist(hislist);
		}

		HashMap param = new HashMap();
		param.put("taskID", taskID);
		param.put("vo", resqTaskDateVO);

		try {
			CommandResponse resp = tranUtil.doProcess(param, "updateRespTaskDate", "resqTaskService", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap retMap = resp.getData();
				request.setAttribute("taskID", taskID);
				request.setAttribute("projectID", projectID);
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
