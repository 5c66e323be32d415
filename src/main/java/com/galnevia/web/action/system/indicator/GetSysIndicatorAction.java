/*
 * Loads the system indicator settings without any request input. An empty map goes to the
 * getsysIndicatorvo operation of indicatorConfigService. On success, the returned vo and list are
 * placed on the request for the success forward. A null, failed or exceptional response, or any
 * exception, leads to the error forward with a message.
 */
package com.galnevia.web.action.system.indicator;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.indicator.vo.SysIndicatorVO;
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
 * 取得系统指标信息
 */

public class GetSysIndicatorAction extends Action {
	

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse httpservletresponse) {

		CommandResponse cmdResponse = null;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		
		// The map stays empty; nothing from the request is sent to the service apart from the
		// session user.
		HashMap datamap = new HashMap();

		try {
			cmdResponse = tranUtil.doProcess(datamap, "getsysIndicatorvo", "indicatorConfigService", userInfo);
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
				// The casts only check types; a missing key yields a null attribute rather than an
				// error.
				request.setAttribute("vo", (SysIndicatorVO) cmdResponse.getData().get("vo"));
				request.setAttribute("list", (ArrayList) cmdResponse.getData().get("list"));
				// A successMessage already on the request takes precedence over the service's
				// return message.
				request.setAttribute("successMessage", (request.getAttribute("successMessage") != null) ? request.getAttribute("successMessage") : cmdResponse.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
