/*
 * Sends group details to the addGroupInfo command of ACLManageService: the name, the remark, the
 * owning object's type and ID, and a group ID, plus the session user's ID. On success it forwards
 * with the object identifiers and with the group ID returned by the service rather than the one
 * sent in. The next view therefore addresses the group as the service reports it.
 */
package com.galnevia.web.action.system.fileManage;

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

/**
 * 创建组
 */
public class AddGroupInfoAction extends Action{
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
		
		// When objecttype is not a parameter, objecttype, objectID and groupID all switch to
		// request attributes together, so a forwarding action can supply them. groupname and
		// remark are always read from parameters.
		if (objecttype ==null){
			objecttype = (String) request.getAttribute("objecttype");
			objectID =(String)request.getAttribute("objectID");
			groupID = (String) request.getAttribute("groupID");
		}
		//组名称
		String groupname = request.getParameter("groupname");
		//备注
		String remark = request.getParameter("remark");
		
		map = new HashMap();
		map.put("objecttype",objecttype);
		map.put("objectID",objectID);
		map.put("groupID",groupID);
		map.put("groupname",groupname);
		map.put("remark",remark);
		map.put("userID", userInfo.getUserID());

		try {
			CommandResponse commandResponse = tran.doProcess(map,
					"addGroupInfo", "ACLManageService", userInfo);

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
			// A null data map would throw NullPointerException on the next line; that exception is
			// not a CommandException and is not caught here.
			HashMap resultMap = commandResponse.getData();
			//组ID
			String groupID1 = (String)resultMap.get("groupID");
			
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			// The groupID from the result map replaces the incoming one, so a newly created
			// group's ID reaches the view even when the request carried none. If the map lacks the
			// key, setAttribute with null removes the attribute.
			request.setAttribute("groupID", groupID1);
			request.setAttribute("displayFlag", new Integer(commandResponse
					.getDisplayFlag()));
			// The service message is used only when no successMessage attribute exists and no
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
