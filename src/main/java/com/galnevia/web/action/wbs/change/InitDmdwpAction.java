/*
 * Fetches a list for one object and hands it to the view. It sends objectid, objecttype and
 * classid from the request to the initDmdwp command of changeService through TranUtil. On success
 * it exposes the reply's "list" entry and forwards to "success". A null reply, a fail flag, an
 * exception flag or a CommandException sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitDmdwpAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tutil = new TranUtil();
		// These parameters get no defaults, so a missing one is put into the map as null.
		String objectid = request.getParameter("objectid");
		String objecttype = request.getParameter("objecttype");
		String classid = request.getParameter("classid")
;		HashMap hm = new HashMap();
		hm.put("objectid",objectid);
		hm.put("objecttype",objecttype);
		hm.put("classid",classid);
		try {
			CommandResponse resp = null;
			resp = tutil.doProcess(hm, "initDmdwp", "changeService", userInfo);
			// A null reply means the command did not complete, which is checked before the reply's
			// flags are read.
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap retMap = resp.getData();
				// The list is passed through untyped; the view decides how to read it.
				request.setAttribute("list", retMap.get("list"));
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		}

	}
}
