/*
 * Shows a project's virtual resources and, depending on the "event" parameter, first asks the
 * service to add, update or delete one. Event-specific fields travel in a nested map under "res".
 * That map sits beside wbsid, type, projectID, userID and event in the map sent to
 * "getVirtualResourceAction" on "getVirtualResourceService". The project ID is also set on
 * TranUtil before the call. On success the view gets stopOrNo, virtualResList and displayFlag from
 * the service plus the echoed parameters; failures follow the same three checks and forward to
 * "error".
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

public class GetVirtualResourceAction extends Action {

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {

		String projectID = null;
		String type = null;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap hm = new HashMap();
		CommandResponse response_outside = null;
		HashMap response_inside = null;
		String displayFlagText = "0";

		projectID = request.getParameter("projectID");

		type = request.getParameter("type");

		String wbsid = request.getParameter("wbsid");
		
		String event = request.getParameter("event");
		
		// Without an event no "res" entry is added, so the service receives a plain listing
		// request.
		if(event!=null)
		{
			HashMap hm_res = new HashMap();
			
			// For "add" and "update" the nested map carries the full resource record. projectID
			// and wbsid are copied here before their defaults below are applied, so inside "res"
			// they can still be null.
			if(event.equals("add")||event.equals("update"))
			{
				String resName = request.getParameter("resName");
				String resType = request.getParameter("resType");
				String resNum = request.getParameter("resNum");
				String resDpt = request.getParameter("resDpt");
				String stopOrNo = request.getParameter("stopOrNo");
				String addType = request.getParameter("addType");
				String resUserID = request.getParameter("resUserID");
				
				hm_res.put("resName",resName);
				hm_res.put("resType",resType);		
				hm_res.put("resNum",resNum);
				hm_res.put("resDpt",resDpt);
				hm_res.put("stopOrNo",stopOrNo);
				hm_res.put("addType",addType);
				hm_res.put("projectID",projectID);
				hm_res.put("wbsid",wbsid);	
				hm_res.put("resUserID",resUserID);
			}

			// A delete needs only the resource's user ID. Any other event value leaves "res" as an
			// empty map.
			if(event.equals("del"))
			{
				String resUserID = request.getParameter("resUserID");
				hm_res.put("resUserID",resUserID);
			}
			
			hm.put("res",hm_res);
		}

		if (wbsid == null)
			wbsid = "0";

		// The default keeps parseInt below from failing on a missing projectID: no projectID means
		// project 0. A non-numeric value still makes parseInt throw NumberFormatException before
		// the service is called.
		if (projectID == null)
			projectID = "0";

		hm.put("wbsid", wbsid);

		hm.put("type", type);

		hm.put("projectID", projectID);

		hm.put("userID", userInfo.getUserID());
		
		// event is sent even when null; the service tells a plain listing apart by this value.
		hm.put("event",event);
		
		tranUtil.setProjectId(Integer.parseInt(projectID));

		try {
			response_outside = tranUtil.doProcess(
				hm,
				"getVirtualResourceAction",
				"getVirtualResourceService",
				userInfo);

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

				response_inside = response_outside.getData();

				// The display flag is first stored as a string here; the attribute is set again
				// further down.
				displayFlagText = String.valueOf(response_outside.getDisplayFlag());

				request.setAttribute(
					"stopOrNo",
					response_inside.get("stopOrNo"));

				request.setAttribute(
					"virtualResList",
					response_inside.get("virtualResList"));

				request.setAttribute("projectID",projectID);
				
				request.setAttribute("type",type);

				request.setAttribute("wbsid",wbsid);

				request.setAttribute("displayFlag",displayFlagText);

				// The "first" parameter is passed straight through from the request to the view.
				request.setAttribute("first",request.getParameter("first"));

				// This replaces the string displayFlag set above with an Integer built from the
				// data map's "displayFlag" entry. For example, an entry of 2 becomes Integer 2, so
				// the entry's text must be a decimal integer.
				request.setAttribute("displayFlag",new Integer(response_inside.get("displayFlag").toString()));

				request.setAttribute(
					"successMessage",
					response_outside.getRetMsg());
				return mapping.findForward("success");
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
