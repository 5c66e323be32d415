/*
 * Prepares the toolbar of the board view for one work item. Context parameters describing where
 * the user came from are defaulted to empty strings and echoed onto the request. The work item id
 * is resolved and sent as projectViewToolbar to mainViewService, and the reply's display flag is
 * exposed for the page. Any failed reply leads to the error forward.
 */
package com.galnevia.web.action.wbs;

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
 * @describe 看板显示
 *
 */
public class ProjectViewToolbarAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)

	{

		HttpSession tempsession = request.getSession();
//		 获取用户的信息
		TranUtil TranUtil = new TranUtil();

		UserInfo userInfo = (UserInfo)tempsession.getAttribute("userInfo");
		String fromType = request.getParameter("fromType");
		if (fromType == null)
			fromType = "";
		request.setAttribute("fromType", fromType);

		// Each context value becomes "" when absent, so the page always finds a non-null
		// attribute.
		String mainEntityID = request.getParameter("mainEntityID");
		if (mainEntityID == null)
			mainEntityID = "";
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		if (mainEntityInstanseID == null)
			mainEntityInstanseID = "";
		String ralationID = request.getParameter("ralationID");
		if (ralationID == null)
			ralationID = "";
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID", mainEntityID);
		request.setAttribute("mainEntityInstanseID", mainEntityInstanseID);
		request.setAttribute("ralationID", ralationID);

		// The work item id comes from the parameter, or else from a request attribute left by an
		// earlier action; null or empty then becomes "0", so workItemID= gives "0".
		String workItemID = request.getParameter("workItemID");
		if (workItemID == null)
			workItemID = (String) request.getAttribute("workItemID");

		// searchByFilterid is not sent to the service; it is only passed through to the page,
		// defaulting to "0".
		String searchByFilterid = request.getParameter("searchByFilterid");
		if (searchByFilterid == null)
			searchByFilterid = "0";

		if (workItemID == null || workItemID.equals(""))
			workItemID = "0";

		HashMap para = new HashMap();
		para.put("workItemID", workItemID);

		try {
			CommandResponse commandResponse = TranUtil.doProcess(para, "projectViewToolbar", "mainViewService", userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap dataMap = commandResponse.getData();

			request.setAttribute("workItemID", workItemID);
			request.setAttribute("searchByFilterid", searchByFilterid);

			// The flag is read from the data map and stored as an Integer parsed from its text
			// form. A non-numeric value throws NumberFormatException, which is not a
			// CommandException and so is not caught here.
			request.setAttribute("displayFlag", Integer.parseInt(dataMap.get("displayFlag").toString()));

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");

	}

}
