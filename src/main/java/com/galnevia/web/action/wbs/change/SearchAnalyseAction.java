/*
 * Runs the changeService searchAnalyse command for one budget type and project, with "0" used for
 * either when missing, plus the current user's id. The time filters timetype, startdate, enddate
 * and arg5 and the id parameter are not sent to the service. They get defaults and are returned to
 * the page as attributes next to the service's field list, stat list and change ids. The id
 * parameter picks the forward: success when it is "1", success1 otherwise.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 变更分析查询（字段统计）
 *
 */
public class SearchAnalyseAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		String budgetType = request.getParameter("budgetType");
		String projectID = request.getParameter("projectID");
		String timetype = request.getParameter("timetype");
		String startdate = request.getParameter("startdate");
		String enddate = request.getParameter("enddate");
		String arg5 = request.getParameter("arg5");
		// Defaults are "0" for timetype, empty for both dates and "2" for arg5; none of them is
		// checked for format.
		if(timetype == null) timetype = "0";
		if(startdate == null) startdate = "";
		if(enddate == null) enddate = "";
		if(arg5 == null) arg5 = "2";
		String id = request.getParameter("id");
		

		if (budgetType == null) {
			budgetType = "0";
		}
		if(projectID==null){
			projectID="0";
		}
		
		// Only budgetType, projectID and userID reach the service, so the result does not depend
		// on the time filters read above.
		HashMap arg = new HashMap();
		arg.put("budgetType", budgetType);
		arg.put("projectID",projectID );
		arg.put("userID", userInfo.getUserID());

		try {
			
			// Each outcome of the call is checked in order: a null response, then the fail flag,
			// then the exception flag. Any of them sets errorMessage and forwards to error before
			// any result attribute is set.
			CommandResponse resp = tranUtil.doProcess(arg,
					"searchAnalyse", "changeService", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (resp.getFailFlag()) {// 失败
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}

			if (resp.getIsException()) {// 异常
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("budgetType", budgetType);
			request.setAttribute("projectID", projectID);
			request.setAttribute("id", id);
			request.setAttribute("timetype", timetype);
			request.setAttribute("startdate", startdate);
			request.setAttribute("enddate", enddate);
			request.setAttribute("arg5", arg5);
			// The display flag is turned into a string by concatenation so the view always
			// receives text.
			request.setAttribute("displayFlag", resp.getDisplayFlag()+"");
			request.setAttribute("fieldList", (ArrayList) resp.getData().get("fieldList"));
			request.setAttribute("statlist", (ArrayList) resp.getData().get("statlist"));
			// changeids is passed to the page for the list query that follows.
			request.setAttribute("changeids", (String) resp.getData().get("changeids"));//列表查询条件
			request.setAttribute("userID", userInfo.getUserID());//列表查询条件
			// "1".equals(id) also covers a missing id, which then goes to success1 instead of
			// throwing.
			if("1".equals(id)){
				return mapping.findForward("success");
			}else{
				return mapping.findForward("success1");
			}
			

		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
