/*
 * Fetches the control panel list for one project. The projectID parameter is set on TranUtil and
 * sent to the controlPanelService getControlPanelList call. The response's display flag and
 * panelInfo then become request attributes for the success view. A null response, a fail or
 * exception flag, or any thrown exception sets errorMessage and forwards to error.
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
 * 查询控制面板列表
 * 
 */
public class GetControlPanelListAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tranUtil = new TranUtil();

		String projectID = request.getParameter("projectID");
		// This is parsed outside the try, so a missing or non-numeric projectID throws out of
		// execute rather than reaching the error forward.
		tranUtil.setProjectId(Integer.parseInt(projectID));

		HashMap data = new HashMap();

		data.put("projectID", projectID);

		CommandResponse commandResponse;
		try {
			commandResponse = tranUtil.doProcess(data,
					"getControlPanelList", "controlPanelService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {

				// The fail flag is checked before the exception flag, so its message is the one
				// shown when both are set.
				if (commandResponse.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}
				if (commandResponse.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ commandResponse.getRetMsg());
					return mapping.findForward("error");
				}

				request.setAttribute("displayFlag", String
						.valueOf(commandResponse.getDisplayFlag()));
				// panelInfo is cast here to ControlPanelVO, not the ControlPanelReportVO the
				// detail action reads; a different type in the response throws ClassCastException,
				// which the general catch sends to error.
				request.setAttribute("panelInfo", (ControlPanelVO) commandResponse
						.getData().get("panelInfo"));
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
