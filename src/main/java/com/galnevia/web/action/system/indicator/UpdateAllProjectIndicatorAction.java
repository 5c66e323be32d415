/*
 * Calls the updateAllProject operation of indicatorConfigService with the optional type parameter.
 * It copies nothing from the response onto the request. Success simply goes to the success
 * forward. A null, failed or exceptional response, or a thrown exception, goes to the error
 * forward with a message.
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
 * 更新所有项目的指标
 */

public class UpdateAllProjectIndicatorAction extends Action {
	

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse httpservletresponse) {

		CommandResponse cmdResponse = null;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap datamap = new HashMap();
		// type is null when the parameter is absent and is passed on as it is.
		datamap.put("type", RequestUtils.getStringParameter(request, "type", null));

		try {
			cmdResponse = tranUtil.doProcess(datamap, "updateAllProject", "indicatorConfigService", userInfo);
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
				// No response data or success message is set, so the success page gets only what
				// was already on the request.
				return mapping.findForward("success");
			}
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
