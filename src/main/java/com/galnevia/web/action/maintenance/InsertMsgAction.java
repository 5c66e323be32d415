/*
 * Passes a maintenance id and name, with the session user's id, to the insertMsgAction command of
 * maintenanceService. It then stores the maintenanceid that the command returns on the request for
 * the success page. The result checks match the rest of the package. A null response, the fail
 * flag or the exception flag each leads to the error forward with a message, as does a
 * CommandException.
 */
package com.galnevia.web.action.maintenance;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertMsgAction extends Action {
	public InsertMsgAction() {
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		DateUtil tNow = new DateUtil();
		tNow.getTimeNow(new Date());
		String maintenanceid = request.getParameter("maintenanceid");
		String maintenancename = request.getParameter("maintenancename");
		HashMap data = new HashMap();
		data.put("maintenanceid", maintenanceid);
		data.put("maintenancename", maintenancename);
		// The session must hold userInfo, since getUserID is called on it before any call to the
		// service is made.
		data.put("userID", userInfo.getUserID());
		
		try {
			// The command name and service name are plain strings resolved inside TranUtil, so
			// they must match what maintenanceService registers.
			CommandResponse cr = tranUtil.doProcess(data, "insertMsgAction", "maintenanceService", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap rs = cr.getData();
			// The id placed on the request comes from the response data, not from the request
			// parameter. It is cast to String, so the command must return it as a string.
			request.setAttribute("maintenanceid",(String)rs.get("maintenanceid"));
			request.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
