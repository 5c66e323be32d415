/*
 * Looks up a project's type and parent through the getParaForProject command of mainPageService
 * and forwards to the project workflow page. A null, failed or exception response, or any thrown
 * exception, sets errorMessage and forwards to error. Otherwise projectID, typeID, parentID,
 * parentName and the channel forMyWork are put on the request.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GoToProjectWorkFlowAction extends Action {

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {
		UserInfo users = (UserInfo) request.getSession().getAttribute("userInfo");
		String projectID = request.getParameter("projectID");
		TranUtil tran = new TranUtil();
		HashMap map = new HashMap();
		map.put("projectID",projectID);
		try {
			CommandResponse resp =
				tran.doProcess(map, "getParaForProject", "mainPageService", users);
			if (resp == null) {
					request.setAttribute("errorMessage", "没有完成调用");
					return mapping.findForward("error");
				}
			if (resp.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"+resp.getRetMsg());
					return mapping.findForward("error");
				}
			if (resp.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"+resp.getRetMsg());
					return mapping.findForward("error");
				}
				HashMap m=resp.getData();
				// parentName defaults to an empty string, so the page never receives null for it,
				// while typeID and parentID may still be null.
				String parentName = "";
				if (m.get("parentName")!=null)
				   parentName = m.get("parentName").toString();
				request.setAttribute("projectID",projectID);
				request.setAttribute("typeID",m.get("typeID"));
				request.setAttribute("parentID",m.get("parentID"));
				request.setAttribute("parentName",parentName);
				request.setAttribute("channel","forMyWork");
				// Only a typeID equal to the string "0" goes to successpf, and null or any other
				// value goes to success. A typeID that is not a String throws ClassCastException,
				// which the catch turns into the error forward.
				if (m.get("typeID")!=null && ((String)m.get("typeID")).equals("0"))
				       return mapping.findForward("successpf");
				return mapping.findForward("success");
			} catch(Exception e) {
				e.printStackTrace();
				request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
				return mapping.findForward("error");
			}
	}

}
