/*
 * Loads the state user list for an object and hands it to a view. objectID and objtype go to the
 * "getStatUserList" command of "workItemService4phase", and the "statUserList" entry of the
 * response data is stored as a request attribute before forwarding to "success". A null response,
 * a fail flag or an exception flag each set "errorMessage" and forward to "error", as does a
 * CommandException.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetStatUserListAction extends Action {
	 
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tr = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID");
		String objtype = request.getParameter("objtype");
		HashMap p = new HashMap();
		p.put("objectID", objectID);
		p.put("objtype", objtype);
		try {
			CommandResponse rsp = null;
			rsp = tr.doProcess(p, "getStatUserList", "workItemService4phase", userInfo);
			if (rsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (rsp.getFailFlag()) {
					request.setAttribute("errorMessage","调用错误信息!" + rsp.getRetMsg());
					return mapping.findForward("error");
				} else {
					if (rsp.getIsException()) {
						request.setAttribute("errorMessage", "调用异常信息!"+ rsp.getRetMsg());
						return mapping.findForward("error");
					}
				}
			}
			HashMap datamap = rsp.getData();
			List propertyList = (List) datamap.get("statUserList");
			// Stored even when the key is missing, in which case the attribute is null.
			request.setAttribute("statUserList", propertyList);
			return mapping.findForward("success");
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}

}
