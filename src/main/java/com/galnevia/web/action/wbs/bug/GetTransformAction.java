/*
 * Loads a bug for conversion by sending its id, the current user's id and name, and an object type
 * to the "getTransform" command of "bugService". It then places the returned bug, lists, flags and
 * plan, plus the normalised request values, into request attributes for the "success" view. bugID,
 * pageUrl and fromType come from parameters or, when bugID is not a parameter, from request
 * attributes, and missing values get defaults before the call. A null response, a fail flag, an
 * exception flag or a CommandException sets errorMessage and forwards to "error".
 */
package com.galnevia.web.action.wbs.bug;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.wbs.bug.vo.BugVO;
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
import org.springframework.web.bind.RequestUtils;

public class GetTransformAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		String bugID = request.getParameter("bugID");
		String pageUrl = request.getParameter("pageUrl");
		String fromType = request.getParameter("fromType");
		// Only a missing bugID parameter triggers the attribute fallback, and then pageUrl and
		// fromType are also taken from attributes, even if they were sent as parameters.
		if (bugID == null) {
			bugID = (String) request.getAttribute("bugID");
			pageUrl = (String) request.getAttribute("pageUrl");
			fromType = (String) request.getAttribute("fromType");
		}

		String budgetType = request.getParameter("budgetType");
		if (budgetType == null || budgetType.equals(""))
			budgetType = "0"; // 默认取得预算的类型

		// A null fromType becomes "project"; an empty string is kept.
		if (fromType == null) {
			fromType = "project";
		}
		
		// Example: a bugID that is absent or "" is sent to the service as "0", and that "0" is
		// also what is echoed back as the bugID attribute.
		if (bugID == null || bugID.equals("")) {
			bugID = "0";
		}

		HashMap postData = new HashMap();
		postData.put("bugID", bugID);
		postData.put("userID", userInfo.getUserID());
		postData.put("userName", userInfo.getUserName());
		// objtype defaults to "90" when the parameter is absent, and a request attribute, if set,
		// overrides the parameter.
		String objtype = RequestUtils.getStringParameter(request, "objtype", "90");
		if(request.getAttribute("objtype") != null){
			objtype = request.getAttribute("objtype").toString();
		}
		postData.put("objtype", objtype);
		
		CommandResponse response_info;
		try {
			response_info = tu.doProcess(postData, "getTransform", "bugService", userInfo);
			if (response_info == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (response_info.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response_info.getRetMsg());
				return mapping.findForward("error");
			}
			if (response_info.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response_info.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap retData = response_info.getData();
			
			request.setAttribute("vo", (BugVO) retData.get("vo"));
			
			request.setAttribute("bugID", bugID);
			
			request.setAttribute("projectType", (String) retData.get("projectType"));
			request.setAttribute("fromType", fromType);
			
			request.setAttribute("pageUrl", pageUrl);
			
			// The casts throw ClassCastException if the service stores a value of another type
			// under these keys; null values pass.
			request.setAttribute("demandAccess", (DemandAccess) retData.get("demandAccess"));
			
			request.setAttribute("convertflag", (String) retData.get("convertflag"));
			request.setAttribute("originalList", (ArrayList) retData.get("originalList"));
			request.setAttribute("statlist", (ArrayList) retData.get("statlist"));
			request.setAttribute("typelist", (ArrayList) retData.get("typelist"));
			
			request.setAttribute("objtype", objtype);
			
			request.setAttribute("plan", (HashMap) retData.get("plan"));
			
			// successMessage takes the service message only when neither an earlier attribute nor
			// a "message" parameter exists.
			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null) {
				request.setAttribute("successMessage", response_info.getRetMsg());
			}

			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
