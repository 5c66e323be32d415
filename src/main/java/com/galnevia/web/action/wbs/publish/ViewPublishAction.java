/*
 * Shows one page of the current user's publish records. It works out the page number, adds sort
 * settings for object type 119 through UserSort, and sends the paging values and user ID to the
 * publishService command getPublishList through TranUtil. On success the list, page total, user
 * panel, display flags and stat and type lists are copied into request attributes, with viewType
 * fixed to mypublish, before forwarding to "success". Failures set errorMessage and forward to
 * "error".
 */
package com.galnevia.web.action.wbs.publish;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.UserSort;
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

public class ViewPublishAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
		"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap parameters = new HashMap();

		String currentPage = "1";
		// The page number comes from the currentPage parameter, or else from a currentPage
		// attribute set earlier in the same request. If both are absent or hold the text "null",
		// page 1 is used.
		String str_currentPage = request.getParameter("currentPage");
		if (str_currentPage == null) {
			str_currentPage = (String) request.getAttribute("currentPage");
		}
		// The page size is fixed at 20, and the view receives the same value that is sent to the
		// command.
		String pageSize = "20";
		if (str_currentPage != null && !str_currentPage.equals("null"))
			currentPage = str_currentPage;
		UserSort userSort = new UserSort();
		// Sort options from the request are added to parameters for object type 119, the same
		// value exposed as objectType below.
		userSort.request4Sort(request,parameters,"119");
		parameters.put("currentPage",currentPage);
		parameters.put("pageSize",pageSize);
		parameters.put("userID", userInfo.getUserID());

		try {
			CommandResponse comresponse = tranUtil.doProcess(parameters,
					"getPublishList", "publishService", userInfo);
			if (comresponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (comresponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ comresponse.getRetMsg());
				return mapping.findForward("error");
			} else if (comresponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ comresponse.getRetMsg());
				return mapping.findForward("error");
			} else {

				HashMap result = comresponse.getData();
				request.setAttribute("publishList", (ArrayList) result
						.get("publishList"));
				// An earlier successMessage or a message parameter keeps priority over the
				// command's return message.
				if (request.getAttribute("successMessage") == null
						&& request.getParameter("message") == null) {
					request.setAttribute("successMessage", comresponse
							.getRetMsg());
				}
				request.setAttribute("viewType", "mypublish");
				request.setAttribute("userpanel", (Userpanel) result
						.get("userpanel"));
				request.setAttribute("pageTotal", (String) result
						.get("pageTotal"));
				request.setAttribute("pageSize", pageSize);
				request.setAttribute("currentPage", String.valueOf(currentPage));
				request.setAttribute("objectType", "119");
				request.setAttribute("newDisplayFlag", (String) result
						.get("newDisplayFlag"));
				request.setAttribute("delDisplayFlag", (String) result
						.get("delDisplayFlag"));
				request.setAttribute("seeDisplayFlag", (String) result
						.get("seeDisplayFlag"));
				request.setAttribute("jDisplayFlag", (String) result
						.get("jDisplayFlag"));
				request.setAttribute("statlist", (ArrayList) result
						.get("statlist"));
				request.setAttribute("typelist", (ArrayList) result
						.get("typelist"));
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request
			.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
