/*
 * Lists the objects of one shortcut type. shortcuttype and type are read from the request and sent
 * to the getObjList operation of shortcutService. On success the returned list and the submitted
 * shortcuttype are put on the request for the success page. Null responses, failure or exception
 * flags and CommandException lead to the error forward with a message.
 */
package com.galnevia.web.action.system.shortcut;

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

/**
 * <p/>
 * Description:
 * 取得某一快捷方式类型的对象列表
 * </p>
 */
public class GetObjListAction extends Action {
	public GetObjListAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm actForm,
								 HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		//定义控制对象
		TranUtil tc = new TranUtil();

		HashMap map = new HashMap();
		String shortcuttype = request.getParameter("shortcuttype");
		String type = request.getParameter("type");

		map.put("shortcuttype",shortcuttype);
		// type reaches the service but, unlike shortcuttype, is not echoed back to the page.
		map.put("type",type);
		try {
			CommandResponse res = tc.doProcess(map, "getObjList", "shortcutService", userInfo);
			// Checked first, since the flag getters cannot run on null.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			}
			// If both flags are set, this failure branch is taken because it comes first.
			if (res.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return (mapping.findForward("error"));
			}
			if (res.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return (mapping.findForward("error"));
			}

			// A missing list entry gives a null attribute; only CommandException is caught, so
			// other runtime errors leave execute.
			request.setAttribute("list", (ArrayList) res.getData().get("list"));
			request.setAttribute("shortcuttype",shortcuttype);

			//检查有没有info信息传下来
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
				request.setAttribute("successMessage", res.getRetMsg());
			}
			return (mapping.findForward("success"));

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
	}
}
