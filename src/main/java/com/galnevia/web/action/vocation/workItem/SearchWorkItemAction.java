/*
 * Loads the data for a work item search page for one object type. The objectID parameter is sent
 * to the getSearchWorkItem command of workItemService4Vocation with the session's userInfo. A
 * null, failed or exceptional response becomes a prefixed errorMessage and the "error" forward.
 * Otherwise statlist, typelist, workItemData and fieldConfig are copied from the response data to
 * request attributes of the same names before forwarding to "success".
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 功能描述 查询工作事项信息Action
 */
public class SearchWorkItemAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		CommandResponse resp = null;
		String objectID = request.getParameter("objectID");
		HashMap param = new HashMap();
		param.put("objectID", objectID);
		try {
			resp = tran.doProcess(param, "getSearchWorkItem",
					"workItemService4Vocation", userInfo);
			// Null is tested first, so the flag checks after it never run on a null response. Only
			// CommandException is caught, and other runtime exceptions from the call propagate.
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// Reached only after all three checks pass. The casts fail with ClassCastException if the
		// service stores other types under these keys, while missing keys become null attributes.
		HashMap resPonseData = resp.getData();
		ArrayList statlist = (ArrayList) resPonseData.get("statlist");
		ArrayList typelist = (ArrayList) resPonseData.get("typelist");
		WorkitemForm workItemData = (WorkitemForm) resPonseData
				.get("workItemData");
		Hashtable fieldConfig = (Hashtable) resPonseData.get("fieldConfig");
		request.setAttribute("statlist", statlist);
		request.setAttribute("typelist", typelist);
		request.setAttribute("workItemData", workItemData);
		request.setAttribute("fieldConfig", fieldConfig);
		return mapping.findForward("success");

	}
}
