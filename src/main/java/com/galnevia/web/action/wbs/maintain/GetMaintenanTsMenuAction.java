/*
 * Loads the menu data for one maintenance item and hands it to the page through request
 * attributes. The item ID is read from the request parameter, but a request attribute of the same
 * name takes precedence. The ID, the session user's ID and the entry source are sent through
 * TranUtil as the "getMaintenanMenu" command of "wbsmaintenanTsService". A null response, a fail
 * flag, an exception flag or a CommandException each sends the request to the "error" forward with
 * a message in "errorMessage". Otherwise the access object, the flow and step IDs and the inputs
 * go to the "success" forward.
 */
package com.galnevia.web.action.wbs.maintain;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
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
 * 取维护项目菜单信息的Action.
 */
public class GetMaintenanTsMenuAction extends Action {
	/**
	 * execute method.
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return ActionForward
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 取session
		HttpSession session = request.getSession();
		// 取获得用户信息
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// 生成Command过程工具
		TranUtil tran = new TranUtil();

		// 要维护的项目ID
		String maintainID = request.getParameter("maintainID");
		// The attribute check comes after the parameter read, so an action that forwards here
		// within the same request can override the parameter. If neither is set, maintainID stays
		// null and is sent as null.
		if (request.getAttribute("maintainID") != null)
			maintainID = request.getAttribute("maintainID").toString();

		// fromType gets no default: it is passed unchanged, null included, both to the service and
		// back to the page.
		String fromType = request.getParameter("fromType");

		// 创建输入参数
		HashMap params = new HashMap();
		params.put("maintainID", maintainID); // 要维护项目ID
		params.put("userID", userInfo.getUserID());
		params.put("fromType", fromType);

		// 执行过程交易
		try {
			CommandResponse out = tran.doProcess(params, "getMaintenanMenu",
					"wbsmaintenanTsService", userInfo);
			// 处理返回信息
			if (out == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (out.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ out.getRetMsg());
				return mapping.findForward("error");
			}
			if (out.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ out.getRetMsg());
				return mapping.findForward("error");
			}
			// 取返回信息
			request.setAttribute("demandAccess", (DemandAccess) out.getData()
					.get("demandAccess"));
			// The ID written back is the one that was sent, not a value taken from the response.
			request.setAttribute("maintainID", maintainID);
			request.setAttribute("fromType", fromType);
			String flowid = (String) out.getData().get("flowid");
			String stepid = (String) out.getData().get("stepid");
			request.setAttribute("flowid", flowid);
			request.setAttribute("stepid", stepid);

			request.setAttribute("userID", userInfo.getUserID());
			// A success message already set earlier in the request, or any "message" parameter,
			// keeps the service's return message from being shown, so an earlier message is not
			// overwritten.
			if ((request.getAttribute("successMessage") == null)
					&& (request.getParameter("message") == null))
				request.setAttribute("successMessage", out.getRetMsg());
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
