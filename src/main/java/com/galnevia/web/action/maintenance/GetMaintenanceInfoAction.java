/*
 * Loads one maintenance record for display. It resolves the id and asks the getMaintenanceInfo
 * command of maintenanceService for the record. On success it copies onto the request the returned
 * VO, the record's timesheet list and the service's display flag, together with the current user's
 * id and name from the session. Any failed call ends on the error forward with a message, as in
 * the other actions of this package.
 */
package com.galnevia.web.action.maintenance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.maintenance.vo.MaintenanceVO;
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

public class GetMaintenanceInfoAction extends Action {
	public GetMaintenanceInfoAction() {
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String maintenanceid = request.getParameter("maintenanceid");
		// A request attribute named maintenanceid overrides the query parameter, so an action that
		// forwards here after storing the id as an attribute decides which record is shown. If
		// neither is set, the id passed on is null.
		if(((String)request.getAttribute("maintenanceid"))!=null)
		{
			maintenanceid=(String)request.getAttribute("maintenanceid");
		}
		HashMap data = new HashMap();
		data.put("maintenanceid",maintenanceid);
		try {
			CommandResponse cr = tranUtil.doProcess(data, "getMaintenanceInfo", "maintenanceService", userInfo);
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
			// The response data holds the record under vo and its timesheets under
			// maintimesheetList. A missing key simply puts null on the request.
			HashMap rs = cr.getData();
			request.setAttribute("maintenanceVO",(MaintenanceVO)rs.get("vo"));
			request.setAttribute("userID",userInfo.getUserID());
			request.setAttribute("userName",userInfo.getUserName());
			request.setAttribute("maintimesheetList",(ArrayList)rs.get("maintimesheetList"));
			// The display flag is boxed into an Integer because request attributes hold objects.
			request.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
