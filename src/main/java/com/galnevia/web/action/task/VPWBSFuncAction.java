/*
 * Relays an XML document to taskManageService and writes the XML it returns straight to the
 * response. The action parameter is passed as the command name, so the client selects which
 * operation runs. The xml parameter is URL-decoded as UTF-8 before sending. A failed call forwards
 * to error with a message.
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class VPWBSFuncAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = request.getSession();
		
		TranUtil tranUtil = new TranUtil();
		
		UserInfo userInfo = (UserInfo)httpSession.getAttribute("userInfo");
		
		String projectID = request.getParameter("projectID");
		String action = request.getParameter("action");
		String xml = request.getParameter("xml");
		
		HashMap param = new HashMap();
		param.put("projectID", projectID);
		try {
			// A missing xml parameter makes decode throw NullPointerException, which is not caught
			// here.
			xml = URLDecoder.decode(xml,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Curly left double quotes in the decoded text are turned into plain double quotes before
		// the XML goes to the service.
		param.put("xml", xml.replaceAll("“", "\""));
		try {
			CommandResponse resp = tranUtil.doProcess(param, action, "taskManageService", userInfo);
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			} else if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap retMap = resp.getData();
				String retXML = (String)retMap.get("ret");
				try {
					response.getWriter().print(retXML);
					// Returning null tells Struts the response is already written, so no view is
					// forwarded to.
					return null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		// Reached only when writing the result throws IOException.
		return null;
	}

}
