/*
 * Loads system indicator type data for an object type and a project type. The two values come from
 * parameters or request attributes and go to the getSysIndex operation of indicatorConfigService.
 * On success, the returned vo, type list and project type are placed on the request for the
 * success forward. A null, failed or exceptional response, or any exception, goes to the error
 * forward with a message.
 */
package com.galnevia.web.action.system.indicator;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.indicator.vo.SysIndexTypeVO;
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
 * 取得系统指标类型信息
 */

public class GetSysIndexAction extends Action {
	

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse httpservletresponse) {

		CommandResponse cmdResponse = null;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		HashMap datamap = new HashMap();
		String objecttype = request.getParameter("objecttype");
		String projecttype = request.getParameter("projecttype");
		// Only the objecttype parameter decides where both values come from. When it is absent,
		// both are read from request attributes, replacing any projecttype parameter that was
		// sent.
		if (objecttype == null) {
			objecttype = (String) request.getAttribute("objecttype");
			projecttype = (String) request.getAttribute("projecttype");
		}
		// A missing project type is sent as -1. objecttype has no default and may be passed on as
		// null.
		if (projecttype == null) {
			projecttype = "-1";
		}
		
		datamap.put("objecttype", objecttype);
		datamap.put("projecttype", projecttype);

		try {
			cmdResponse = tranUtil.doProcess(datamap, "getSysIndex", "indicatorConfigService", userInfo);
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else {

				request.setAttribute("displayFlag", String.valueOf(cmdResponse.getDisplayFlag()));
				request.setAttribute("vo", (SysIndexTypeVO) cmdResponse.getData().get("vo"));
				request.setAttribute("typelist", (ArrayList) cmdResponse.getData().get("typelist"));
				request.setAttribute("objecttype", objecttype);
				// projecttype is taken from the service response, not from the value sent, so the
				// page sees whatever the service returned.
				request.setAttribute("projecttype", (String) cmdResponse.getData().get("projecttype"));
				request.setAttribute("successMessage", (request.getAttribute("successMessage") != null) ? request.getAttribute("successMessage") : cmdResponse.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
