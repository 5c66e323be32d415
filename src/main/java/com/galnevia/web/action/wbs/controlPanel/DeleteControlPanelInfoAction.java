/*
 * Handles a request that deletes reports from a control panel. It passes the ctlPanelID parameter
 * and every submitted reportID, both as unparsed strings, to the "deleteControlPanelReport"
 * command of "controlPanelService" through TranUtil. The result becomes the Struts "success" or
 * "error" forward, with any message stored in the request attribute "errorMessage".
 */
package com.galnevia.web.action.wbs.controlPanel;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除计划挣值报告信息
 */
public class DeleteControlPanelInfoAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");		
		TranUtil tranUtil = new TranUtil();
		
		String projectID = request.getParameter("projectID");
		String ctlPanelID = request.getParameter("ctlPanelID");
		
		String[] reportIDList = request.getParameterValues("reportID");
		List reportList = new ArrayList();
		// With no reportID parameter the list is empty, but the command is still called. Duplicate
		// IDs are kept as sent.
		if (reportIDList != null)
		{
			for (int i=0; i<reportIDList.length; i++)
			{
				reportList.add(reportIDList[i]);
			}
		}
		
		HashMap map = new HashMap();
		map.put("ctlPanelID", ctlPanelID);
		map.put("reportID", reportList);
		
		try {
			CommandResponse response1 = tranUtil.doProcess(map, "deleteControlPanelReport", "controlPanelService", userInfo);

			// Only a response that is present and has neither the fail flag nor the exception flag
			// set leads to "success". CommandException and any other exception both give the
			// "error" forward.
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (response1.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			if (response1.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
