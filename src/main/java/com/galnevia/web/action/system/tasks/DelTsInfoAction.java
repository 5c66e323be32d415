/*
 * Deletes the task records whose IDs arrive as repeated tsID request parameters, then shows the
 * task list again. The IDs are normalised and joined into one comma-separated string, and that
 * string goes with the session user's ID to the delTasks operation of tasksService through
 * TranUtil. The response is checked for null, a fail flag and an exception flag in turn. On
 * success the request is forwarded straight to requestTsViewAction.do with the paging and budget
 * values, so the method returns null; each failure sets errorMessage and takes the error forward.
 */
package com.galnevia.web.action.system.tasks;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelTsInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		new DateUtil();
		DateUtil.getTimeNow(new Date());
		Integer.parseInt(userInfo.getUserID());

		TranUtil tUtil = new TranUtil();
		HashMap hmIn = new HashMap();

		String tsID[] = request.getParameterValues("tsID");
		String currentPage = request.getParameter("currentPage");
		String pageUrl = request.getParameter("pageUrl");
		// pageUrl defaults to empty so the later replaceAll and equals calls never see null.
		if(pageUrl == null) pageUrl = "";
		String budgetType = request.getParameter("budgetType");
		// budgetType is taken from the parameter first, then from a request attribute, and finally
		// defaults to "0".
		if(budgetType == null){
			budgetType = (String)request.getAttribute("budgetType");
		}
		if(budgetType == null){
			budgetType = "0";
		}
		String tsID_ret = "";

		// join the selected IDs with commas
		if(tsID != null) {
			try {
				for(int i=0; i < tsID.length; i++){
					// Parsing as a long and printing it back normalises each ID, so " 007" becomes
					// "7"; for {"12", " 007"} the loop builds "12,7". Any entry that is not a
					// number within long range jumps to the catch below.
					String id = String.valueOf(Long.parseLong(tsID[i].trim()));
					if(i == 0){
						tsID_ret = tsID_ret + id;
					}else{
						tsID_ret = tsID_ret+","+id;
					}
				}
			} catch (NumberFormatException ne) {
				request.setAttribute("errorMessage", "未知的错误信息!"+ne.getMessage());
				return mapping.findForward("error");
			}
		}
		
		// When no IDs were selected, an empty string is sent as tsID.
		hmIn.put("tsID",tsID_ret);
		hmIn.put("userID",userInfo.getUserID());

		try {
			CommandResponse cmdResp = tUtil.doProcess(hmIn, "delTasks", "tasksService",userInfo);
			if(cmdResp==null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cmdResp.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			if(cmdResp.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cmdResp.getRetMsg());
				return mapping.findForward("error");
			}
			cmdResp.getData();

			// budgetType and currentPage are placed on the request so the list action reached by
			// the forward below can read them.
			request.setAttribute("budgetType", budgetType);
			request.setAttribute("currentPage",currentPage);


			// Full-width ampersands in pageUrl become real ones, so "a=1＆b=2" yields
			// "requestTsViewAction.do?a=1&b=2".
			String pageFrom  = "requestTsViewAction.do?"+pageUrl.replaceAll("＆", "&");
			
			// viewType=searchTs is appended only when a page query was passed in.
			if(!pageUrl.equals("")){
				pageFrom = pageFrom+"&viewType=searchTs";
			}
			
 	        request.getRequestDispatcher(pageFrom).forward(request, response);
			request.setAttribute("viewType","searchTs");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}catch (IOException ie) {
			request.setAttribute("errorMessage", "调用异常信息!"+ie);
			return mapping.findForward("error");
		}catch (ServletException se) {
			request.setAttribute("errorMessage", "调用异常信息!"+se);
			return mapping.findForward("error");
		}
	    
		// A null forward tells Struts the response was already handled by the dispatcher forward
		// above.
		return null;
	}
}
