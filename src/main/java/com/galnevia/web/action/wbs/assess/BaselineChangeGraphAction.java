/*
 * Fetches baseline-change XML for one subsystem through the "baselineChangeXML" command of
 * "assessManageService" and stores it as "xmlString" for the view. Unlike the other actions, it
 * catches any Exception, so parse errors also lead to the "error" forward. The success forward is
 * returned only after the try block completes.
 */
package com.galnevia.web.action.wbs.assess;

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

public class BaselineChangeGraphAction extends Action {

	public BaselineChangeGraphAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			HttpSession session =
				request.getSession();
			TranUtil tran = new TranUtil();
			UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
			 HashMap map = new HashMap();
			// A missing or empty subSystemId defaults to 0. For example, "12" becomes 12L, while
			// "abc" throws NumberFormatException, which the general catch below handles.
			long subSystemId = 0;
			if(request.getParameter("subSystemId")!=null && !request.getParameter("subSystemId").equals(""))
				subSystemId = Long.parseLong(request.getParameter("subSystemId"));
			// The service receives the id boxed as a Long, not as a string.
			map.put("subSystemId", new Long(subSystemId));
			Object bVo = null;
			CommandResponse result =
				tran.doProcess(map, "baselineChangeXML", "assessManageService", userInfo);
			if (result == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			} else {
				if (result.getFailFlag()){
					request.setAttribute("errorMessage", "调用错误信息!" + result.getRetMsg());
					return (mapping.findForward("error"));
				}
				if (result.getIsException()){
					request.setAttribute("errorMessage", "调用异常信息!" + result.getRetMsg());
					return (mapping.findForward("error"));
				}
			}
			// The XML is passed to the view without a cast.
			request.setAttribute("xmlString", result.getData().get("xmlString"));
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
		// This line is reached only when no check inside the try returned an error forward.
		return (mapping.findForward("success"));
	}
}
