/*
 * Fetches the resource-management function list for the project tree. execute collects the same
 * request values as the project menu action, records the channel on the session's UserInfo, and
 * calls the resmenuList command of dynamicMenuService through TranUtil. On success, the Vector
 * stored under functions in the response data becomes the functions request attribute and control
 * forwards to success. A null response, fail flag, exception flag or CommandException forwards to
 * error with errorMessage set.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @description 在项目树页面，当前功能菜单的Action
 */
public class ProjectResourceManageMenuAction extends Action {
	public ActionForward execute(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest request,
			HttpServletResponse response) {
		// 公用变量
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		HashMap data = new HashMap();
		// 需要处理的参数
		String projectID = (String) request.getAttribute("projectID");
		if (projectID == null)
			projectID = request.getParameter("projectID");
		data.put("projectID", projectID);
		data.put("typeID", request.getParameter("typeID"));
		String flowIdSource = request.getParameter("flowid");
		String stepIdSource = request.getParameter("stepid");
		String parentType = request.getParameter("fromType");
		String channel = request.getParameter("channel");
		// Only fromType equal to mywork replaces the channel, with mainPage. Otherwise the user's
		// channel is reset to an empty string, while the channel parameter, possibly null, is
		// still passed in data.
		if(parentType !=null&&parentType.equals("mywork")){
			channel = "mainPage";
			user.setChannel(channel);
		}else{
			user.setChannel("");
		}
		data.put("channel",channel);
		data.put("flowid",flowIdSource);
		data.put("stepid",stepIdSource);
		data.put("fromType",parentType);
		try {
			Vector functionDoc = null;

			CommandResponse res = null;
			res=tran.doProcess(data, "resmenuList", "dynamicMenuService", user);

			// The three checks run in order, so a response carrying both a fail flag and an
			// exception flag reports the fail message.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			}
			if (res.getFailFlag()) {
				request
						.setAttribute("errorMessage", "调用错误信息!"
								+ res.getRetMsg());
				return actionmapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return actionmapping.findForward("error");
			}
			functionDoc = (Vector) res.getData().get("functions");
			request.setAttribute("functions", functionDoc);
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return actionmapping.findForward("error");
		}
		return actionmapping.findForward("success");
	}
}
