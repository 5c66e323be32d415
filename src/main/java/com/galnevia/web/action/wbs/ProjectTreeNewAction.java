/*
 * Loads the setup data for the project tree page. It reads objectID and viewFilter from the
 * request and calls getProjectTree on projectTreeService through TranUtil. On success it copies
 * the returned field, filter and indicator data into request attributes and forwards to "success".
 * A null response, a fail flag, an exception flag, a CommandException or a non-numeric objectID
 * each forward to "error" with an errorMessage attribute.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectTreeNewAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String viewFilter = request.getParameter("viewFilter");
		// A missing viewFilter becomes empty, so the map sent to the service never holds null
		// under that key.
		if (viewFilter == null)
			viewFilter = "";

		String objectID = request.getParameter("objectID");
		HashMap hMap = new HashMap();
		hMap.put("objectID", objectID);
		hMap.put("viewFilter", viewFilter);

		try {
			CommandResponse cmdResp = null;
			// A missing or non-numeric objectID makes parseInt throw NumberFormatException, which
			// the second catch turns into the error forward.
			int nEntityId = Integer.parseInt(objectID);
			// The numeric id is set on the TranUtil instance before doProcess, so that call can
			// use it.
			util.setObjectId(nEntityId);
			cmdResp = util.doProcess(hMap, "getProjectTree", "projectTreeService",
					userInfo);

			// The checks run in order: no response, then the fail flag, then the exception flag.
			// Only a response that passes all three reaches the data copy.
			if (cmdResp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResp.getRetMsg());
				return mapping.findForward("error");
			} else {
				// Each value is cast to the type the page expects. A key the service did not fill
				// becomes a null attribute.
				HashMap retMap = cmdResp.getData();

				request.setAttribute("fieldList", (List) retMap.get("fieldList"));
				request.setAttribute("userFilters", (List) retMap
						.get("userFilters"));
				request.setAttribute("viewFilterList", (List) retMap
						.get("viewFilterList"));
				request.setAttribute("viewFilter", (String) retMap
						.get("viewFilter"));
				request.setAttribute("indicator", (Vector) retMap
						.get("indicator"));
				request.setAttribute("fieldConfig", retMap.get("fieldConfig"));
				return mapping.findForward("success");

			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (NumberFormatException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
