/*
 * Loads one WBS template for an edit page. The request's templateid is sent to the
 * wbstemplateService through TranUtil, and the returned fields and type lists are copied into
 * request attributes for the view. A templateid of "-1" switches both the service command and the
 * forward to "addwbsedit"; any other value, including null, uses "getwbsedit" and forwards to
 * "success". A null response, a fail flag, an exception flag or a CommandException each forward to
 * "error" with an errorMessage attribute.
 */
package com.galnevia.web.action.system.wbstemplate;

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

public class GetWbstempAction extends Action {
	
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		//用户信息
		HttpSession session = request.getSession();
		TranUtil trans = new TranUtil();
		CommandResponse res = null;
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		String templateid = request.getParameter("templateid");
		HashMap h = new HashMap();
		h.put("templateid", templateid);

		String command = "getwbsedit";
		// The same "-1" test is repeated before forwarding, so the page shown always matches the
		// command that was run.
		if(templateid != null && templateid.equals("-1")){
			command = "addwbsedit";
		}
		
		try {
			res = trans.doProcess(h, command, "wbstemplateService", userInfo);
			// The checks run in this order, so when both flags are set the fail flag's message is
			// the one reported.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap map = res.getData();
			request.setAttribute("templatename", (String) map.get("templatename"));
			// The page gets the id from the request, not from the service data, so "-1" reaches
			// the add page unchanged.
			request.setAttribute("templateid", templateid);
			request.setAttribute("description", (String) map.get("description"));
			request.setAttribute("departmentid", (String) map.get("departmentid"));
			request.setAttribute("departmentname", (String) map.get("departmentname"));
			request.setAttribute("pjtype", (String) map.get("pjtype"));
			request.setAttribute("rttype", (String) map.get("rttype"));
			request.setAttribute("pjtypelist", (List) map.get("pjtypelist"));
			request.setAttribute("rttypelist", (List) map.get("rttypelist"));
			if(templateid != null && templateid.equals("-1")){
				return mapping.findForward("addwbsedit");
			}else{
				return mapping.findForward("success");
			}
			
		} catch (CommandException e1) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
			return mapping.findForward("error");
		}
	}
}
