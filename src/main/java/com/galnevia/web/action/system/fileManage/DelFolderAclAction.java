/*
 * Removes a group or user ACL entry from a folder through "delGroupOrUserAcl" on ACLManageService,
 * with filetype "1" and the folder ID under "foldeID". It then returns the updated group list,
 * folder ACL string and display flag to the "success" page. Inputs are read from parameters first
 * and fall back to attributes set by a forwarding action.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除项目内文件夹的ACL设置
 */
public class DelFolderAclAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		CommandResponse cmdResponse = null;
		TranUtil tu = new TranUtil();

		String objectType = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		String projectID = request.getParameter("projectID");
		// Only when the objecttype parameter is missing are both objecttype and objectID taken
		// from the attributes, so the two values always come from the same source.
		if (objectType == null) {
			objectType = (String) request.getAttribute("objecttype");
			objectID = (String) request.getAttribute("objectID");
		}
		String groupOrUser = request.getParameter("grouporuser");
		String aclid = request.getParameter("aclid");

		String foldeID = request.getParameter("foldeID");
		String from = request.getParameter("from");
		// from is read from the attributes only when foldeID is; a foldeID parameter with no from
		// parameter leaves from null until the default below.
		if (foldeID == null) {
			foldeID = (String) request.getAttribute("foldeID");
			from = (String) request.getAttribute("from");
		}
		Map param = new HashMap();
		// objecttype defaults to "0" and from to "", unlike the file variant, where from defaults
		// to "file".
		if (projectID == null)
			projectID = "0";
		if (objectType == null)
			objectType = "0";
		if (from == null)
			from = "";
		// "1" marks the target as a folder, so the service reads foldeID as a folder ID.
		param.put("filetype", "1");
		param.put("foldeID", foldeID);
		param.put("objecttype", objectType);
		param.put("objectID", objectID);
		param.put("grouporuser", groupOrUser);
		param.put("aclid", aclid);
		param.put("userID", userInfo.getUserID());

		try {
			cmdResponse = tu.doProcess(param, "delGroupOrUserAcl",
					"ACLManageService", userInfo);
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResponse.getFailFlag() == true) {
				// On the fail flag, retMsg is shown as is, without the prefix the other branches
				// add.
				request.setAttribute("errorMessage", cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				// The casts expect an ArrayList under "groupList" and a String under "folderacl"
				// in the service data.
				ArrayList groupList = (ArrayList) cmdResponse.getData().get(
						"groupList");
				String folderacl = (String) cmdResponse.getData().get(
						"folderacl");
				request.setAttribute("objecttype", objectType);
				request.setAttribute("objectID", objectID);
				request.setAttribute("groupList", groupList);
				request.setAttribute("foldeID", foldeID);
				request.setAttribute("folderacl", folderacl);
				request.setAttribute("from", from);

				// The display flag is taken from getDisplayFlag and boxed, so no string parsing is
				// involved.
				request.setAttribute("displayFlag", new Integer(cmdResponse.getDisplayFlag()));
				
				// A successMessage set upstream, or a "message" parameter, keeps retMsg from
				// replacing it.
				if (request.getAttribute("successMessage") == null
						&& request.getParameter("message") == null)
					request.setAttribute("successMessage", cmdResponse
							.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
