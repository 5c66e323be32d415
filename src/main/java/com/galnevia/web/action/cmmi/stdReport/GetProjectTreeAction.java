/*
 * Loads the project tree for the cmmi views by calling the mainviewcmmi command of
 * cmmiProjectService with a view type, then exposes the returned XML as xmlStr. The service's
 * return message may be shown as a success message, depending on what the request already carries.
 * Every successful load also removes the characList_by_searchProject entry from the session before
 * forwarding to success.
 */
package com.galnevia.web.action.cmmi.stdReport;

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
 * <p>
 * Title: 过程能力度量
 * </p>
 * <p>
 * Description:{<br>
 * 类说明:::<br>
 * 1、项目概要信息树结构对应的Action：GetProjectTreeAction <br>
 * 2、以及获取项目概要信息提交后的成功信息<br>
 * }
 * </p>
 * <p>
 * 包名以及包说明:com.galnevia.web.action.cmmi.stdReport;<br>
 * cmmi报表
 * </p>
 */
public class GetProjectTreeAction extends Action {

	public GetProjectTreeAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		TranUtil t = new TranUtil();

		// 树结构类型 viewType，请求属性优先于请求参数
		String viewType = request.getParameter("viewType");

		if (request.getAttribute("viewType") != null)
			viewType = (String) request.getAttribute("viewType");

		HashMap requestData = new HashMap();
		// The map key is lowercase viewtype, even though the parameter and attribute are named
		// viewType.
		requestData.put("viewtype", viewType);

		try {

			CommandResponse commandResponse = t.doProcess(requestData,
					"mainviewcmmi", "cmmiProjectService", userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag() == true) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException() == true) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap thaw = commandResponse.getData();
				// toString is called on the xmlStr entry, so a missing entry throws a
				// NullPointerException that is not caught here.
				String xmlStr = thaw.get("xmlStr").toString();
				request.setAttribute("xmlStr", xmlStr);
				// 没有已有的提示信息时，显示服务返回的信息
				if (request.getAttribute("successMessage") == null
						&& request.getParameter("message") == null) {
					request.setAttribute("successMessage", commandResponse
							.getRetMsg());
				}
				// Removed on every successful load, so this session attribute does not carry over
				// into later requests.
				session.removeAttribute("characList_by_searchProject");
				return mapping.findForward("success");
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
