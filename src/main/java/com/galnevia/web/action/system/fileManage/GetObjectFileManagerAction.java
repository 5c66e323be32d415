/*
 * Looks up the folder id and configuration of a project object. projectID and objecttype come from
 * the parameters, or from the attributes when forwarded. They are given defaults, projectID is set
 * as the TranUtil project id, and both are sent to the getObjectFileManager operation of
 * foldeManageService. The returned folder id and ScmConfigure object go to the "success" view as
 * foldeID and vo.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.ScmConfigure;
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
 * 通过对象ID来查询目录ID及配置信息
 * 
 */
public class GetObjectFileManagerAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		// 获取用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		// 获取系统配置信息
		TranUtil tranUtil = new TranUtil();

		// 获取上一步的传过来的参数
		String objecttype = request.getParameter("objecttype");
		String projectID = request.getParameter("projectID");
		// Only an absent projectID parameter triggers the fallback, and then objecttype is also
		// replaced from the attributes even if it was given as a parameter.
		if (projectID == null) {
			objecttype = (String) request.getAttribute("objecttype");
			projectID = (String) request.getAttribute("projectID");
		}
		HashMap paramsMap = new HashMap();
		// A missing value defaults to "0", so with neither a parameter nor an attribute the
		// project id set below is 0. A non-numeric projectID still throws NumberFormatException
		// from parseInt.
		if (projectID == null)
			projectID = "0";
		if (objecttype == null)
			objecttype = "0";
		tranUtil.setProjectId(Integer.parseInt(projectID));
		paramsMap.put("objecttype", objecttype);
		paramsMap.put("projectID", projectID);

		paramsMap.put("userID", userInfo.getUserID());

		try {
			CommandResponse response1 = tranUtil.doProcess(paramsMap, "getObjectFileManager", "foldeManageService",
					userInfo);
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
			String foldeID = (String) response1.getData().get("foldeID");// 目录ID

			// 传递的参数
			request.setAttribute("projectID", projectID);
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("foldeID", foldeID);// 返回目录ID

			request.setAttribute("displayFlag", new Integer(response1.getDisplayFlag()));// 前台显示标志

			request.setAttribute("vo", (ScmConfigure) response1.getData().get("vo"));

			// A successMessage placed by an earlier action, or a "message" parameter, wins over
			// the service's return message.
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
