/*
 * Loads one type definition and its related list with the getType command on workflowService.
 * classid and objectid are sent as raw strings, and the success page receives the TypeVO, the
 * list, the display flag, the message and objectid. Each failure, including a thrown
 * CommandException, sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workflow.vo.TypeVO;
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

public class GetTypeInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();

		String classid = request.getParameter("classid");
		String objectid = request.getParameter("objectid");
		HashMap dataMap = new HashMap();
		// classid is sent under the key id, unparsed, so a missing parameter reaches the service
		// as null.
		dataMap.put("id", classid);
		dataMap.put("objectid", objectid);

		String commandID = "getType";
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
				// vo must be a TypeVO and list an ArrayList, or null, or the casts throw
				// ClassCastException.
				request.setAttribute("vo", (TypeVO)map.get("vo"));
				request.setAttribute("list", (ArrayList)map.get("list"));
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
