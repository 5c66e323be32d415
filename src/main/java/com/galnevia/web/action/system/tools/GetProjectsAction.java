/*
 * Looks up projects through the "getProjects" command of "toolsService", filtered by optional
 * project code and name, and chooses the view from the "fromtype" parameter. Missing parameters
 * become "" for the filters and "1" for fromtype, so neither the map nor the later equals call
 * sees null. On success the list, fromtype and the service's return message go into request
 * attributes. A null response, a fail flag, an exception flag or a CommandException forwards to
 * "error" with a message.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class GetProjectsAction extends Action{

	public ActionForward execute(ActionMapping mapping
			,ActionForm form
			,HttpServletRequest request
            ,HttpServletResponse response){
		UserInfo u = (UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();

		String projectName = request.getParameter("projectName");
		String projectCode = request.getParameter("projectCode");
		String fromType = request.getParameter("fromtype"); // 来源类型
		// 为空时赋值
		if(projectName == null){
			projectName = "";
		}
		if(projectCode == null){
			projectCode = "";
		}
		if (fromType == null) {
			fromType = "1";
		}
		
		HashMap hm = new HashMap();
		hm.put("projectCode", projectCode);
		hm.put("projectName", projectName);
		hm.put("userID", u.getUserID());
		try{
			CommandResponse cr = tu.doProcess(hm, "getProjects", "toolsService", u);
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The fail flag is checked before the exception flag, so a response with both set
			// shows the fail-flag message.
			if(cr.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			if(cr.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("projectlist", (ArrayList)cr.getData().get("projectlist"));
			request.setAttribute("fromtype", fromType);
			request.setAttribute("successMessage", cr.getRetMsg());
			// For example, fromtype=2 goes to "success2"; any other value, including an absent one
			// (defaulted to "1"), goes to "success".
			if (fromType.equals("2")) {
				return mapping.findForward("success2");
			} else {
				return mapping.findForward("success");
			}
		}catch(CommandException ce){
			request.setAttribute("errorMessage","未知的错误信息!"+ ce.getMessage());
			return mapping.findForward("error");
		}
		
	}

}
