/*
 * Deletes a workflow type by sending the posted type parameter to the flow service's
 * delProcessType operation. The checks run in the same order as the other flow actions: null
 * response, then fail flag, then exception flag, each ending on the error forward. On success it
 * sets the navigation attributes that point middle at the flow tree action.
 */
package com.galnevia.web.action.system.flow;

import com.galnevia.command.CommandException;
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

public class DeleteFlowTypeAction extends Action {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// UserInfo
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		TranUtil tranUtil = new TranUtil();
		// Passed on as the raw string, so a missing parameter is sent as null.
		String type = request.getParameter("type"); // 类型
		// 参数
		HashMap params = new HashMap();
		params.put("type", type);

		// 调用服务
		try {

			CommandResponse cmdRsp = tranUtil.doProcess(params, "delProcessType", "flowService", userInfo);
			if (cmdRsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (cmdRsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRsp.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRsp.getRetMsg());
				return mapping.findForward("error");
			}

			cmdRsp.getData();
			request.setAttribute("middle", "/project/system/flow/getFlowTreeAction.do");
			request.setAttribute("right", "");
			request.setAttribute("c1", "*");
			request.setAttribute("c2", "0");
			// The forward looked up here is "success", while AddAction and DelAction look up
			// "sucess". Each action mapping must therefore define the exact name its code uses.
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
