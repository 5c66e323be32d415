/*
 * Loads the indicator configuration for one type and sends it to a page chosen by that type. The
 * type goes to the getIndicatorInfo operation of indicatorConfigService through TranUtil. Three
 * response cases, and any thrown exception, lead to the error forward with a message: a null
 * response, a set fail flag, or a set exception flag. Otherwise the response data is copied into
 * request attributes.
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
import org.springframework.web.bind.RequestUtils;

/**
 * 取得指标配置信息
 */

public class GetIndicatorConfigAction extends Action {
	

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse httpservletresponse) {

		CommandResponse cmdResponse = null;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap datamap = new HashMap();
		// RequestUtils returns pj when the type parameter is absent. The value is also used as the
		// forward name, so each type sent needs a matching forward in the mapping.
		String type = RequestUtils.getStringParameter(request, "type", "pj");
		datamap.put("type", type);

		try {
			cmdResponse = tranUtil.doProcess(datamap, "getIndicatorInfo", "indicatorConfigService", userInfo);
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
				HashMap info = (HashMap)cmdResponse.getData().get("info");
				// updateFlag must be present in the response data. If it is missing, toString
				// throws and the catch block turns that into the error forward.
				request.setAttribute("updateFlag", cmdResponse.getData().get("updateFlag").toString());
				request.setAttribute("info", info);
				request.setAttribute("indicatorMode", (String)cmdResponse.getData().get("indicatorMode"));
				// A successMessage already on the request takes precedence over the service's
				// return message.
				request.setAttribute("successMessage", (request.getAttribute("successMessage") != null) ? request.getAttribute("successMessage") : cmdResponse.getRetMsg());
				return mapping.findForward(type);
			}
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
