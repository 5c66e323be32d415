/*
 * Loads a phase's initial information for a page and forwards to success or error. When the
 * project id is "0" and the phase id is positive, it first asks phaseManageService's
 * initPhaseInfoPre action for the phase's project id and uses that from then on. It then sets the
 * project id on TranUtil and calls initPhaseInfo, on the initMainPagePhaseInfo service when
 * fromType is mywork. The returned phaseInfo and a displayFlag are stored as request attributes.
 * Each failure sets errorMessage and takes the error forward.
 */
package com.galnevia.web.action.phase;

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

/**
 * 工作包[阶段]初始化信息
 */
public class RelateTaskToolbarAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		String actionName = "initPhaseInfo";
		String actionNamePre = "initPhaseInfoPre";
		String serviceName = "phaseManageService";
		HttpSession session = request.getSession();
		TranUtil transUtil = new TranUtil();
		UserInfo account = (UserInfo) session.getAttribute("userInfo");

		String projectID = request.getParameter("projectID");
		String phaseID = request.getParameter("phaseID");
		String phaseOrStep = request.getParameter("phaseOrStep");
		String fromType = request.getParameter("fromType");
		if (fromType == null)
			fromType = "";
		HashMap dataMap = new HashMap();
		dataMap.put("projectID", projectID);
		dataMap.put("phaseID", phaseID);
		dataMap.put("phaseOrStep", phaseOrStep);

		try {
			// The && short-circuits, so phaseID is parsed only when projectID is "0". For example,
			// projectID 0 with phaseID 12 triggers the lookup, while projectID 5 skips it. A
			// non-numeric phaseID throws NumberFormatException, which this catch does not handle.
			if ("0".equals(projectID) && Integer.parseInt(phaseID) > 0) {
				CommandResponse resp = null;
				resp = transUtil.doProcess(dataMap, actionNamePre, serviceName,
						account);
				if (resp == null) {
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				}

				if (resp.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ resp.getRetMsg());
					return mapping.findForward("error");
				}
				if (resp.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ resp.getRetMsg());
					return mapping.findForward("error");
				}
				projectID = resp.getData().get("projectID").toString();
				// The resolved id replaces the map entry so the second call receives the looked-up
				// project rather than "0".
				dataMap.put("projectID", projectID);
			}
			// The project id must parse as an int here, whether it came from the request or from
			// the lookup.
			transUtil.setProjectId(Integer.parseInt(projectID));
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ex.getMessage());
			return mapping.findForward("error");
		}

		try {
			CommandResponse resp = null;
			if (fromType != null && fromType.equals("mywork")) {
				serviceName = "initMainPagePhaseInfo";
				resp = transUtil.doProcess(dataMap, actionName, serviceName,
						account);
			} else {
				resp = transUtil.doProcess(dataMap, actionName, serviceName,
						account);
			}

			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (resp.getFailFlag()) {
				request
						.setAttribute("errorMessage", "调用错误信息!"
								+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()) {
				request
						.setAttribute("errorMessage", "调用异常信息!"
								+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			request.setAttribute("phaseInfo", resp.getData().get("phaseInfo"));
			if (fromType != null && fromType.equals("mywork")) {
				// From mywork the display flag is fixed at 1; otherwise it is whatever the service
				// reply reports.
				request.setAttribute("displayFlag", new Integer(1));
			} else {
				request.setAttribute("displayFlag", new Integer(resp
						.getDisplayFlag()));
			}
			return mapping.findForward("success");

		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
