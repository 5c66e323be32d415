/*
 * Builds a user-search VO from request parameters, defaulting absent text filters to empty strings
 * and absent or empty numeric filters to 0 (offlineusr to -1). It then passes the VO, the session
 * user's ID and the raw paging parameters to the "getUserList" command of "userManageService"
 * through TranUtil.doProcess. A null response, a fail flag or an exception flag puts a prefixed
 * message in "errorMessage" and forwards to "error". Otherwise the user list, page total, display
 * flag and service message become request attributes and control forwards to "success".
 */
package com.galnevia.web.action.org;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.UserInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 取得所有用户的简要信息的Action StrutsAction
 * 用于取得所有用户的简要信息
 */
public class QueryUserListAction extends Action{
	/**
	 * @param mapping
	 *            The ActionMapping used to select this instance
	 * @param form
	 *            The optional ActionForm bean for this request
	 * @param request
	 *            The HTTP request that channle the business flow
	 * @param response
	 *            The HTTP response we are creating
	 * @return ActionForward instance telling Struts the "next" page(JSP) to
	 *         present to client
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//取得线程安全容器session
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo"); 

		//封装公共方法
		TranUtil tu = new TranUtil();

		//用于查询用户条件的VO
		UserInfoVO userInfoVO = new UserInfoVO();

		//向VO中设置查询条件
		String userName = request.getParameter("userName");
		// Text filters turn only a missing parameter into ""; an empty parameter is already "" and
		// passes through unchanged.
		if (userName == null) {
			userName = "";
		}
		userInfoVO.setUserName(userName);
		
		String loginName = request.getParameter("loginName");
		if (loginName == null) {
			loginName = "";
		}
		userInfoVO.setLoginName(loginName);
		
		String employeeCode  = request.getParameter("employeeCode");
		if (employeeCode == null) {
			employeeCode = "";
		}
		userInfoVO.setEmployeeCode(employeeCode);
		
		String attachDepartment  = request.getParameter("attachDepartment");
		if (attachDepartment == null) {
			attachDepartment = "";
		}
		userInfoVO.setDepartmentName(attachDepartment);
		
		String userRank  = request.getParameter("userRank");
		// Numeric filters treat both missing and empty as "0", so userRank="" becomes rank 0. A
		// non-numeric value such as "a1" makes Integer.parseInt throw NumberFormatException, which
		// the catch below, being for CommandException only, does not handle.
		if (userRank == null || userRank.length() == 0) {
			userRank = "0";
		}
		userInfoVO.setUserRankID(Integer.parseInt(userRank));
		
		String resourceType  = request.getParameter("resourceTypeID");
		if (resourceType == null || resourceType.length() == 0) {
			resourceType = "0";
		}
		userInfoVO.setResourceTypeID(Integer.parseInt(resourceType));
		// 是否离线，未指定时为-1
		userInfoVO.setOfflineusr(RequestUtils.getIntParameter(request, "offlineusr", -1));

		
		
		// Same defaulting as userRank: a missing or empty resourceTeamID becomes 0 before parsing.
		String resourceTeamID  = request.getParameter("resourceTeamID");
		if (resourceTeamID == null || resourceTeamID.length() == 0) {
			resourceTeamID = "0";
		}
		userInfoVO.setResourceTeamID(Integer.parseInt(resourceTeamID));
		
		String roleID  = request.getParameter("roleID");
		if (roleID == null || roleID.length() == 0) {
			roleID = "0";
		}
		userInfoVO.setUserRoleID(Integer.parseInt(roleID));
		
		String description  = request.getParameter("description");
		if (description == null) {
			description = "";
		}
		userInfoVO.setDescription(description);
		
		//删除的用户一览
		String delflag = request.getParameter("delflag");
		// delflag follows the numeric default, so without it the VO carries 0 in its delete flag.
		if(delflag ==  null || delflag.length() == 0){
			delflag = "0";
		}
		userInfoVO.setDelFlag(Integer.parseInt(delflag));
		
		//就职来源
		String userFrom  = request.getParameter("userFrom");
		if (userFrom == null || userFrom.length() == 0) {
			userFrom = "0";
		}
		userInfoVO.setUserFrom(Integer.parseInt(userFrom));
		
		// 获取页数信息
		String pageNo = request.getParameter("pageNo");
		// pageNo and pageSize go into the parameter map as raw strings, null when absent; no
		// default or parsing is applied here.
		String pageSize = request.getParameter("pageSize");

		// userInfo is the session attribute read at the top of the method; its ID travels to the
		// service beside the filter VO under the key "userID".
		String userID= userInfo.getUserID();
		HashMap para = new HashMap();
		para.put("userInfo", userInfoVO);
		para.put("userID", userID);
		para.put("pageNo", pageNo);
		para.put("pageSize", pageSize);
		
        // 返回通用服务调用返回的VO
        CommandResponse cr = null;
		
		try {	
			
			//调用通用服务，取得用户一览以及处理消息
			cr = tu.doProcess(para, "getUserList", "userManageService", userInfo);
			
			//取得返回值			
            if (cr == null) {
                    request.setAttribute(
                    		"errorMessage", 
                    		"没有完成调用");
                    return mapping.findForward("error");
            }
            // The checks run in the order null, fail flag, exception flag, and the first match
            // decides the error message and the forward.
            if (cr.getFailFlag()) {
                    request.setAttribute(
                    		"errorMessage", 
                    		("调用错误信息!" + cr.getRetMsg()));
                    return mapping.findForward("error");

            }
            if (cr.getIsException()) {
                    request.setAttribute(
                    		"errorMessage", 
                    		("调用异常信息!" + cr.getRetMsg()));
                    return mapping.findForward("error");
            }
  	    	// A successMessage already set on this request is kept; the service's return message
  	    	// fills the attribute only when none is present.
  	    	if (request.getAttribute("successMessage") == null) {
	    		request.setAttribute("successMessage", cr.getRetMsg());
	    	}            	    	
  	    	// displayFlag is stored as a String here, converted with String.valueOf from whatever
  	    	// getDisplayFlag returns.
  	    	request.setAttribute("displayFlag", String.valueOf(cr.getDisplayFlag()));
	    	// userList and pageTotal are read from the response data by key and cast to List and
	    	// Integer for the "success" view.
	    	request.setAttribute("userList", ((List)cr.getData().get("userList")));	        
	    	request.setAttribute("pageTotal", (Integer)cr.getData().get("pageTotal"));
	    		    	
        	return (mapping.findForward("success"));
                
		}
	    catch (CommandException ce) {
			request.setAttribute(
					"errorMessage", 
					("未知的错误信息!" + ce.getMessage()));
			return mapping.findForward("error");
	    }
	    
	}
}
