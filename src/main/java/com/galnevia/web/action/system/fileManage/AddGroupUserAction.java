/*
 * Adds users to a group. A comma-separated list of user IDs is split into a List and sent to the
 * addGroupUser command of ACLManageService, together with the group ID, the owning object's
 * identifiers and the session user's ID. Identifiers come from request parameters or, when
 * objecttype is absent, from attributes set by a forwarding action. On success they are set back
 * on the request for the success view.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 为组添加用户
 */
public class AddGroupUserAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession()
				.getAttribute("userInfo");
		TranUtil tran = new TranUtil();

		HashMap map = null;
		// 对象类型
		String objecttype = request.getParameter("objecttype");
		//对象ID
		String objectID = request.getParameter("objectID");
		// 项目ID
		String projectID =request.getParameter("projectID");
		//组ID
		String groupID = request.getParameter("groupID");
		
		// Absence of objecttype switches objecttype, objectID and groupID to request attributes
		// together, replacing any of those that did arrive as parameters.
		if (objecttype ==null){
			objecttype = (String) request.getAttribute("objecttype");
			objectID =(String)request.getAttribute("objectID");
			groupID = (String) request.getAttribute("groupID");
		}
		
		String grpuserid = request.getParameter("grpuserid");
		// grpuserid has its own fallback, independent of objecttype, so a forwarding action can
		// supply the user list even when the other identifiers arrive as parameters.
		if(grpuserid == null)
		{
			grpuserid = (String) request.getAttribute("grpuserid");
		}
		List ids = new ArrayList();
		// Pieces are kept as written, with no trimming, and String.split drops trailing empty
		// strings. For example, "u1,u2," gives [u1, u2], "u1,,u2" keeps an empty middle entry, and
		// an empty string gives one empty entry.
		String[] perRefStr1 = grpuserid.split(",");
		for (int i = 0; i < perRefStr1.length; i++) {
			ids.add(perRefStr1[i]);
		}
		map = new HashMap();
		map.put("objecttype",objecttype);
		map.put("objectID",objectID);
		map.put("groupID",groupID);
		//user,user....
		map.put("ids",ids);
		map.put("userID", userInfo.getUserID());

		try {
			CommandResponse commandResponse = tran.doProcess(map,
					"addGroupUser", "ACLManageService", userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			// The incoming groupID is the one set back on the request; this action does not read a
			// group ID from the result data.
			request.setAttribute("groupID", groupID);
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("displayFlag", new Integer(commandResponse
					.getDisplayFlag()));
			// successMessage takes the service message only when it is not already set and no
			// message parameter was sent.
			if (request.getAttribute("successMessage") == null&&request.getParameter("message")==null) {
				request.setAttribute("successMessage", commandResponse.getRetMsg());
		}
			return mapping.findForward("success");
		} catch (CommandException cex) {
			request.setAttribute("errorMessage", "未知的错误信息!"+ cex.getMessage());
			return mapping.findForward("error");
		}
	}
}
