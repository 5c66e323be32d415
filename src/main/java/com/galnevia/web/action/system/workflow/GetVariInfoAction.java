/*
 * Loads one variable record, identified by variid and scoped by objectid, through the getVari
 * transaction of workflowService. On a usable response it copies the returned vo and the two
 * lists, list and list0, into request attributes. It also sets objectid, the display flag and the
 * service message, then forwards to success; every failure path sets errorMessage and forwards to
 * error.
 */
package com.galnevia.web.action.system.workflow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetVariInfoAction extends Action {

	public GetVariInfoAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse res) {
		UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();

		// Neither parameter has an attribute fallback as the list actions do, so a missing one is
		// put into the map as a null value.
		String variid = request.getParameter("variid");
		String objectid = request.getParameter("objectid");
		HashMap obj = new HashMap();
		obj.put("id", variid);
		// Both values stay strings; this action parses neither of them.
		obj.put("objectid", objectid);

		try {
			CommandResponse cmdRes = tu.doProcess(obj, "getVari", "workflowService", ui);
			if (cmdRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap m = cmdRes.getData();
				// The casts expect a VariVO under vo and ArrayLists under list and list0; any
				// other type throws ClassCastException, which the CommandException catch does not
				// handle.
				VariVO vo = (VariVO) m.get("vo");
				ArrayList list = (ArrayList) m.get("list");
				ArrayList list0 = (ArrayList) m.get("list0");

				request.setAttribute("vo", vo);
				request.setAttribute("list", list);
				request.setAttribute("list0", list0);

				request.setAttribute("objectid", objectid);
				// displayFlag is stored as a String, so a flag of 2 becomes "2";
				// GetWorkFlowTreeAction stores an Integer instead.
				request.setAttribute("displayFlag", String.valueOf(cmdRes.getDisplayFlag()));
				request.setAttribute("successMessage", cmdRes.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
