/*
 * Struts action that loads the data a resource-adding page needs for one project and WBS node. It
 * copies request parameters into a map and sends it through TranUtil under the names
 * "addResourceAction" and "getVirtualResourceService". On success it exposes the returned resource
 * type list, department list and resource info, and echoes the request parameters so the page can
 * rebuild its links. A missing response, a fail flag, an exception flag or a CommandException each
 * set errorMessage and forward to "error".
 */
package com.galnevia.web.action.wbs.virtualresource;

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

public class AddResourceAction extends Action {

	/**
	 * Expects a "userInfo" session attribute; its user ID is the last entry added to the service
	 * input map.
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {

		String projectID = null;
		String type = null;
		String query = null;
		String resUserID = null;

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap hm = new HashMap();

		projectID = request.getParameter("projectID");

		type = request.getParameter("type");

		String stopOrNo = request.getParameter("stopOrNo");

		String wbsid = request.getParameter("wbsid");

		// addType is only echoed back to the view and is not placed in the service input map.
		String addType = request.getParameter("addType");

		query = request.getParameter("query");

		resUserID = request.getParameter("resUserID");

		// Only wbsid gets a default ("0"); any other absent parameter goes into the map and the
		// request attributes as null.
		if (wbsid == null)
			wbsid = "0";

		hm.put("wbsid", wbsid);

		hm.put("stopOrNo", stopOrNo);

		hm.put("type", type);

		hm.put("projectID", projectID);

		hm.put("query", query);

		hm.put("resUserID", resUserID);

		hm.put("userID", userInfo.getUserID());

		CommandResponse response_outside = null;
		try {
			response_outside = tranUtil.doProcess(
				hm,
				"addResourceAction",
				"getVirtualResourceService",
				userInfo);

			HashMap response_inside = null;

			// The three checks run in this order and the first match wins, so a null response is
			// reported before any flag is read.
			if (response_outside == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response_outside.getFailFlag()) {
				request.setAttribute(
					"errorMessage",
					"调用错误信息!" + response_outside.getRetMsg());
				return mapping.findForward("error");
			} else if (response_outside.getIsException()) {
				request.setAttribute(
					"errorMessage",
					"调用异常信息!" + response_outside.getRetMsg());
				return mapping.findForward("error");
			} else {
				// The resTypeList, dptList and resInfo entries are read from the returned data
				// map; an entry the service did not put there becomes a null attribute.
				response_inside = response_outside.getData();

				request.setAttribute(
					"resTypeList",
					response_inside.get("resTypeList"));

				request.setAttribute(
					"dptList",
					response_inside.get("dptList"));

				request.setAttribute("resInfo", response_inside.get("resInfo"));

				request.setAttribute("query", query);

				request.setAttribute("projectID",projectID);

				request.setAttribute("resUserID",resUserID);

				request.setAttribute("type",type);

				request.setAttribute("wbsid",wbsid);

				request.setAttribute("addType",addType);

				request.setAttribute("stopOrNo",stopOrNo);


				// The service's return message is shown as the success message on the "success"
				// page.
				request.setAttribute(
					"successMessage",
					response_outside.getRetMsg());
				return mapping.findForward("success");
			}

		} catch (CommandException e) {
			// The exception message is appended to a fixed prefix, so the page shows the command
			// layer's own text.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
