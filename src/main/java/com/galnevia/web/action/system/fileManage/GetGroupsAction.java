/*
 * Lists the groups of an object. objecttype and objectID come from the parameters, or from the
 * attributes when the request is forwarded, and go with the session user's ID to the
 * getGroupsAction operation through TranUtil. The returned group list is stored for the "success"
 * view, and a missing or failed response forwards to "error" with a message.
 */
package com.galnevia.web.action.system.fileManage;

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

public class GetGroupsAction extends Action {
	public GetGroupsAction() {

	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		// 获取用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		// 获取系统配置信息
		TranUtil tranUtil = new TranUtil();

		// 获取上一步的传过来的参数
		String objecttype = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		// A missing objecttype parameter means the request was forwarded, so both values are taken
		// from the attributes, objectID included.
		if (objecttype == null) {
			objecttype = (String) request.getAttribute("objecttype");
			objectID = (String) request.getAttribute("objectID");
		}
		// Unlike the other group actions, the project id is set for every objecttype, so objectID
		// must parse as an int: "3" gives project id 3, while null or "abc" throws
		// NumberFormatException.
		tranUtil.setProjectId(Integer.parseInt(objectID));
		HashMap paramsMap = new HashMap();
		paramsMap.put("objecttype", objecttype);
		paramsMap.put("objectID", objectID);

		paramsMap.put("userID", userInfo.getUserID());

		// objecttype "40" picks ACLManageService_common, and anything else picks ACLManageService.
		String business = "ACLManageService";
		if (objecttype.equals("40"))
			business = "ACLManageService_common";

		try {
			CommandResponse response1 = tranUtil.doProcess(paramsMap, "getGroupsAction", business, userInfo);
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}
			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			// 得到的返回参数
			request.setAttribute("groupList", (ArrayList) response1.getData().get("groupList"));

			// 传递的参数
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);

			// displayFlag is wrapped as an Integer from the response, whereas GetObjectFilesAction
			// stores it as a String.
			request.setAttribute("displayFlag", new Integer(response1.getDisplayFlag()));

			// An earlier successMessage attribute or a "message" parameter suppresses the
			// service's return message.
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
				request.setAttribute("successMessage", response1.getRetMsg());
			}

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
