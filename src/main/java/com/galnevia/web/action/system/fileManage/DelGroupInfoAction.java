/*
 * Removes a group from an access-control object. The target ids and the group id come from request
 * parameters, or from request attributes when an earlier action forwards here. They are put into a
 * map with the current user's id, and the map is sent through TranUtil to the "delGroupInfo"
 * command of "ACLManageService". The outcome selects the "success" or "error" forward, and the ids
 * are copied back as request attributes for the next page.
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
 * 删除访问控制中的组信息
 */
public class DelGroupInfoAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// The session must hold a "userInfo" attribute; its user id is sent to the service and the
		// object is also passed to doProcess.
		UserInfo userinfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil trancontrol = new TranUtil();
		String objecttype = request.getParameter("objecttype");;
		String objectID = request.getParameter("objectID");
		String projectID = request.getParameter("projectID");
		String groupID = request.getParameter("groupID");
		
		// A missing objecttype parameter means the action was reached by forward, so objectID is
		// then read from the attribute too. This happens even if an objectID parameter was
		// present.
		if (objecttype == null){
			objecttype = (String)request.getAttribute("objecttype");
			objectID = (String)request.getAttribute("objectID");
		}
		// groupID falls back on its own, so a forward may supply groupID as an attribute while
		// objecttype still arrives as a parameter.
		if (groupID == null){
			groupID = (String)request.getAttribute("groupID");
		}
		HashMap hmpara = new HashMap();
		hmpara.put("objecttype", objecttype);
		hmpara.put("objectID", objectID);
		hmpara.put("groupID",groupID);
		hmpara.put("userID", userinfo.getUserID());
		try {
			CommandResponse resp = trancontrol
					.doProcess(hmpara, "delGroupInfo", "ACLManageService", userinfo);

			// The null response, the fail flag and the exception flag are checked in that order;
			// the first one that matches stores its message under "errorMessage" and goes to
			// "error".
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			// The ids are echoed back so the success page can redisplay the same object and group.
			// displayFlag is boxed because request attributes hold objects.
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("groupID", groupID);
			request.setAttribute("displayFlag",new Integer(resp.getDisplayFlag()));
			//如果请不存在successMessage并且也不存在message，则设置操作成功消息
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null)
			{
				request.setAttribute("successMessage", resp.getRetMsg());
			}
			
			return mapping.findForward("success");
		} catch (CommandException e) {
			// Any CommandException thrown by doProcess ends here, with its message appended to the
			// error text.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
