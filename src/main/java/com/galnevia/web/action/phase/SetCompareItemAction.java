/*
 * Loads the list of compare items for the project named by the projectID parameter through the
 * "getCompareList" command of "phaseManageService". On success it places the list in the
 * "itemList" request attribute and forwards to "success". A null response, a fail flag, an
 * exception flag or a CommandException each set an errorMessage and forward to "error".
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SetCompareItemAction extends Action{
	/** 
	 * This method<br>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * 
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		HttpSession session = request.getSession();
		
		TranUtil tranUtil = new TranUtil();
		
		//从session中取得用户信息
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		//得到项目ID
		String strProjectID = request.getParameter("projectID");
		HashMap input = new HashMap();
		// projectID is passed as the raw string and is null when the parameter is absent.
		input.put("projectID", strProjectID);
		try {
			CommandResponse commandResponse = tranUtil.doProcess(input, "getCompareList",
					"phaseManageService", userInfo); //$NON-NLS-1$
			// The three checks run in this order: a null response has to be caught before its
			// flags are read.
			if(commandResponse == null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			if(commandResponse.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if(commandResponse.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap output = commandResponse
					.getData();
			
			//显示
			request.setAttribute("itemList",output.get("itemList"));
			// itemList holds whatever the service stored under "itemList", and is null if the key
			// is absent.
			return mapping.findForward("success");
		} catch (CommandException e) {
			// Only CommandException is caught here; any other runtime exception propagates to
			// Struts.
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}

	}
}
