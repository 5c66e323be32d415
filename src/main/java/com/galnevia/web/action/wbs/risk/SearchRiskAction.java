/*
 * Loads the risk list view for a project. The action sends the project id, plus a saved user
 * filter when one applies, as searchRisk to riskService through TranUtil. It then passes the
 * display flag, trait list and project id to the view. A typeID of "302" selects the success302
 * forward instead of success, and failures forward to "error" with errorMessage set.
 */
package com.galnevia.web.action.wbs.risk;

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

public class SearchRiskAction extends Action {
     public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){

    	HttpSession session = request.getSession();
    	UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    	TranUtil tran = new TranUtil();
 		//取出传递参数
 		String projectid = request.getParameter("projectid");
 		String typeID = request.getParameter("typeID");
 		HashMap dataMap = new HashMap();

 		dataMap.put("projectid", projectid);
 		String filterFactor = request.getParameter("isFilter");
		// The saved filter applies only when isFilter is present, the session holds userFilter and
		// isUpdate is absent. Its values come from the "userFilterValues" entry of the map stored
		// under "userfilterMap".
		if (filterFactor != null) {
			Map userFilter = (Map)session.getAttribute("userFilter");
			if (userFilter != null && request.getParameter("isUpdate") == null) {
				Map factorMap = (Map)userFilter.get("userfilterMap");
				dataMap.put("userFilter", factorMap.get("userFilterValues"));
			}
		}

		CommandResponse commandResponse = null;
		try {
			commandResponse = tran.doProcess(dataMap, "searchRisk", "riskService", userInfo);
			if(commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if(commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}

			// The display flag is stored as a string for the view.
			request.setAttribute("displayFlag", String.valueOf(commandResponse.getDisplayFlag()));
			HashMap retMap = commandResponse.getData();
			request.setAttribute("traitList", (ArrayList) retMap.get("traitList"));
			request.setAttribute("projectid", projectid);
			// The null check comes first, so a request without typeID takes the default success
			// forward.
			if (typeID!=null&&typeID.equals("302")){
				return mapping.findForward("success302");
			}else{
				return mapping.findForward("success");
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}




    }
}
