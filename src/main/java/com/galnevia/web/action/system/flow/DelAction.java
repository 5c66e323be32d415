/*
 * Deletes a workflow template by passing the posted processTemplateId to the flow service's
 * delDetail operation along with the session user. On success it sets the same four navigation
 * attributes as the add action, with middle pointing back to the flow tree action, and takes the
 * success forward. A failed check or a CommandException takes the error forward with a message.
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

public class DelAction extends Action {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// UserInfo
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		// Only the camel-case parameter name is read here, unlike the copy and detail actions,
		// which also accept processtemplateid. A missing value is sent as null.
		String processTemplateId = request.getParameter("processTemplateId"); // 操作的实体流程id

		// 参数
		HashMap params = new HashMap();
		params.put("processTemplateId", processTemplateId);

		// 调用服务
		try {

			CommandResponse cmdRsp = tranUtil.doProcess(params, "delDetail", "flowService", userInfo);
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

			// middle names the flow tree action path for the next page, and right is cleared to an
			// empty string.
			request.setAttribute("middle", "/project/system/flow/getFlowTreeAction.do");
			request.setAttribute("right", "");
			request.setAttribute("c1", "*");
			request.setAttribute("c2", "0");

			return mapping.findForward("sucess");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
