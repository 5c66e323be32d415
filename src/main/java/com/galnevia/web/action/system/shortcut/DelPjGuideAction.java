/*
 * Deletes a project guide. The pjguideid, objtype and type parameters are read as single values
 * and passed, with the session user's ID, to the delPjGuide operation of shortcutService. After
 * the response passes the null, failure and exception checks, the submitted type is put back on
 * the request before the success forward. Every error path sets errorMessage and forwards to
 * error.
 */
package com.galnevia.web.action.system.shortcut;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p/>
 * Description:
 * 删除项目指南
 * </p>
 */
public class DelPjGuideAction extends Action {
	public DelPjGuideAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm actForm,
								 HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		Date today = new Date();
		String todayStr = dateUtil.getTimeNow(today);
		int userID = Integer.parseInt(userInfo.getUserID());

		//定义控制对象
		TranUtil tc = new TranUtil();

		HashMap map = new HashMap();
		// Each of these parameters is null when absent and goes into the map unchecked.
		String pjguideid = request.getParameter("pjguideid");
		String objtype = request.getParameter("objtype");
		String type = request.getParameter("type");

		map.put("pjguideid",pjguideid);
		map.put("objtype",objtype);
		map.put("type",type);
		map.put("userID",userInfo.getUserID());
		try {
			CommandResponse res = tc.doProcess(map, "delPjGuide", "shortcutService", userInfo);
			// The null check must precede the flag reads, which would otherwise throw.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			}
			// When both flags are set, the failure branch wins because it is tested first.
			if (res.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return (mapping.findForward("error"));
			}
			if (res.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return (mapping.findForward("error"));
			}
			HashMap hm = res.getData();
			//处理info信息
			request.setAttribute("type",type);
			return (mapping.findForward("success"));

		} catch (CommandException e) {
			// Only CommandException reaches this handler; its message follows a generic prefix.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
	}

}
