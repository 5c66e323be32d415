/*
 * Prepares the quality search page for a project by calling the qualityService command
 * getQualityByID with qualityID fixed to "0". It exposes the returned trait list, display flag,
 * project ID and message as request attributes. When isFilter is present, saved filter values from
 * the session can be passed along as userFilter. Failures set errorMessage and forward to "error".
 */
package com.galnevia.web.action.wbs.quality;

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

public class SearchQualityAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session=      request.getSession();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		String projectid=request.getParameter("projectid");
		HashMap parameters=new HashMap();

		// The saved filter is used only when isFilter is present, a userFilter map exists in the
		// session and isUpdate is absent. Its values are read from userfilterMap, then
		// userFilterValues.
		if(request.getParameter("isFilter")!=null){
			Map userfilter=(Map)session.getAttribute("userFilter");

			if(userfilter!=null && request.getParameter("isUpdate")==null){
				Map userFilterValues = (Map) userfilter.get("userfilterMap");
				parameters.put("userFilter",userFilterValues.get("userFilterValues"));
			}
		}
		parameters.put("projectid", projectid);
		// qualityID 0 is the same value GetQualityByIDAction compares against to choose its
		// successnew forward.
		parameters.put("qualityID", String.valueOf(0));


		try {
			CommandResponse comresponse=tranUtil.doProcess(parameters,"getQualityByID","qualityService",userInfo);
			if (comresponse==null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else if (comresponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+comresponse.getRetMsg());
				return mapping.findForward("error");
			}
			else if (comresponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+comresponse.getRetMsg());
				return mapping.findForward("error");
			}
			else {
				// displayFlag is stored as a String here, unlike the Integer stored by
				// GetQualityByIDAction.
				request.setAttribute("displayFlag",String.valueOf(comresponse.getDisplayFlag()));
				request.setAttribute("traitList", (ArrayList)comresponse.getData().get("traitList"));
				request.setAttribute("projectid", projectid);
				request.setAttribute("successMessage", comresponse.getRetMsg());
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
}
