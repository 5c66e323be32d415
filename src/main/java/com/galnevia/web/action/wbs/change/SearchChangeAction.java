/*
 * Prepares the change input page by building a parameter map from the session user, the project ID
 * and an optional saved user filter, then sending it to changeService's getChangeCharac command
 * through TranUtil. The project name and the trait, status and type lists from the response are
 * copied into request attributes. A null response, a fail flag or an exception flag each forward
 * to "error" with a message, checked in that order, and a CommandException does the same.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @info 初始化变更Input界面各种元素的Action
 */
public class SearchChangeAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String projectID;
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String fromType = request.getParameter("fromType");
		// fromType defaults to "project" when absent and is passed back to the view unchanged.
		if(fromType == null){
			fromType = "project";
		}
		projectID = request.getParameter("projectID");
		// A missing or empty projectID becomes "0", so the command always receives a value; for
		// example, projectID= yields "0".
		if (projectID == null || projectID.equals("")) projectID = "0";
		HashMap paraMap = new HashMap();
		// 得到用户Filter
		if (request.getParameter("isFilter") != null) {
			Map userFilterMap = (Map) session.getAttribute("userFilter");
			if (userFilterMap != null) {
				// Filter values are sent only when isFilter is present, the session holds
				// userFilter and isUpdate is absent; the session map must then contain a
				// userfilterMap entry, or the nested get throws.
				if (request.getParameter("isUpdate") == null) {
					paraMap.put("userFilter", ((Map) userFilterMap.get("userfilterMap")).get("userFilterValues"));
				}
			}
		}
		// Requires a userInfo object in the session; without one this line throws.
		paraMap.put("userID", userInfo.getUserID());
		paraMap.put("projectID", projectID);
		CommandResponse commandResponse;
		try {
			commandResponse = tran.doProcess(paraMap, "getChangeCharac", "changeService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (commandResponse.getFailFlag()) {
            	request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            } else if (commandResponse.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
			HashMap dataMap = commandResponse.getData();
			request.setAttribute("projectID",projectID);
			request.setAttribute("projectName",((String)commandResponse.getData().get("projectName")));
			request.setAttribute("traitList",((ArrayList)commandResponse.getData().get("traitList")));
			request.setAttribute("statlist",((ArrayList)dataMap.get("statlist")));
			request.setAttribute("typelist",((ArrayList)dataMap.get("typelist")));
			request.setAttribute("fromType", fromType);
			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
		}
	}

}
