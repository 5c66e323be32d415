/*
 * Loads the current user's access rights for a risk work item from projectRiskService. It then
 * forwards to "success" with access and displayFlag set as request attributes, or to "error" with
 * errorMessage. On success, the relation-menu and search parameters from the request are also
 * copied to attributes through setProperties.
 */
package com.galnevia.web.action.wbs.risk;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectRiskToolbarAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String objectID = "";
		objectID = request.getParameter("objectID");
		// The request parameter is named projctID, but it is sent to the service under the key
		// projectID.
		String projctID = request.getParameter("projctID");
		if(projctID==null){
			projctID = "";
		}
		
		WorkitemAccess access= null;
		
		HashMap diparams = new HashMap();
		diparams.put("objectID", objectID);
		diparams.put("projectID", projctID);
		diparams.put("workItemID", "");
		

		try {
			
			CommandResponse cmdResponse = null;

			// A missing or non-integer objectID throws NumberFormatException, which the second
			// catch sends to the error forward.
			int oid = Integer.parseInt(objectID);
			// The object id is set on TranUtil before doProcess runs, in addition to objectID in
			// the parameter map.
			tranUtil.setObjectId(oid);
			
			cmdResponse = tranUtil.doProcess(diparams,
					"getWorkItemAccess", "projectRiskService", userInfo);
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
						access = (WorkitemAccess)retps.get("access");
						
						request.setAttribute("access", access);
						
						cmdResponse.getDisplayFlag();
						// displayFlag is read from the returned data map.
						request.setAttribute("displayFlag",retps.get("displayFlag"));
						
						// Copying the parameters here makes them available as request attributes
						// to the success view.
						setProperties(request);
						
						return mapping.findForward("success");
					}
				}
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		} catch (NumberFormatException nfe) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ nfe.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 保存一些需要传递的参数
	 */
	public static void setProperties(HttpServletRequest request) {
		// Each parameter is copied only if it is present, under its own name. relationid therefore
		// keeps that name here, whereas the list action sends it to the service as rid.
		if(request.getParameter("loadmenudata")!=null){
			request.setAttribute("loadmenudata", request.getParameter("loadmenudata"));
		}
		if(request.getParameter("menupageNo")!=null){
			request.setAttribute("menupageNo", request.getParameter("menupageNo"));
		}
		if(request.getParameter("menupageSize")!=null){
			request.setAttribute("menupageSize", request.getParameter("menupageSize"));
		}
		if(request.getParameter("eid")!=null){
			request.setAttribute("eid", request.getParameter("eid"));
		}
		if(request.getParameter("iid")!=null){
			request.setAttribute("iid", request.getParameter("iid"));
		}
		if(request.getParameter("reid")!=null){
			request.setAttribute("reid", request.getParameter("reid"));
		}
		if(request.getParameter("rtype")!=null){
			request.setAttribute("rtype", request.getParameter("rtype"));
		}
		if(request.getParameter("display")!=null){
			request.setAttribute("display", request.getParameter("display"));
		}
		if(request.getParameter("relationid")!=null){
			request.setAttribute("relationid", request.getParameter("relationid"));
		}
		if(request.getParameter("searchData")!=null){
			request.setAttribute("searchData", request.getParameter("searchData"));
		}
	}
}
