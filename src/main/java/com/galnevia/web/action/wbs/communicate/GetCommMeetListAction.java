/*
 * Fetches the list of meeting communications for a project. projectID and commType go into a map
 * passed to TranUtil.doProcess under the command getMeetCommList, with the service chosen by
 * commType. A null, failed or exceptional response, or a CommandException, leads to the error
 * forward with an errorMessage. Otherwise displayFlag and commList are set as request attributes
 * for the success forward.
 */
package com.galnevia.web.action.wbs.communicate;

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

public class GetCommMeetListAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo loginInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranutil = new TranUtil();
		String projectID = request.getParameter("projectID");
		// A missing or non-numeric projectID throws NumberFormatException here, outside the try
		// block; the map keeps the String form.
		tranutil.setProjectId(Integer.parseInt(projectID));
		String commType = request.getParameter("commType");
		
		HashMap hashmap = new HashMap();
	 
		String service = "";
		hashmap.put("projectID", projectID);
		hashmap.put("commType", commType);	
		// Needs a non-null commType: "0" picks the plan service and every other value picks the
		// note service.
		if(commType.equals("0"))
			service = "communicateService_plan";
		else
			service = "communicateService_note";
		
		try {
			CommandResponse response1 = tranutil.doProcess(hashmap,
					"getMeetCommList", service, loginInfo);
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response1.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}
			if (response1.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response1.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("displayFlag", String.valueOf(response1.getDisplayFlag()));
			// The cast requires commList to be an ArrayList or absent; an absent entry leaves the
			// attribute null.
			request.setAttribute("commList", (ArrayList) response1.getData()
					.get("commList"));
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
