/*
 * Deletes change records through the "delChange" operation of "changeTsService", sending the
 * selected IDs joined with commas and the current user's ID. After a successful call it always
 * forwards the request to requestViewChangeAction.do, rebuilt from the caller's saved query
 * string. budgetType, currentPage and projectID are carried along as request attributes. A null or
 * failed response, a CommandException, or an exception from the forward each lead to "error".
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.change.vo.ChangeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelChangeTsAction extends Action{
	@Override
	public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		DateUtil dateUtil = new DateUtil();
		String current = DateUtil.getTimeNow(new Date());
		int userID=Integer.parseInt(userinfo.getUserID());
		TranUtil t=new TranUtil();
		HashMap container=new HashMap();
		String[] changeID=request.getParameterValues("changeID");
		String projectID = request.getParameter("projectID");
		String fromType = request.getParameter("fromType");
		String currentPage=request.getParameter("currentPage");
		String pageUrl=request.getParameter("pageUrl");
		if(pageUrl == null){pageUrl="";}
		
		String budgetType=request.getParameter("budgetType");
		// budgetType falls back from the parameter to a request attribute and then to "0", so the
		// next page always gets one.
		if(budgetType==null){budgetType = (String)request.getAttribute("budgetType");}				
		if(budgetType==null){budgetType = "0";}		
		
		CommandResponse commandResponse=null;
		ChangeVO changeVO=new ChangeVO();
		String changeIDs="";
		// IDs are comma-joined, e.g. "4", "8", "9" give "4,8,9"; no changeID parameter sends an
		// empty string.
		if(changeID != null){
			for(int i=0;i<changeID.length;i++){			
				if(i==0){
					changeIDs=changeIDs+changeID[i];	
				}else{
					changeIDs=changeIDs+","+changeID[i];
				}
			}
		}
		container.put("changeID", changeIDs);
		container.put("userID", userinfo.getUserID());		
			try {
				//删除变更
				commandResponse = t.doProcess(container, "delChange", "changeTsService", userinfo);	
				// Checked in order: null response, fail flag, exception flag.
				if (commandResponse == null) {
					request.setAttribute("errorMessage","没有完成调用");
					return mapping.findForward("error");
				} else if (commandResponse.getFailFlag()) {
					request.setAttribute("errorMessage","调用错误信息!" + commandResponse.getRetMsg());
					return mapping.findForward("error");
				}else if (commandResponse.getIsException()) {
					request.setAttribute("errorMessage","调用异常信息!" + commandResponse.getRetMsg());
					return mapping.findForward("error");
				}	 	
				commandResponse.getData();
				request.setAttribute("budgetType",budgetType);			
				request.setAttribute("currentPage",currentPage);
				request.setAttribute("projectID",projectID);
				RequestDispatcher dispatcher;		
				// The full-width "＆" characters in pageUrl are turned back into "&" to restore the
				// saved query, e.g. "p=2＆q=x" becomes "p=2&q=x". "viewType=searchChange" is added
				// only when a query exists.
				String url = "requestViewChangeAction.do?"+pageUrl.replaceAll("＆", "&");
				if(!pageUrl.equals("")){
					url = url +"&viewType=searchChange";
					}
				dispatcher = request.getRequestDispatcher(url);
				dispatcher.forward(request, response);					
				request.setAttribute("viewType", "searchChange");
				// Null means the forward above already wrote the response, so Struts does nothing
				// more.
				return null;					
			}catch (CommandException e) {
				request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
			}catch(IOException e){
				request.setAttribute("errorMessage","调用异常信息!" + e);
				return mapping.findForward("error");
			}catch(ServletException e){
				request.setAttribute("errorMessage","调用异常信息!" + e);
				return mapping.findForward("error");
			}
	}
}
