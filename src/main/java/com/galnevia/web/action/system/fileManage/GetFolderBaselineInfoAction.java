/*
 * Loads one baseline of a folder-owning object. The object type, object id and baseline id from
 * the request, with the session user id, go to the getFolderBaselineInfo operation of
 * ACLManageService through TranUtil. A null, failed or exceptional response, or a
 * CommandException, sets errorMessage and forwards to error. On success, baselineinfo and
 * baselineList from the response data, the object type and id, and the response's displayFlag are
 * stored as request attributes for the success view.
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

public class GetFolderBaselineInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 获取用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// 所需参数
		String objecttype = request.getParameter("objecttype");
		String objectid = request.getParameter("objectID");
		// Parameters are passed as read, with no null defaults or attribute fallbacks, so a
		// missing one reaches the service as null.
		String baselineid = request.getParameter("baselineID");
		// 参数封装
		HashMap parameters = new HashMap();
		parameters.put("objecttype", objecttype);
		parameters.put("objectID", objectid);
		parameters.put("baselineID", baselineid);
		parameters.put("userID", userInfo.getUserID());
		try {
			CommandResponse scmResponse = tranUtil.doProcess(parameters,"getFolderBaselineInfo","ACLManageService", userInfo);
			if (scmResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (scmResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+ scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (scmResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+ scmResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				// Both values are put into the request uncast, so their types are left to the
				// view.
				request.setAttribute("baselineinfo",scmResponse.getData().get("baselineinfo"));
				request.setAttribute("baselineList", scmResponse.getData().get("baselineList"));
				request.setAttribute("objectID", objectid);
				request.setAttribute("objecttype", objecttype);
				request.setAttribute("displayFlag", new Integer(scmResponse.getDisplayFlag()));
				// The service message fills successMessage only when neither an earlier
				// successMessage attribute nor a message parameter exists.
				if(request.getAttribute("successMessage")== null && request.getParameter("message")== null){
					request.setAttribute("successMessage", scmResponse.getRetMsg());
				}
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
