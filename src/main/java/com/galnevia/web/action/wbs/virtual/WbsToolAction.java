/*
 * Runs a WBS tool operation whose name comes straight from the method request parameter. It sends
 * projectID and taskIDs to wbsToolService through TranUtil and writes the returned task string
 * inside a root array as the response body.
 */
package com.galnevia.web.action.wbs.virtual;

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

public class WbsToolAction extends Action {
	@Override
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil util = new TranUtil();
		HashMap hm = new HashMap();

		String projectID = request.getParameter("projectID");
		String taskIDs = request.getParameter("taskIDs");
		String method = request.getParameter("method");
		hm.put("projectID", projectID);
		hm.put("taskIDs", taskIDs);

		// execute declares Exception, so a CommandException from this call, or an IOException from
		// the writer, propagates to Struts instead of reaching the error view.
		CommandResponse res = util.doProcess(hm,
				method, "wbsToolService", userInfo);
		if (res == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			return mapping.findForward("error");
		}

		HashMap data = res.getData();
		// task is inserted between the brackets as it is, so it must already be comma-separated
		// objects; a missing task gives root:[null].
		String task = (String) data.get("task");
		String result = "{'success':true,root:["
				+ task + "]}";
		// 返回页面
		response.getWriter().write(result);
		response.getWriter().close();

		// The body is complete once the writer is closed; the SUCCESS forward is returned after
		// it.
		return (mapping.findForward("SUCCESS"));
	}
}
