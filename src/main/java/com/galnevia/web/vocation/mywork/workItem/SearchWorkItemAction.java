/*
 * Loads what a work-item search page needs for one object and forwards to a view instead of
 * writing the response itself. The getSearchWorkItem command of myWorkItemService is called
 * through TranUtil with only objectID. On success, the status list, type list, workItemData form
 * and field configuration from its data map become request attributes of the same names, and the
 * success forward is used. A null response, a fail flag, an exception flag or a CommandException
 * each set errorMessage and forward to error instead.
 */
package com.galnevia.web.vocation.mywork.workItem;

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

@SuppressWarnings( { "unused", "unchecked" })
public class SearchWorkItemAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();

		TranUtil tran = new TranUtil();

		CommandResponse cmdRsp;

		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		String objectID = request.getParameter("objectID");

		HashMap<String, Object> paramMap = new HashMap<String, Object>();

		paramMap.put("objectID", objectID);

		String strCmdName = "";

		strCmdName = "getSearchWorkItem";

		try {
			cmdRsp = tran.doProcess(paramMap, strCmdName, "myWorkItemService",
					user);

			if (cmdRsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");

				return mapping.findForward("error");
			} else {
				if (cmdRsp.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ cmdRsp.getRetMsg());

					return mapping.findForward("error");

				} else if (cmdRsp.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ cmdRsp.getRetMsg());

					return mapping.findForward("error");
				} else {
					// Each value is read by key and cast to the type the page expects; the request
					// attribute names match the map keys, so the view reads them under the same
					// names.
					HashMap<?, ?> map = cmdRsp.getData();

					ArrayList<?> statdef = (ArrayList<?>) map
							.get("statlist");
					ArrayList<?> typedef = (ArrayList<?>) map
							.get("typelist");

					WorkitemForm workitemForm = (WorkitemForm) map
							.get("workItemData");

					Hashtable<String, String> fieldConfig = (Hashtable<String, String>) map
							.get("fieldConfig");

					request.setAttribute("statlist", statdef);
					request.setAttribute("typelist", typedef);
					request.setAttribute("workItemData", workitemForm);
					request.setAttribute("fieldConfig", fieldConfig);
				}
			}

			return mapping.findForward("success");
		} catch (CommandException ce) {

			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());

			return mapping.findForward("error");
		}

	}
}
