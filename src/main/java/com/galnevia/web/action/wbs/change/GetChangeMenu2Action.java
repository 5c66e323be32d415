/*
 * Fetches the change menu data for one change from the "getChangeMenu" operation of
 * "changeService". It takes changeID and projectID from request attributes when present, otherwise
 * from parameters, and sends them with the user ID and fromType. On success it puts the returned
 * DemandAccess and the identifying values into request attributes for the "success" page, adding
 * the service message only when no earlier message exists. Failures go to "error".
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetChangeMenu2Action extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping,
              ActionForm form,
              HttpServletRequest request,
              HttpServletResponse response) {
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil t=new TranUtil();
		String changeID=request.getParameter("changeID");
		// A request attribute, set by an earlier action in the same forward chain, takes
		// precedence over the parameter of the same name.
		if(request.getAttribute("changeID") != null){
			changeID = request.getAttribute("changeID").toString();
		}
		String projectID=request.getParameter("projectID");
		if(request.getAttribute("projectID") != null){
			projectID = request.getAttribute("projectID").toString();
		}
		String fromType = request.getParameter("fromType");
		HashMap container=new HashMap();
		container.put("changeID", changeID);
		container.put("userID", userinfo.getUserID());
		container.put("fromType", fromType);
		CommandResponse commandResponse=null;
		try {
			commandResponse = t.doProcess(container, "getChangeMenu", "changeService", userinfo); //使用变更的 getChangeMenu操作逻辑
			// Checked in order: null response, fail flag, exception flag.
			if (commandResponse == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}else if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}		
			// The response data is a map; its "demandAccess" entry is cast to DemandAccess for the
			// menu page.
			request.setAttribute("demandAccess", (DemandAccess)commandResponse.getData().get("demandAccess"));
			request.setAttribute("changeID", changeID);
			request.setAttribute("projectID", projectID);
			request.setAttribute("fromType", fromType);
			request.setAttribute("userID", userinfo.getUserID());
			
			// An earlier "successMessage" attribute or a "message" parameter is left as it is;
			// only when neither exists does the service's return message become the success text.
			if(request.getAttribute("successMessage") == null && request.getParameter("message") == null){
				request.setAttribute("successMessage", commandResponse.getRetMsg());
			}
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
