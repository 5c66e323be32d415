/*
 * Loads an existing workflow template's detail rows from the flow service's getDetail operation
 * and puts them on the request as flowDetail for the page behind the success forward. Each error
 * case ends on the error forward with a message: a null response, the fail flag, the exception
 * flag or a CommandException.
 */
package com.galnevia.web.action.system.flow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class CopyAction extends Action {

	public CopyAction() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// UserInfo
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		// The ID is accepted under either the camel-case or the all-lowercase parameter name, and
		// camel-case wins when both are sent. If neither is sent, null goes to the service.
		String processTemplateId = request.getParameter("processTemplateId"); // 操作的实体流程id
		if (processTemplateId == null) {
			processTemplateId = request.getParameter("processtemplateid");
		}

		// 参数
		HashMap params = new HashMap();
		params.put("processTemplateId", processTemplateId);

		// 调用服务
		try {

			CommandResponse cmdRsp = tranUtil.doProcess(params, "getDetail", "flowService", userInfo);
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
			HashMap cmdRspObject = cmdRsp.getData();
			// Unlike the detail action, this sets no displayFlag or objtype and gives no special
			// treatment to an ID of 0.
			request.setAttribute("flowDetail", (ArrayList) cmdRspObject.get("flowDetail"));
			return mapping.findForward("sucess");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
