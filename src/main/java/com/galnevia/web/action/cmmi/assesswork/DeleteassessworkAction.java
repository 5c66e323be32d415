/*
 * Sends the "deleteasswork" command to "assessWorkService" through TranUtil, passing the request's
 * projectID and taskID in a context map along with the session's UserInfo. Any of these sends the
 * request to the "error" forward with an errorMessage attribute: a null response, a set fail flag,
 * a set exception flag, or a CommandException. Otherwise it stores projectID and displayFlag on
 * the request and forwards to "success".
 */
package com.galnevia.web.action.cmmi.assesswork;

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

public class DeleteassessworkAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil oTranUtil = new TranUtil();
		// Context map for the service call; absent request parameters go in as null values rather
		// than being left out.
		HashMap oCtx = new HashMap();
		
		String projectID = request.getParameter("projectID");
		String taskid = request.getParameter("taskID");
		
		
		oCtx.put("taskID",taskid);
		oCtx.put("projectID",projectID);
		
		CommandResponse res = null;
		
		try {

			//调用域对象的方法
			res = oTranUtil.doProcess(oCtx,"deleteasswork","assessWorkService",userInfo);

			//根据res进行不同的转向
			if (res==null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The null check must come first, because the two flag checks call methods on res.
			if (res.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"+res.getRetMsg());
				return mapping.findForward("error");
			}
			
			res.getData();
			// This runs after the delete has been processed. A missing or non-numeric projectID
			// leaves the projectID attribute unset instead of failing the request.
			try {
				request.setAttribute("projectID",new Integer(projectID));
			} catch (NumberFormatException nfe) {
				// projectID attribute stays unset
			}
			// displayFlag is stored as an Integer here, while the other actions in this package
			// store it as a String or take it from the data map.
			request.setAttribute("displayFlag",new Integer(res.getDisplayFlag()));
			
		
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!"+ex.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward("success");
	}
}
