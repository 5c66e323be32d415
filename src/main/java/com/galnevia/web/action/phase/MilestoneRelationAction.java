/*
 * Serves milestone monitoring data as JSON. It passes projectID to the phaseManageService
 * "getMilestoneRelation" process. It writes the "json" string from the response data straight into
 * the HTTP body and returns null, so no view is rendered.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 里程碑监控，显示依赖与前置的前置关系
 */
public class MilestoneRelationAction extends Action{
	/**
	 * The logger is registered under MainPageService's class name, not this action's.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tu=new TranUtil();
		HashMap params = new HashMap();
	    try {		
	    	//后台入参
			params.put("projectID", request.getParameter("projectID"));
			CommandResponse cr = tu.doProcess(params, "getMilestoneRelation",
					"phaseManageService", userinfo);
			HashMap data = cr.getData();
			// The service must return the "json" entry as an already-serialized String; it is
			// written without change.
			String ar = (String) data.get("json");
			PrintWriter  pw = response.getWriter();
			pw.write(ar);
			pw.close();					
	 } catch (Exception e) {
			// Any failure, including a null response or null data, is only printed. The client
			// then gets an empty body.
			e.printStackTrace();
	 } 
	   return null;
	}
}
