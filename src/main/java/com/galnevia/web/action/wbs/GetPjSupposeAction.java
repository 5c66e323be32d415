/*
 * Fetches one page of the getPjSuppose list for a project and puts it on the request with its
 * paging data for the success view. Request parameters are defaulted and packed into a map, and
 * the project id is also set on TranUtil before doProcess runs getPjSuppose on
 * projectSupposeService. The response is checked for null, fail flag and exception flag in that
 * order, and only then are the list and page total read from its data map.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPjSupposeAction extends Action {
	/**
	 * 生存期方法
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
   {
	HttpSession session = request.getSession();
	UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
	TranUtil transtil = new TranUtil();
	String sCurrentPage = request.getParameter("currentPage");	
	String projectID = request.getParameter("projectID");
	// Paging starts at page 1 when no currentPage is sent, and the page size is fixed at 10, so
	// the command always gets both values as strings.
	if ((sCurrentPage == null))
		sCurrentPage = "1";
	String sPageSize="10";

	String sType = request.getParameter("type");
	// A missing type parameter is replaced by 4 before it goes into the map.
	if ((sType == null))
			sType = "4";
	
	//分页信息
	HashMap varMap = new HashMap();
	varMap.put("currentPage",sCurrentPage);
	varMap.put("pageSize",sPageSize);
	varMap.put("projectID",projectID);
	varMap.put("type",sType);

	//设置projectID
	transtil.setProjectId(Integer.parseInt(projectID));   		
		// Integer.parseInt on projectID runs before this try block, so a missing or non-numeric
		// projectID throws NumberFormatException out of execute instead of reaching the error
		// forward.
		try{
			CommandResponse cmdResponse = transtil.doProcess(varMap,"getPjSuppose","projectSupposeService",userInfo);
			 if(cmdResponse==null){
			 	request.setAttribute("errorMessage","没有完成调用");
			 	return (mapping.findForward("error"));
			 }
			 else if(cmdResponse.getFailFlag()){
			 	request.setAttribute("errorMessage","调用错误信息!"+cmdResponse.getRetMsg());
			 	return (mapping.findForward("error"));
			 }
			 else if(cmdResponse.getIsException()){
				 request.setAttribute("errorMessage","调用异常信息!"+cmdResponse.getRetMsg());
				 return (mapping.findForward("error"));
			 }else{
			 	HashMap resultMap = cmdResponse.getData();
		    	
			 	// A successMessage already on the request, or a message parameter, takes
			 	// precedence, and the command's return message is written only when neither is
			 	// present.
			 	if ((request.getAttribute("successMessage")==null)&&(request.getParameter("message")==null))
			 		 request.setAttribute("successMessage",cmdResponse.getRetMsg());
			 	request.setAttribute("list",(ArrayList)resultMap.get("list"));
                // pageTotal is cast to String, so any other type throws ClassCastException, which
                // the CommandException catch does not handle.
                request.setAttribute("pageTotal", (String) resultMap.get("pageTotal"));
                request.setAttribute("currentPage", sCurrentPage);
                request.setAttribute("displayFlag",new Integer(cmdResponse
						.getDisplayFlag()));
                request.setAttribute("pageSize", sPageSize);
                
			 	return mapping.findForward("success");
			 }
		       }catch(CommandException e)
		{
                                request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			   	                return (mapping.findForward("error"));
						   

		
		}
	
	}
}
