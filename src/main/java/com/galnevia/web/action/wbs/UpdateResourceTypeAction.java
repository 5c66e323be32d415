/*
 * Changes the resource type for a project. execute passes the projectID, resTypeID, wbsType and
 * financeTypeID parameters, plus the session user's ID, all as strings, to the updateResourceType
 * command of projectResourceService1. On success it writes "success" into the response body and
 * returns the empty-named forward. A null, failed or exception response, a CommandException or any
 * other exception sets errorMessage and forwards to "error" instead.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class UpdateResourceTypeAction extends Action {
	public UpdateResourceTypeAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) 
	{
		HttpSession session = request.getSession();		
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		String projectID = request.getParameter("projectID");
		String resTypeID = request.getParameter("resTypeID");
		String wbsType = request.getParameter("wbsType");
        String financeTypeID = request.getParameter("financeTypeID");		
		HashMap map = new HashMap();
		map.put("projectID", projectID);
		map.put("resTypeID", resTypeID);
        // The user ID is passed as the unparsed string from UserInfo. Without a UserInfo in the
        // session, this line throws before the try is reached.
        map.put("userID", userInfo.getUserID());
	    map.put("wbstype", wbsType);
		map.put("financeTypeID",financeTypeID);

		try {
			CommandResponse retMap = util.doProcess(map, 
					"updateResourceType",
					"projectResourceService1", userInfo);
			if (retMap == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (retMap.getFailFlag()) {
				request.setAttribute("errorMessage",
						"调用错误信息!" + retMap.getRetMsg());
				return mapping.findForward("error");
			}
			if (retMap.getIsException()) {
				request.setAttribute("errorMessage",
						"调用异常信息!" + retMap.getRetMsg());
				return mapping.findForward("error");
			}
			retMap.getData();
			// The body text is the success signal, and it is written only after all three checks
			// pass.
			response.getWriter().print("success");
			return mapping.findForward("");
		} catch (CommandException e) {
			request.setAttribute("errorMessage",
					"未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage",
					"未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
