/*
 * Loads the lookup data that a user-management page needs and puts it into request attributes
 * before forwarding to "success". Role and resource-team lists come from the "getListPara" command
 * of "userManageService". User ranks and resource types are read from the ParameterManager
 * singleton. A failed or flagged call forwards to "error" with an errorMessage.
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserManageAction extends Action {
	@Override
	public ActionForward execute(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response
	) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		TranUtil tranUtil = new TranUtil();
		// The command is sent an empty parameter map, so only userInfo identifies the caller.
		HashMap map = new HashMap();
		
		try{
			CommandResponse response2 = null;

			String commandID = "getListPara";
			response2 = tranUtil.doProcess(map, commandID,"userManageService",userInfo);
			
			// A null response, a fail flag or an exception flag each stops processing with a
			// different message before any data is read.
			if (response2 == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			if (response2.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+response2.getRetMsg());
				return mapping.findForward("error");
			}
			if  (response2.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+response2.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap retMap = response2.getData();

				request.setAttribute("roleList", (List)retMap.get("roleList"));
				request.setAttribute("resourceTeamList", (List)retMap.get("resourceTeamList"));
				// These two attributes come from cached parameter objects, not from the service
				// response. userRank is the dictionary entry under "ORG_USER_RANK", and
				// resourceTypeID is every ResourceTypePara value.
				ParameterManager paraMgr = ParameterManager.getInstance();
				request.setAttribute("userRank", ((DictionaryPara)paraMgr.getPara("DictionaryPara")).getValue("ORG_USER_RANK"));
				request.setAttribute("resourceTypeID", ((ResourceTypePara)paraMgr.getPara("ResourceTypePara")).getAllValue());
			
			
			return mapping.findForward("success");
		}catch (CommandException e){

			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			
			return mapping.findForward("error");
		}
	}

}
