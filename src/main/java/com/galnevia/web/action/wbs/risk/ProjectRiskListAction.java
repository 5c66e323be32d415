/*
 * Loads the column and filter setup for the project risk list page. It parses objectID, binds it
 * to TranUtil and calls "getWorkViewField" on "projectRiskService" with the object id and the
 * chosen view filter. On success the field list, user filters, view filter list, active view
 * filter and field config go into request attributes for the "success" view. Otherwise an error
 * message is set and "error" is returned.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectRiskListAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String objectID = "";
		String viewfitlerID = request.getParameter("viewFilter");
		String weekProgress = request.getParameter("weekProgress");
		
		// This is set before the backend call, so both the success and the error forwards see the
		// weekProgress value.
		request.setAttribute("weekProgress", weekProgress);
		
		// A missing viewFilter is sent as an empty string rather than as null.
		if(viewfitlerID==null){
			viewfitlerID= "";
		}
		objectID = request.getParameter("objectID");

		HashMap diparams = new HashMap();
		diparams.put("objectID", objectID);
		diparams.put("viewFilter", viewfitlerID);
		
		
		try {
			
			CommandResponse cmdResponse = null;

			// setObjectId has to run before doProcess. A missing or non-numeric objectID makes
			// parseInt throw NumberFormatException, which the CommandException handler below does
			// not catch.
			int oid = Integer.parseInt(objectID);
			tranUtil.setObjectId(oid);

			cmdResponse = tranUtil.doProcess(diparams,
					"getWorkViewField", "projectRiskService", userInfo);
			
			
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (cmdResponse.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ cmdResponse.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (cmdResponse.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!"
								+ cmdResponse.getRetMsg());
						return mapping.findForward("error");
					} else {
						HashMap retps = cmdResponse.getData();

						List parentproglist = (List)retps.get("fieldList");
						List workViewfilter = (List)retps.get("userFilters");
						List viewFilterList= (List)retps.get("viewFilterList");
						// The view gets the backend's viewFilter value, which need not match the
						// one that came in with the request.
						String viewFilter= (String)retps.get("viewFilter");

						request.setAttribute("fieldList",parentproglist);
						request.setAttribute("userFilters", workViewfilter);
						request.setAttribute("viewFilterList", viewFilterList);
						request.setAttribute("viewFilter", viewFilter);
						request.setAttribute("fieldConfig", retps.get("fieldConfig"));	
						
						return mapping.findForward("success");
					}
				}
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		}
	}

}
