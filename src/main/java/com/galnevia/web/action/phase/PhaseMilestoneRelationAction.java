/*
 * Fetches the start and end dates of a project's milestone relation chart by calling
 * getPhaseMilestoneRelation on phaseManageService with the projectID parameter. It publishes
 * startDate, endDate and projectID as request attributes. It always forwards to "success". Any
 * exception is printed, and the page is then rendered without the date attributes.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * PhaseMilestoneRelationAction 里程碑关系图的Action
 */
public class PhaseMilestoneRelationAction extends Action
{
	/**
	 * The logger is named after MainPageService rather than this class, so its output appears
	 * under that name.
	 */
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

	/*
	 * 取得里程碑关系图的起止日期
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tc = new TranUtil();
		String projectID = request.getParameter("projectID");
		String typeID = request.getParameter("typeID");
		String objecttype = (String) request.getAttribute("type");
		HashMap inputMap = new HashMap();
		try {
			inputMap.put("projectID", projectID);
			// The response flags are not checked here. The data must contain a dateMap holding
			// both startDate and endDate, otherwise the exception lands in the catch below.
			CommandResponse rps = tc.doProcess(inputMap, "getPhaseMilestoneRelation", "phaseManageService", ui);
			HashMap returnData = rps.getData();
			Map dateMap = (HashMap)returnData.get("dateMap");
			String startDate = dateMap.get("startDate").toString();
			String endDate = dateMap.get("endDate").toString();
			request.setAttribute("startDate", startDate);
			request.setAttribute("endDate", endDate);
			request.setAttribute("projectID", projectID);
		} catch (Exception ex) {
			// After a failure the attributes are left unset, yet the forward still goes to
			// "success".
			ex.printStackTrace();
		}
		return mapping.findForward("success");
	}
}
