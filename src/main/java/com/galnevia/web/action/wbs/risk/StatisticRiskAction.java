/*
 * Struts action that shows risk counts for one project. It puts the request's projectid into an
 * input map and calls the "riskService" command "getStatisticCount" through TranUtil, passing the
 * UserInfo held in the session. On success it copies six int[][] count tables, the display flag
 * and the project id into request attributes and forwards to "success". A null response, a failure
 * flag, an exception flag or a thrown CommandException each put a message in "errorMessage" and
 * forward to "error".
 */
package com.galnevia.web.action.wbs.risk;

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

public class StatisticRiskAction extends Action{
	public StatisticRiskAction() {
		super();
	}
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// 取Session中的客户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		// 调用服务 ///////////////////////////////////////////////////////////////		
		TranUtil tranUtil = new TranUtil();
		// 输入参数
		HashMap in = new HashMap();
		// The id goes to the service exactly as received, null included; unlike ViewRiskAction,
		// nothing checks its format here.
		String projectid =  request.getParameter("projectid");
		in.put("projectid",projectid);
		try {
			CommandResponse commandResponse = tranUtil.doProcess(in, "getStatisticCount",
					"riskService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// 判断调用是否异常 ///////////////////////
				if (commandResponse.getFailFlag()) {
					// The failure flag is tested before the exception flag, so a response with
					// both set gets the failure prefix.
					request.setAttribute("errorMessage", "调用错误信息!"
							+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				if (commandResponse.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				// 正确返回数据／／／／／／／／／／
				HashMap out = commandResponse.getData();
				// Each key must hold an int[][] or be absent, which gives a null attribute; any
				// other type throws ClassCastException, and the catch below handles only
				// CommandException.
				request.setAttribute("unClose", (int[][])out.get("unClose"));
				request.setAttribute("closed",  (int[][])out.get("closed"));			
				request.setAttribute("all", (int[][])out.get("all"));
				request.setAttribute("shortTime", (int[][])out.get("shortTime"));
				request.setAttribute("midTime", (int[][])out.get("midTime"));
				request.setAttribute("longTime", (int[][])out.get("longTime"));	
				// 该WBS的权限
				request.setAttribute("displayFlag",	new Integer(commandResponse.getDisplayFlag()));
				
				// The raw request value is echoed, so the view receives the same id that was sent
				// to the service.
				request.setAttribute("projectid", projectid);
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
