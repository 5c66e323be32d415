/*
 * Fetches a project type by calling "getProjectType" on "projectStatusService" with the type and
 * paraID request parameters. On success, it exposes the returned ProjectStatusParaVO, the type and
 * the display flag, then forwards to "initProjectType". A null, failed or exceptional response, or
 * a CommandException, forwards to "error" with an "errorMessage" attribute.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vo.ProjectStatusParaVO;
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

public class InitProjectTypeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil centerCDInfoTran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String type = request.getParameter("type");
		String paraID = request.getParameter("paraID");
		HashMap reqHsp = new HashMap();
		reqHsp.put("type", type);
		// Either value may be null when the parameter is absent; both are passed on unchanged.
		reqHsp.put("paraID", paraID);
		try {
			CommandResponse response_ = centerCDInfoTran.doProcess(reqHsp, "getProjectType", "projectStatusService",
					userInfo);
			if (response_ == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response_.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else if (response_.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap data = response_.getData();
				request.setAttribute("type", type);
				// A missing "projectType" entry gives a null attribute, while an entry of another
				// type makes the cast throw ClassCastException.
				request.setAttribute("projectType", (ProjectStatusParaVO) data.get("projectType"));
				request.setAttribute("displayFlag", new Integer(response_.getDisplayFlag()));
				// No successMessage is set here, so the view sees only one already on the request.
				return mapping.findForward("initProjectType");
			}
		} catch (com.galnevia.command.CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}

	}

}
