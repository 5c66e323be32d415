/*
 * Struts action that reads a type and a category from the request, passes them to a service call
 * through TranUtil, and forwards to "error" or "success". On success it copies the service's
 * typeList, groupType and indicatorInfo data and its display flag into request attributes for the
 * view.
 */
package com.galnevia.web.action.system.indicator;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 按分类取得指标配置信息
 */

public class GetIndicatorsConfigAction extends Action {
	

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse httpservletresponse) {

		CommandResponse cmdResponse = null;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap datamap = new HashMap();
		String type = request.getParameter("type");
		String fcategory = request.getParameter("fcategory");
		// Request parameters win over request attributes, so an earlier action can supply values
		// through attributes when no parameter is sent.
		if (fcategory == null) {
			fcategory = (String) request.getAttribute("fcategory");
		}
		if (type == null) {
			type = (String) request.getAttribute("type");
		}
		// With neither source set, type falls back to "pj" and fcategory to "1".
		if (type == null) {
			type = "pj";
		}
		if (fcategory == null) {
			fcategory = "1";
		}
		datamap.put("type", type);
		datamap.put("fcategory", fcategory);

		try {
			cmdResponse = tranUtil.doProcess(datamap, "getIndicatorConfig", "indicatorsConfigService", userInfo);
			// The checks run in order: no response, then the fail flag, then the exception flag,
			// and each one ends at the "error" forward.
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
				request.setAttribute("type", type);
				// The value is stored as "category", not under the parameter name "fcategory".
				request.setAttribute("category", fcategory);
				request.setAttribute("typeList", cmdResponse.getData().get("typeList"));
				request.setAttribute("groupType", cmdResponse.getData().get("groupType"));
				request.setAttribute("indicatorInfo", cmdResponse.getData().get("indicatorInfo"));
				request.setAttribute("displayFlag", String.valueOf(cmdResponse.getDisplayFlag()));
				// A successMessage already set by an earlier action is kept; only otherwise is the
				// service's retMsg used.
				request.setAttribute("successMessage", (request.getAttribute("successMessage") != null) ? request.getAttribute("successMessage") : cmdResponse.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (Exception ex) {
			// Any exception from the call or from copying the data also ends at "error", with its
			// message appended.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
