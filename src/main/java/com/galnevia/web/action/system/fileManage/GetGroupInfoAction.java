/*
 * Loads one group's details. objecttype, objectID and groupID come from request parameters, or
 * from request attributes when another action forwards here, and go with the session user's ID to
 * the getGroupinfo operation through TranUtil. The returned GroupInfo and the inputs are stored as
 * request attributes for the "success" view, and any failure forwards to "error" with a message.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.GroupInfo;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>获取组信息</p>
 * 
 */
public class GetGroupInfoAction extends Action {

	public GetGroupInfoAction() {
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
		String projectID = request.getParameter("projectID");
		// groupID is read from the attributes first and from the parameters only if no attribute
		// exists, which is the reverse of the order used for objecttype and objectID.
		String groupID = (String) request.getAttribute("groupID");
		if (groupID == null) {
			groupID = request.getParameter("groupID");
		}
		// A missing objecttype parameter marks a forwarded call, so objectID is also taken from
		// the attributes and replaces any objectID parameter.
		if (objecttype == null) {
			objecttype = (String) request.getAttribute("objecttype");
			objectID = (String) request.getAttribute("objectID");
		}
		// For every objecttype except "40", objectID must parse as an int: "12" sets project id
		// 12, while a null or non-numeric value throws NumberFormatException.
		if (!objecttype.equals("40")) {
			tranUtil.setProjectId(Integer.parseInt(objectID));
		}
		// An absent or empty objectID is sent to the service as "0".
		if (objectID == null || objectID.equals("")) {
			objectID = "0";
		}

		HashMap paramsMap = new HashMap();
		paramsMap.put("objecttype", objecttype);
		paramsMap.put("objectID", objectID);
		paramsMap.put("groupID", groupID);

		paramsMap.put("userID", userInfo.getUserID());

		// objecttype "40" routes the call to ACLManageService_common, and any other value uses
		// ACLManageService.
		String business = "ACLManageService";
		if (objecttype.equals("40"))
			business = "ACLManageService_common";

		try {
			CommandResponse response1 = tranUtil.doProcess(paramsMap, "getGroupinfo", business, userInfo);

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
			request.setAttribute("groupInfo", (GroupInfo) response1.getData().get("groupInfo"));

			// 传递的参数
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("groupID", groupID);

			request.setAttribute("displayFlag", new Integer(response1.getDisplayFlag()));

			// A success message already placed by an earlier action, or a "message" request
			// parameter, takes priority over the service's return message.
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
