/*
 * Removes a group or user ACL entry from a file through "delGroupOrUserAcl" on ACLManageService.
 * It then hands the returned group list, folder ACL string and display flag to the "success" page.
 * Most inputs are read from request parameters first and fall back to request attributes, so
 * another action can set those attributes and forward here.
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
 * 删除项目内文件ACL设置
 */
public class DelFileAclAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		CommandResponse cmdResponse = null;
		TranUtil tu = new TranUtil();

		String objectType = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		String projectID = request.getParameter("projectID");
		// The fallback applies only when the objecttype parameter is missing, and in that case
		// objectID is also taken from the attributes, replacing any objectID parameter.
		if (objectType == null) {
			objectType = (String) request.getAttribute("objecttype");
			objectID = (String) request.getAttribute("objectID");
		}
		String groupOrUser = request.getParameter("grouporuser");
		String aclid = request.getParameter("aclid");

		String foldeID = request.getParameter("foldeID");
		String from = request.getParameter("from");
		// The same pairing applies here: from is read from the attributes only when the foldeID
		// parameter is absent.
		if (foldeID == null) {
			foldeID = (String) request.getAttribute("foldeID");
			from = (String) request.getAttribute("from");
		}
		// The file ID is looked up in this order: fileinfoid parameter, fileinfoid attribute,
		// fileid parameter, fileid attribute; if all four are missing it stays null.
		String fileInfoID = request.getParameter("fileinfoid");
		if (fileInfoID == null)
			fileInfoID = (String) request.getAttribute("fileinfoid");
		if(fileInfoID == null){
			fileInfoID = request.getParameter("fileid");
			if(fileInfoID == null)
				fileInfoID = (String)request.getAttribute("fileid");
		}
		Map param = new HashMap();
		if (projectID == null)
			projectID = "0";
		if (objectType == null)
			objectType = "0";
		// from defaults to "file", and that value is sent back to the success page.
		if (from == null)
			from = "file";
		
		// filetype "0" marks the target as a file, and its ID travels under the "foldeID" key, the
		// same key the folder ACL deletion uses with filetype "1".
		param.put("filetype", "0");
		param.put("foldeID", fileInfoID);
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
				// On the fail flag, retMsg is shown without a prefix.
				request.setAttribute("errorMessage", cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				// The casts expect the service data to hold an ArrayList under "groupList" and a
				// String under "folderacl".
				ArrayList groupList = (ArrayList) cmdResponse.getData().get(
						"groupList");
				String folderacl = (String) cmdResponse.getData().get(
						"folderacl");
				request.setAttribute("objecttype", objectType);
				request.setAttribute("objectID", objectID);
				request.setAttribute("groupList", groupList);
				request.setAttribute("foldeID", foldeID);
				request.setAttribute("fileinfoid", fileInfoID);
				request.setAttribute("folderacl", folderacl);
				request.setAttribute("from", from);

				// displayFlag must be a numeric string in the data map; new Integer parses it, so
				// "1" becomes 1, and a non-numeric value throws NumberFormatException, which the
				// CommandException handler does not catch.
				request.setAttribute("displayFlag", new Integer((String) cmdResponse.getData().get("displayFlag")));
				
				// successMessage is filled only when no earlier action set one and no "message"
				// parameter is present, so a message from upstream takes precedence.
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
