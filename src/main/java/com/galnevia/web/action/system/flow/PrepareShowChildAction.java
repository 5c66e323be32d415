/*
 * Loads the child view of one flow type: it reads typeID, haveDone and typeName from the request,
 * re-decodes the last two as GBK, and sends all three to the "prepareShowChild" command of
 * "flowService". The returned list, downList and typeName become request attributes for the
 * "success" view, while a null, failed or exceptional response, or a CommandException, puts a
 * message in "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.system.flow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PrepareShowChildAction extends Action {
	public PrepareShowChildAction() {
	}
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request,
			  HttpServletResponse response) {


		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		HashMap hashMap = new HashMap();
		String typeID = request.getParameter("typeID");
		String haveDone = request.getParameter("haveDone");
		String typeName = request.getParameter("typeName");
		// Turning the string back into ISO-8859-1 bytes recovers the bytes a container decoded
		// with that charset, and reading them as GBK yields the intended Chinese text; null
		// parameters are skipped so getBytes is never called on null.
		if (haveDone != null) {
			try {
				haveDone = new String(haveDone.getBytes("ISO-8859-1"), "GBK");
			}
			catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		if (typeName != null) {
			try {
				typeName = new String(typeName.getBytes("ISO-8859-1"), "GBK");
			}
			catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		// Absent parameters are put into the map as null values.
		hashMap.put("typeID", typeID);
		hashMap.put("haveDone", haveDone);
		hashMap.put("typeName", typeName);

		CommandResponse commandResponse;
		try {

			commandResponse = tran.doProcess(hashMap, "prepareShowChild",
					"flowService", userInfo);

			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}

			if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
    HashMap result = commandResponse.getData();
			request.setAttribute("displayFlag",
								 new Integer(commandResponse.getDisplayFlag()));

			request.setAttribute("list", (ArrayList) result.get("list"));
			request.setAttribute("downList",(ArrayList) result.get("downList"));
			// The typeName attribute comes from the command's result, not from the decoded request
			// value, so the name shown is whatever the command returns.
			request.setAttribute("typeName",(String) result.get("typeName"));

			return mapping.findForward("success");
		}
		catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
