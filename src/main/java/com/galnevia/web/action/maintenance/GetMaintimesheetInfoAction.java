/*
 * Loads one maintenance timesheet for the edit page through the getMaintimesheetInfo command of
 * maintenanceService, passing only the timesheet id. When that id is 0, the returned VO is filled
 * in with the session user as the resource and with the maintenanceid parameter. That parameter is
 * read up front but used only in this case. The VO, the user id and the display flag then go onto
 * the request, and failed calls lead to the error forward.
 */
package com.galnevia.web.action.maintenance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.maintenance.vo.MaintimesheetVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetMaintimesheetInfoAction extends Action {
	public GetMaintimesheetInfoAction() {
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		// The parameter must be present, because equals is called on it after the service returns.
		String maintimesheetid = request.getParameter("maintimesheetid");
		String maintenanceid = request.getParameter("maintenanceid");
		HashMap data = new HashMap();
		data.put("maintimesheetid",maintimesheetid);
		try {
			CommandResponse cr = tranUtil.doProcess(data, "getMaintimesheetInfo", "maintenanceService", userInfo);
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
			MaintimesheetVO vo =(MaintimesheetVO)rs.get("vo");
			// id "0" means a new timesheet: prefill it for the current user
			if(maintimesheetid.equals("0"))
			{
				// Both the session user id and the maintenanceid parameter must be decimal
				// integers here. Integer.parseInt throws NumberFormatException, which the catch
				// below does not handle because it takes only CommandException. The VO in the
				// response must also be non-null for this branch.
				vo.setResourceid(Integer.parseInt(userInfo.getUserID()));
				vo.setResourceName(userInfo.getUserName());
				vo.setMaintenanceid(Integer.parseInt(maintenanceid));
			}
			request.setAttribute("maintimesheetVO",vo);
			request.setAttribute("userID",userInfo.getUserID());
			// The display flag comes from the service response and is boxed for the request.
			request.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
