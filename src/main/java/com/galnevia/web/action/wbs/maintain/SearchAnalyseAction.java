/*
 * Runs the searchAnalyse process of wbsmaintenanService for a budget type and project taken from
 * the request, then forwards its field list, status list and maintenance IDs to one of two success
 * pages. The time range and status parameters are not sent to the service; they get defaults and
 * are echoed back as request attributes so the page keeps the user's choices. The id parameter
 * picks the view: "1" goes to success, and anything else, null included, goes to success1.
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Description:查询分析</p>
 */

public class SearchAnalyseAction extends Action {
	public SearchAnalyseAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// Defaults are budgetType "0", projectID "0", timetype "0", both dates "" and arg5 "2".
		// Each applies only when the parameter is absent, so an empty string is kept as is.
		String budgettype = request.getParameter("budgetType");
		String projectid = request.getParameter("projectID");
		
		String timetype=request.getParameter("timetype");
		String startdate=request.getParameter("startdate");
		String enddate=request.getParameter("enddate");
		String statusflag=request.getParameter("arg5");
		
		if (timetype==null ){
			timetype="0";
		}
		if (startdate==null ){
			startdate="";
		}
		if (enddate==null ){
			enddate="";
		}
		if (statusflag==null ){
			statusflag="2";
		}
		
		String id = request.getParameter("id");
		if (budgettype == null) {
			budgettype = "0";
		}
		if (projectid == null) {
			projectid="0";
		}
		String processId = "searchAnalyse";
		HashMap map = new HashMap();
		
		
		//查询类型：全部或者后三种之一
		map.put("budgetType", budgettype);
		
		map.put("projectID",projectid);
		
		map.put("userID", userInfo.getUserID());

		try {
			// A null response, the fail flag and the exception flag are checked in that order, and
			// each ends at the error forward with a message.
			CommandResponse cmdRes = tranUtil.doProcess(map, processId,
				"wbsmaintenanService", userInfo);
			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cmdRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" +
					cmdRes.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage",
									 "调用异常信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("budgetType", budgettype);
			request.setAttribute("id", id);
			request.setAttribute("timetype", timetype);
			request.setAttribute("projectID", projectid);
			request.setAttribute("startdate", startdate);
			request.setAttribute("enddate", enddate);
			request.setAttribute("arg5", statusflag);
			
			
			// String.valueOf gives the page a string form of the display flag.
			request.setAttribute("displayFlag",String.valueOf(cmdRes.getDisplayFlag()));
			
			request.setAttribute("fieldList",(ArrayList) cmdRes.getData().get("fieldList"));
			
			request.setAttribute("statlist", (ArrayList) cmdRes.getData().get("statlist"));
			request.setAttribute("maintainids",(String) cmdRes.getData().get("maintainids"));
			request.setAttribute("userID", userInfo.getUserID());
			
			// Writing "1".equals(id) keeps a missing id from throwing and sends it to success1.
			if ("1".equals(id)){
				return mapping.findForward("success");
			}
			else{
				return mapping.findForward("success1");
			}
		}

		catch (CommandException ex) {
			// A CommandException from the service goes to the error forward with its message.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
