/*
 * Returns a task tree fragment as raw text instead of forwarding to a page. The taskID, projectID
 * and node_id parameters, the last sent as mspID, go to the getTaskJsons command of
 * taskManageService. The string stored under ret in the reply is written straight to the response
 * body.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 取得任务
 *
 */
public class GetTasksJsonAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse rep) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		HashMap commandParam = new HashMap();
		String taskTemple = request.getParameter("taskID");
		commandParam.put("taskID", taskTemple);
		String projectid = request.getParameter("projectID");
		commandParam.put("projectID", projectid);
		String selectID = request.getParameter("node_id");
		commandParam.put("mspID", selectID);

		try {
			
			CommandResponse commandResp = tranUtil.doProcess(commandParam,
					"getTaskJsons", "taskManageService", userinfo);
			if (commandResp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (commandResp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResp.getRetMsg());
				return mapping.findForward("error");
			}
			if (commandResp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResp.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap retMap = commandResp.getData();
			String ret = (String)retMap.get("ret");
			// The encoding is set before getWriter, because the servlet API applies it only to
			// writers obtained afterwards; the text goes out as GBK.
			rep.setCharacterEncoding("GBK");
			PrintWriter pw = rep.getWriter();
			pw.print(ret);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// Returning null tells Struts the response is already complete, so no forward is
		// performed.
		return null;

	}
}
