/*
 * Removes the group or user access entries on a folder. It sends only the folder id and the
 * current user's id to the "delGroupOrUserAcl" command of "foldeManageService". On success it
 * copies the folder, object type and project values back into the request and goes to "success";
 * any failure stores "errorMessage" and goes to "error".
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除文件夹上组或用户的访问控制
 */
public class DelGroupOrUserAclAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userinfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil trancontrol = new TranUtil();
		// objecttype and projectID are not sent to the service; they are only echoed back to the
		// view after success.
		String objecttype = request.getParameter("objecttype");
		String projectID = request.getParameter("projectID");
		String foldeID = request.getParameter("foldeID");
		HashMap hmpara = new HashMap();

		// The key is spelled "foldeID", matching the request parameter and the attribute set on
		// success.
		hmpara.put("foldeID", foldeID);
		hmpara.put("userID", userinfo.getUserID());
		try {
			CommandResponse resp = trancontrol.doProcess(hmpara,
					"delGroupOrUserAcl", "foldeManageService", userinfo);

			// A null response, then the fail flag, then the exception flag are each turned into an
			// error page, so the data map is read only after all three pass.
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
			Map retData = resp.getData();
			request.setAttribute("foldeID", foldeID);
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("projectID", projectID);
			// displayFlag is read from the response data map as a String, not from
			// getDisplayFlag() as in the group actions. If the map has no such key, the attribute
			// is set to null, which the servlet API treats as removing it.
			request.setAttribute("displayFlag", ((String) retData
					.get("displayFlag")));
			// 如果请不存在successMessage并且也不存在message，则设置操作成功消息
			if (request.getAttribute("successMessage") == null
					&& request.getParameter("message") == null) {
				request.setAttribute("successMessage", resp.getRetMsg());
			}
			return mapping.findForward("success");
		} catch (CommandException e) {
			// A CommandException from doProcess is shown with its message after the fixed prefix.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
