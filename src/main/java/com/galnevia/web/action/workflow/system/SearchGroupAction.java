/*
 * Runs a paged group search. It fills in defaults for missing paging and filter parameters and
 * sends username, usercode, page size and page number to the searchGroupService component through
 * TranUtil.doProcess. It then puts the returned group list and page total on the request, together
 * with the search fields, for the view. Errors forward to error with a message attribute only;
 * nothing is written to the response here.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class SearchGroupAction extends Action{
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionform,
		HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		HashMap reqMap = new HashMap();
		String username = request.getParameter("username");
		String usercode = request.getParameter("usercode");
		String frompage = request.getParameter("frompage");
		String pageSize = request.getParameter("pageSize");
		String pageNo = request.getParameter("pageNo");
		String susername = request.getParameter("susername");
		String suserid = request.getParameter("suserid");;
		// Only missing parameters get defaults (page 1, 10 rows, empty filters); empty strings
		// pass through unchanged.
		if(pageNo == null){
			pageNo = "1";
		}
		if(pageSize == null){
			pageSize = "10";
		}
		if(username == null){
			username = "";
		}
		if(frompage == null){
			frompage = "";
		}
		if(usercode == null){
			usercode = "";
		}
		if(susername == null){
			susername = "";
		}
		if(suserid == null){
			suserid = "";
		}
		// The page size goes under the lower-case key pagesize. frompage, susername and suserid
		// are not sent to the service; they are only echoed back to the view.
		reqMap.put("username", username);
		reqMap.put("usercode", usercode);
		reqMap.put("pagesize",pageSize);
		reqMap.put("pageNo",pageNo);
		
		CommandResponse cmdRes = null;
		try {
			cmdRes = tranUtil.doProcess(reqMap, "searchGroup",
	                                    "searchGroupService", userInfo); 
			// 组织返回数据
		    if (cmdRes == null) {
		    	request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
		    }
		    if (cmdRes.getFailFlag()) {
		    	request.setAttribute("errorMessage", "调用错误信息!" + cmdRes.getRetMsg());			
				return mapping.findForward("error");
		    }
		    if (cmdRes.getIsException()) {
		    	request.setAttribute("errorMessage", "调用异常信息!" + cmdRes.getRetMsg());
		    	return mapping.findForward("error");
		    }
		    // Only CommandException is caught, so a ClassCastException from these casts, or a
		    // NullPointerException when the data map is null, leaves execute instead of reaching
		    // the error forward.
		    HashMap retMap = cmdRes.getData();
		    List groupList=(List)retMap.get("groupList");
		    Integer pageTotal =(Integer)retMap.get("pageTotal");
		    
		    request.setAttribute("groupList",groupList);
		    request.setAttribute("pageTotal",pageTotal);
		    request.setAttribute("username",username);
		    request.setAttribute("usercode",usercode);
		    request.setAttribute("frompage",frompage);
		    request.setAttribute("susername",susername);
		    request.setAttribute("suserid",suserid);
		    return mapping.findForward("success");
		}catch (CommandException e){
	        request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
		    return mapping.findForward("error");
		}	
	}
}
