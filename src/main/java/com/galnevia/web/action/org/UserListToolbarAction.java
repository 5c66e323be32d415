/*
 * Prepares the toolbar view for a user list by asking "myUserService" whether the current user
 * gets the toolbar, and passes the answer to the "success" view as displayFlag. Relation context
 * parameters are defaulted to empty strings and copied into request attributes for the view. The
 * access-check command depends on fromType, and every failure path sets errorMessage and forwards
 * to "error".
 */
package com.galnevia.web.action.org;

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

public class UserListToolbarAction extends Action {

	public UserListToolbarAction(){
		super();
	}


	@Override
	public ActionForward execute(
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response) {

		HttpSession session= request.getSession();
		
		
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String objectID = request.getParameter("objectID");
		//获取参数
	
		String projectID = request.getParameter("projctID");
		if (projectID == null){
			projectID = "";
		}
		String fromType = request.getParameter("fromType");
		if(fromType ==null){
			fromType = "";
		}
		request.setAttribute("fromType", fromType);
		//ralation
		String mainEntityID = request.getParameter("mainEntityID");
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String ralationID = request.getParameter("ralationID");
		if(mainEntityID == null){
			mainEntityID = "";
		}
		if(mainEntityInstanseID == null){
			mainEntityInstanseID = "";
		}
		if(ralationID == null){
			ralationID = "";
		}
		request.setAttribute("fromType", fromType);
		request.setAttribute("mainEntityID", mainEntityID);
		request.setAttribute("mainEntityInstanseID", mainEntityInstanseID);
		request.setAttribute("ralationID", ralationID);
		
		
		HashMap map = new HashMap();
		map.put("objectID", objectID);
		map.put("projectID", projectID);
		// workItemID is always sent as empty from this action.
		map.put("workItemID", "");
		try{

			CommandResponse response2 = null;
			// objectID must be an integer string. A null or non-numeric value throws
			// NumberFormatException, which the CommandException handler below does not catch.
			tranUtil.setObjectId(Integer.parseInt(objectID));
			String commandID = "";
			//根据fromtype 来确定用不用过一个权限判断方式
			if ("ralation".equals(fromType)){//如果为ral类俊调用获取配置方式函数
				commandID = "getUserAccessRala";
			}
			else if("zylb".equals(fromType)){
				commandID = "getUserAccessForZylb";
			}
			else {
				commandID = "getUserAccess";
			}
			response2 = tranUtil.doProcess(map,commandID, "myUserService",userInfo );
			// The checks run in order: a missing response, then the fail flag, then the exception
			// flag, each with its own error text.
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

			// displayFlag is read from the response's data map, not from the response's own
			// display flag.
			request.setAttribute("displayFlag", response2.getData().get("displayFlag"));

			return mapping.findForward("success");
		}
		catch (CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}

	}

}
