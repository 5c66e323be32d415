/*
 * Loads one workflow template's detail from the flow service's getDetail operation, passing the
 * template ID and the posted type, and picks the page based on the ID. An ID of 0 means a new
 * template: it goes to the add forward with only objtype set. Any other ID puts the detail rows
 * and display flag on the request and takes the success forward. Failures end on the error forward
 * with a message.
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

public class GetDetailAction extends Action {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// UserInfo
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		// Either parameter spelling is accepted, camel-case first. The ID must be present, because
		// it is compared with "0" after the call and a null would throw there.
		String processTemplateId = request.getParameter("processTemplateId"); // 操作的实体流程id
		if (processTemplateId == null) {
			processTemplateId = request.getParameter("processtemplateid");
		}

		// 参数
		HashMap params = new HashMap();
		params.put("processTemplateId", processTemplateId);
		params.put("type", request.getParameter("type"));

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
			// objtype is set before the branch, so the add page receives it too.
			String objtype = (String) cmdRspObject.get("objtype");
			request.setAttribute("objtype", objtype);
			// 流程id为0时转到新增页面
			if (processTemplateId.equals("0")) {
				return mapping.findForward("add");
			} else {
				request.setAttribute("flowDetail", (ArrayList) cmdRspObject.get("flowDetail"));
				request.setAttribute("displayFlag", new Integer(cmdRsp.getDisplayFlag()));
				return mapping.findForward("sucess");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
