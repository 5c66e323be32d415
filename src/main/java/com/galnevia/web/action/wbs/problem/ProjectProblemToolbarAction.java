/*
 * Loads the toolbar state for the problem list of one object. The getWorkItemAccess command of
 * projectProblemService returns an access object and a display flag, which are placed in request
 * attributes. setProperties then copies the relation-menu and search parameters through for the
 * view. Failures forward to "error" with a message.
 */
package com.galnevia.web.action.wbs.problem;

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

public class ProjectProblemToolbarAction extends Action{
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo uinfo =(UserInfo)session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID");
		// The project ID is read from the parameter named projctID and defaults to an empty
		// string; workItemID is always sent empty.
		String projectID = request.getParameter("projctID");
		if (projectID == null){
			projectID = "";
		}
    	HashMap args = new HashMap();
    	args.put("objectID",objectID);
    	args.put("projectID",projectID);
    	args.put("workItemID","");
		try{
			CommandResponse cmdRet = null;
			// objectID must be numeric; otherwise NumberFormatException escapes execute, since
			// only CommandException is caught.
			tran.setObjectId(Integer.parseInt(objectID));
			cmdRet = tran.doProcess(args,"getWorkItemAccess","projectProblemService",uinfo);
			if (cmdRet == null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (cmdRet.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!" + cmdRet.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRet.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!" + cmdRet.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap ret = cmdRet.getData();
			request.setAttribute("access",(WorkitemAccess)ret.get("access"));
			cmdRet.getDisplayFlag();
			// displayFlag is taken from the response data map, not from getDisplayFlag on the line
			// above, whose result is discarded.
			request.setAttribute("displayFlag",ret.get("displayFlag"));
			ProjectProblemToolbarAction.setProperties(request);
		}catch(CommandException e){
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
	
	/**
	 * Copies each of ten optional parameters to a request attribute of the same name; relationid,
	 * for example, stays relationid here, although the data action forwards it as rid. An absent
	 * parameter leaves any existing attribute untouched rather than clearing it. These names match
	 * the ones ProjectProblemListDataAction reads for its relation-menu and search branches, so
	 * the view can pass them back.
	 */
	public static void setProperties(HttpServletRequest request) {
		if (request.getParameter("loadmenudata") != null) {
			request.setAttribute("loadmenudata",request.getParameter("loadmenudata"));
		}
		if (request.getParameter("menupageNo") != null) {
			request.setAttribute("menupageNo",request.getParameter("menupageNo"));
		}
		if (request.getParameter("menupageSize") != null) {
			request.setAttribute("menupageSize",request.getParameter("menupageSize"));
		}
		if (request.getParameter("eid") != null) {
			request.setAttribute("eid",request.getParameter("eid"));
		}
		if (request.getParameter("iid") != null) {
			request.setAttribute("iid",request.getParameter("iid"));
		}
		if (request.getParameter("reid") != null) {
			request.setAttribute("reid",request.getParameter("reid"));
		}
		if (request.getParameter("rtype") != null) {
			request.setAttribute("rtype",request.getParameter("rtype"));
		}
		if (request.getParameter("display") != null) {
			request.setAttribute("display",request.getParameter("display"));
		}
		if (request.getParameter("relationid") != null) {
			request.setAttribute("relationid",request.getParameter("relationid"));
		}
		if (request.getParameter("searchData") != null) {
			request.setAttribute("searchData",request.getParameter("searchData"));
		}
	}
}
