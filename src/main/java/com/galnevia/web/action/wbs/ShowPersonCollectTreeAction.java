/*
 * Runs the "countheadcost" command on the project cost service for a project, fiscal year,
 * financial type and resource type. It turns the returned "costlist" list into XML with
 * projectCostXMLBean.getProjectPersonCollectXML and stores it as single-line text in "xmlStr".
 * Each failure sets "errorMessage" and forwards to "error": a null response, a set fail flag, a
 * set exception flag, or any exception during the call or the XML build.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.bean.projectCostXMLBean;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowPersonCollectTreeAction  extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String projectID = request.getParameter("projectID");
		String fiscalYear = request.getParameter("fiscalYear");
		String fintype =  request.getParameter("fintype");
		String restypeid = request.getParameter("restypeid");
		HashMap reqmap = new HashMap();
		reqmap.put("costtype", "成本");
		reqmap.put("projectID", projectID);
		reqmap.put("fiscalYear", fiscalYear);
		reqmap.put("fintype", fintype);
		reqmap.put("restypeid", restypeid);
		try {
			// resCmd is checked for null before its flags are read, since the flag getters need an
			// object.
			CommandResponse resCmd = tranUtil.doProcess(reqmap, "countheadcost", "projectCostService", user);
			if (resCmd == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} 
			if (resCmd.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + resCmd.getRetMsg());
				return mapping.findForward("error");
			}
			if (resCmd.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + resCmd.getRetMsg());
				return mapping.findForward("error");
			}
			// A value that is not a List fails this cast, and the ClassCastException lands in the
			// catch below.
			List costlist = (List)resCmd.getData().get("costlist");
			projectCostXMLBean xmlBean = new projectCostXMLBean();
			// fiscalYear must parse as an int; a value like "" throws NumberFormatException and
			// leads to the error forward. The XML has line breaks, tabs and carriage returns
			// removed.
			request.setAttribute("xmlStr", xmlBean.getProjectPersonCollectXML(costlist,Integer.parseInt(fiscalYear)).replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", ""));
		}catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
