/*
 * Fetches one user's history records through the "searchHistory" command of "userManageService"
 * and exposes them to the result page. The searched user ID and event type go in. On success, the
 * list, a display flag and both inputs become request attributes and the action forwards to
 * "success". A missing, failed or exceptional response, or a CommandException, sets errorMessage
 * and forwards to "error".
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class SearchHistoryAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) {
		UserInfo usr = (UserInfo) req.getSession().getAttribute("userInfo");
		boolean isException = false; // 是否有信息错误
		TranUtil tran = new TranUtil();

		String userID = req.getParameter("userID"); // 被搜索的用户的ID
		String objecttypeid = req.getParameter("objecttypeid"); // 历史事件的类型
		// Only an absent parameter defaults to type "1"; an empty value is passed on unchanged.
		if (objecttypeid == null) {
			objecttypeid = "1";
		}

		HashMap data = new HashMap();
		data.put("userID", userID);
		data.put("objecttypeid", objecttypeid);

		CommandResponse cr;
		try {
			cr = tran.doProcess(data, "searchHistory", "userManageService", usr);
			if (cr == null) {
				isException = true;
				req.setAttribute("errorMessage", "没有完成调用");
			} else if (cr.getFailFlag()) {
				isException = true;
				req.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
			} else if (cr.getIsException()) {
				isException = true;
				req.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
			} else {
				req.setAttribute("userID", userID);
				req.setAttribute("objecttypeid", objecttypeid);
				// The display flag is stored as text, so a flag of true becomes "true".
				req.setAttribute("displayFlag", String.valueOf(cr.getDisplayFlag()));
				// The service returns the list under the lowercase key "historylist", while the
				// page reads it as "historyList".
				req.setAttribute("historyList", (ArrayList) cr.getData().get("historylist"));
			}
		} catch (CommandException ce) {
			isException = true;
			req.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
		}

		if (isException) {
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
