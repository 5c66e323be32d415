/*
 * Struts action that deletes the timesheet entries whose ids are submitted as repeated
 * "maintimesheetid" parameters, using the same flow as the maintenance delete action. The ids
 * become a list stored under "maintimesheetidList" and are handed to TranUtil.doProcess for the
 * "deleteMaintimesheet" operation of "maintenanceService" along with the session user info. A null
 * or flagged response, or a CommandException, sets "errorMessage" and forwards to "error";
 * otherwise the service's return message becomes "successMessage" and the "success" forward is
 * used.
 */
package com.galnevia.web.action.maintenance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteMaintimesheetAction extends Action {
	public DeleteMaintimesheetAction() {
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String[] maintimesheetids = request.getParameterValues("maintimesheetid");
		// With no selected ids the parameter array is null, and the action returns an error before
		// building any service payload.
		if (maintimesheetids == null) {
			request.setAttribute("errorMessage","没有选择要删除的记录");
			return mapping.findForward("error");
		}
		// The loop keeps submission order and keeps duplicate ids, because nothing here filters
		// them.
		List maintimesheetidList =new ArrayList();
		for(int i=0;i<maintimesheetids.length;i++)
		{
			maintimesheetidList.add(maintimesheetids[i]);
		}
		HashMap data = new HashMap();
		data.put("maintimesheetidList",maintimesheetidList);
		try {
			CommandResponse cr = tranUtil.doProcess(data, "deleteMaintimesheet", "maintenanceService", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			// This check is only reached when the fail flag is false, so it covers responses that
			// report an exception but no failure.
			if (cr.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("successMessage",cr.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
