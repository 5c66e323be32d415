/*
 * Fetches a bug record through the "getBugTsVo" command of "bugTsService", sending the bug id and
 * a flow id, and exposes the returned data as request attributes for the "success" view. The bug
 * id comes from the "bugid" parameter unless a "bugid" request attribute overrides it, and flowid
 * comes from its parameter or defaults to "0". A failure at any stage sets errorMessage and
 * forwards to "error".
 */
package com.galnevia.web.action.wbs.bug;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class GetBugTsVOAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tu = new TranUtil();
		String bugid = request.getParameter("bugid");
		// The attribute is checked after the parameter, so a value placed on the request earlier
		// wins; it is converted with toString.
		if(request.getAttribute("bugid") !=null)
			bugid = request.getAttribute("bugid").toString();
		
		
		String flowid = request.getParameter("flowid");
		
		// A missing flowid parameter becomes "0", e.g. a request with only bugid=12 posts flowid
		// "0"; an empty string is passed on unchanged. No stepid is sent.
		if (flowid == null)
			flowid = "0";
		
	
		HashMap postData = new HashMap();
		postData.put("bugid", bugid);
		postData.put("flowid", flowid);


		CommandResponse response_info;
		try {
			response_info = tu.doProcess(postData, "getBugTsVo",
					"bugTsService", userInfo);

			// Three checks run in turn: no response, then a fail flag, then an exception flag;
			// each stores a fixed prefix as errorMessage, the last two followed by getRetMsg(),
			// and returns "error".
			if (response_info == null) {

				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (response_info.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response_info.getRetMsg());
				return mapping.findForward("error");
			}

			if (response_info.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response_info.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap retData = response_info.getData();
			request.setAttribute("vo", (BugVO) retData.get("vo"));
			request.setAttribute("statlist", retData.get("statlist"));
			request.setAttribute("typelist", retData.get("typelist"));
			request.setAttribute("addnewid", retData.get("addnewid"));
			request.setAttribute("fileInfoList", retData.get("fileInfoList"));
			request.setAttribute("demandAccess", retData.get("demandAccess"));
			request.setAttribute("domainHM", retData.get("domainHM"));
			request.setAttribute("demandDealer", retData.get("demandDealer"));
			

			// successMessage is filled from getRetMsg() only if neither an existing attribute nor
			// a "message" parameter supplies one.
			if (request.getAttribute("successMessage") == null
					&& request.getParameter("message") == null) {
				request
						.setAttribute("successMessage", response_info
								.getRetMsg());
			}
			request.setAttribute("traitList", (ArrayList) response_info.getData().get("traitList"));
			
			
			request.setAttribute("componentid", retData.get("componentid")); 
			// The flowid attribute here is the value from the service data, not the one posted.
			request.setAttribute("flowid", retData.get("flowid")); 
			request.setAttribute("steplist", retData.get("steplist")); 
			

			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
