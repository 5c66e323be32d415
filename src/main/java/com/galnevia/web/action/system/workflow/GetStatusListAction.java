/*
 * Lists the statuses defined for an object category with the getStatuslist command on
 * workflowService. objectid comes from the request parameter, or from a request attribute when
 * another action forwarded here. It is sent under the key id, and the returned list, the display
 * flag and the message go to the success page.
 */
package com.galnevia.web.action.system.workflow;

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

public class GetStatusListAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		String objectid = request.getParameter("objectid");
		// The attribute fallback lets a forwarding action supply objectid; when neither source has
		// it, null is sent to the service.
		if (objectid == null) {
			objectid = (String) request.getAttribute("objectid");
		}

		String commandID = "getStatuslist";
		HashMap dataMap = new HashMap();
		// The service receives objectid under the key id, not objectid.
		dataMap.put("id", objectid);
		try {
			CommandResponse commandResponse = tranUtil.doProcess(dataMap, commandID, "workflowService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap map = commandResponse.getData();
				request.setAttribute("list", (ArrayList)map.get("list"));
				// objectid is re-published so that the page and any chained action can reuse it.
				request.setAttribute("objectid", objectid);
				request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));
				request.setAttribute("successMessage", commandResponse.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
