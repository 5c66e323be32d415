/*
 * Loads the data for one object's search view through the "getSearchUser" command of
 * "myUserService" and copies the parts of the response onto the request. The objectID parameter is
 * the only input. On success, the status and type lists, a WorkitemForm, a field configuration
 * table and the resource type become request attributes for the "success" page. A null, failed or
 * exceptional response, or a CommandException, sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchUserAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) {
		String forwardPage = "";
		HttpSession session = req.getSession();
		boolean isException = false; // 是否发生了错误
		TranUtil tran = new TranUtil();
		UserInfo usr = (UserInfo) session.getAttribute("userInfo");

		String objectID = req.getParameter("objectID");

		HashMap data = new HashMap();
		data.put("objectID", objectID);

		CommandResponse cr;
		try {
			cr = tran.doProcess(data, "getSearchUser", "myUserService", usr);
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
				// Each cast below expects the service to have stored that type under that key; an
				// absent key just gives a null attribute.
				HashMap response = cr.getData();
				req.setAttribute("statlist", (ArrayList) response.get("statlist"));
				req.setAttribute("typelist", (ArrayList) response.get("typelist"));
				req.setAttribute("workItemData", (WorkitemForm) response.get("workItemData"));
				req.setAttribute("fieldConfig", (Hashtable) response.get("fieldConfig"));
				req.setAttribute("resourcetype", response.get("resourcetype"));
			}
		} catch (CommandException ce) {
			isException = true;
			req.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
		}

		if (isException) {
			return mapping.findForward("error");
		} else {
			// When this point is reached the forward is always "success", because the error case
			// has already returned.
			forwardPage = "success";
		}
		return mapping.findForward(forwardPage);
	}
}
