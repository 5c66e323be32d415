/*
 * Adds a control-panel record: request parameters are parsed into a ControlPanelVO, which is sent
 * under the map key "panelInfo" to the "addControlPanel" command of "controlPanelService" through
 * TranUtil, along with the session's user. It forwards to "success" only when a response comes
 * back with neither its fail flag nor its exception flag set. Any other outcome stores an
 * errorMessage request attribute and forwards to "error".
 */
package com.galnevia.web.action.wbs.controlPanel;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 增加挣值报告数据。
 */
public class AddControlPanelInfoAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");		
		TranUtil tranUtil = new TranUtil();
		
		// The parsing from here to the map is outside the try, so a missing or non-numeric
		// parameter makes execute throw instead of reaching the error forward.
		String projectID = request.getParameter("projectID");
		tranUtil.setProjectId(Integer.parseInt(projectID));
		
		ControlPanelVO cpInfo = new ControlPanelVO();
		cpInfo.setCtlPanelID(Integer.parseInt(request.getParameter("ctlPanelID")));
		cpInfo.setProjectID(Integer.parseInt(projectID));
		cpInfo.setRequireBudget(Double.parseDouble(request.getParameter("requireBudget")));
		cpInfo.setTotalInitRequire(Integer.parseInt(request.getParameter("totalInitRequire")));
		cpInfo.setProjectRequire(Integer.parseInt(request.getParameter("projectRequire")));
		
		HashMap map = new HashMap();
		map.put("panelInfo", cpInfo);
		
		try {
			CommandResponse response1 = tranUtil.doProcess(map, "addControlPanel", "controlPanelService", userInfo);

			// The checks run in order (no response, fail flag, exception flag), and the first one
			// that matches picks the message.
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (response1.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			if (response1.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
