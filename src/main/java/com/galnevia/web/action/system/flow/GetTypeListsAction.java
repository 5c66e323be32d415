/*
 * Gathers the lookup data a process-type page needs. It first calls the "getTypeLists" command
 * with no inputs and copies its lists and form map into request attributes under the same keys.
 * Then, only when a "type" parameter is present, it calls "getProcessType" for that type and adds
 * the returned vo and list. Both calls go through TranUtil with the session's userInfo and share
 * the same null, fail-flag and exception-flag checks, each forwarding to "error". Attributes set
 * from the first call stay on the request even if the second call fails.
 */
package com.galnevia.web.action.system.flow;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.flow.vo.ProcessTypeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetTypeListsAction extends Action{
	public GetTypeListsAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HashMap hashMap;

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran=new TranUtil();

		hashMap = new HashMap();

		CommandResponse commandResponse;
		try {
			commandResponse = tran.doProcess(hashMap,"getTypeLists", "flowService",userInfo);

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
			request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));

			// Each result key is copied under the same attribute name; a key absent from the
			// result becomes a null attribute, while a value of another type throws
			// ClassCastException, which the catch below does not handle.
			request.setAttribute("list0", (ArrayList)result.get("list0"));
			request.setAttribute("list1", (ArrayList)result.get("list1"));
			request.setAttribute("list2", (ArrayList)result.get("list2"));
			request.setAttribute("status11", (ArrayList)result.get("status11"));
			request.setAttribute("status12", (ArrayList)result.get("status12"));
			request.setAttribute("types11", (ArrayList)result.get("types11"));
			request.setAttribute("types12", (ArrayList)result.get("types12"));
			request.setAttribute("status119", (ArrayList)result.get("status119"));
			request.setAttribute("types119", (ArrayList)result.get("types119"));
			request.setAttribute("forms",  (Map)result.get("forms"));
			// Without a "type" parameter the "vo" and "list" attributes are never set and the
			// action forwards straight to success with only the lists above.
			String type = request.getParameter("type");
			if(type!=null){
				// A fresh map carries only "type", so nothing from the first call's inputs reaches
				// the second command.
				hashMap = new HashMap();
				hashMap.put("type", type);
				commandResponse = tran.doProcess(hashMap,"getProcessType", "flowService",userInfo);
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
				// Reusing result is harmless because everything needed from the first call has
				// already been copied to the request.
				result = commandResponse.getData();
				request.setAttribute("vo", (ProcessTypeVO)result.get("vo"));
				request.setAttribute("list", (ArrayList)result.get("list"));
			}

			return mapping.findForward("success");
		} catch (CommandException ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}

	}
}
