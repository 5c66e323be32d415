/*
 * Prepares the bug search page. It reads the current user from the session and defaults the origin
 * type and project ID. It may attach the user's saved filter values, then asks bugService's
 * getBugCharac command for that project's data. On success it copies the project name, trait list
 * and status and type lists into request attributes for the "success" view; every failure goes to
 * "error" with a message.
 */
package com.galnevia.web.action.wbs.bug;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 查询Bug页面的初始化数据
 */

public class SearchBugAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session = request.getSession();
		// 从session取得当前用户
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		TranUtil tu = new TranUtil();

		// Only a missing parameter becomes "project"; an empty fromType is kept as an empty
		// string, whereas projectID treats both null and "" as absent.
		String fromType = request.getParameter("fromType");
		if (fromType == null)
			fromType = "project";
		String projectID = request.getParameter("projectID");
		if (projectID == null || projectID.equals("")) // 没有项目id时默认为0
			projectID = "0";

		HashMap reqData = new HashMap();

		// Saved filter values are sent only when isFilter is present with any value and isUpdate
		// is absent; they are read from the session map's "userfilterMap" entry under
		// "userFilterValues".
		if (request.getParameter("isFilter") != null) {

			Map userFilter = (Map) session.getAttribute("userFilter");
			if (userFilter != null && request.getParameter("isUpdate") == null) {
				reqData.put("userFilter", ((Map) userFilter.get("userfilterMap")).get("userFilterValues"));
			}
		}

		reqData.put("projectID", projectID);
		reqData.put("userID", user.getUserID());

		// 调用服务，返回数据
		try {
			CommandResponse response2 = tu.doProcess(reqData, "getBugCharac", "bugService", user);

			// Checks run in order (no response, failure flag, exception flag); the first match
			// stops processing and forwards to "error" with a message prefixed to the service's
			// return text.
			if (response2 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			}
			if (response2.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response2.getRetMsg());
				return (mapping.findForward("error"));
			}
			if (response2.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response2.getRetMsg());

				return (mapping.findForward("error"));
			}
			HashMap resData = response2.getData();

			request.setAttribute("projectName", (String) resData.get("projectName"));
			// The defaulted value is echoed, so a request without projectID renders the page with
			// "0".
			request.setAttribute("projectID", projectID);
			request.setAttribute("traitList", (ArrayList) response2.getData().get("traitList"));
			request.setAttribute("statlist",(ArrayList) resData.get("statlist"));
			request.setAttribute("typelist",(ArrayList) resData.get("typelist"));
			request.setAttribute("fromType", fromType);
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));

		}

		return (mapping.findForward("success"));

	}
}
