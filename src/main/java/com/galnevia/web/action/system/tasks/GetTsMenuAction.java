/*
 * Fetches the menu data for one task. The task ID, taken from a request attribute or else a
 * parameter, goes with the user's ID to getTsMenu of tasksService. The returned action, flow ID,
 * step, object type, domain map and display flags are copied into request attributes for the
 * success view, alongside the echoed task ID and origin type.
 */
package com.galnevia.web.action.system.tasks;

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

public class GetTsMenuAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tUtil = new TranUtil();
		
        String tsIDStr   = (String)request.getAttribute("tsID");
        String fromType   = request.getParameter("fromType");
        // Unlike the task-detail action there is no "0" default, so a missing ID is sent as null.
        if (tsIDStr==null){
          tsIDStr = request.getParameter("tsID");
        }
        // fromType is read only from the parameter and becomes "" when absent.
        if(fromType == null) fromType = "";
        String stepidStr = request.getParameter("stepid");
		
		HashMap hmIn = new HashMap();
		hmIn.put("tsID",tsIDStr);
		hmIn.put("userID",userInfo.getUserID());

		try {
			CommandResponse cmdResp = tUtil.doProcess(hmIn, "getTsMenu", "tasksService",userInfo);
			if(cmdResp==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cmdResp.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			if(cmdResp.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			// displayFlag is the response's own flag as text, while seeDisplayFlag below carries
			// the data map's entry; both reach the view.
			request.setAttribute("displayFlag", String.valueOf(cmdResp.getDisplayFlag()));			

			String tsaction = (String) cmdResp.getData().get("tsaction");
			String flowid = (String) cmdResp.getData().get("flowid");
			// A stepid parameter wins over the step the service returns; the service's value is
			// used only when no parameter was sent.
			if (stepidStr==null){
			  stepidStr = (String) cmdResp.getData().get("stepid");
			}
			String objecttype = (String) cmdResp.getData().get("objecttype");
			request.setAttribute("tsID", tsIDStr);
			request.setAttribute("tsaction", tsaction);
			request.setAttribute("flowid", flowid);
			request.setAttribute("stepid", stepidStr);
			request.setAttribute("fromType", fromType);
			request.setAttribute("domainHM", cmdResp.getData().get("domainHM"));
			request.setAttribute("seeDisplayFlag", (String)cmdResp.getData().get("seeDisplayFlag"));	
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("successMessage",
					(request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):cmdResp.getRetMsg()));
			return mapping.findForward("success");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
