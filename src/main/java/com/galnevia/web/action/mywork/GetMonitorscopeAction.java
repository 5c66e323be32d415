/*
 * Loads the monitor scope list for the logged-in user and one main page, for the "success" view.
 * The session user's ID and the mainPageID parameter go to "mainPageService" as the
 * "getMonitorscope" command. A null, failed or exception-flagged response, or any thrown
 * exception, leads to "error" with a message in errorMessage.
 */
package com.galnevia.web.action.mywork;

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

public class GetMonitorscopeAction extends Action 
{		
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{		
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");		
		
	    TranUtil lTU = new TranUtil();		

		String mainPageID = request.getParameter("mainPageID");
		HashMap params = new HashMap();							
		// userInfo must be in the session, because getUserID is called before the try and its
		// failure is not handled by the catches below.
		params.put("userID",userInfo.getUserID());				
		params.put("mainPageID",mainPageID);			
		String serviceID = "getMonitorscope";
        try	
		{
			CommandResponse lResponse = lTU.doProcess(params,serviceID,"mainPageService",userInfo);	        
			
			if(lResponse == null) 
			{
	        	    request.setAttribute("errorMessage",	"没有完成调用");
	        	    return mapping.findForward("error");
			}	        	    
	        else if(lResponse.getFailFlag() == true) 
			{
	        	    request.setAttribute("errorMessage",	"调用错误信息!"+lResponse.getRetMsg());
	        	    return mapping.findForward("error");
			}
			else if(lResponse.getIsException() == true) 
			{
				request.setAttribute("errorMessage",	"调用异常信息!"+lResponse.getRetMsg());
				return mapping.findForward("error");									 
			}
			// The service's "list" entry is exposed to the view as monitorscopeList.
			List list = (List)lResponse.getData().get("list");	
			request.setAttribute("monitorscopeList",list);
			// mainPageID is put back on the request unchanged, and it is null if it was absent.
			request.setAttribute("mainPageID",mainPageID);
				
			return mapping.findForward("success");
		}
		catch(CommandException ce)
		{
			request.setAttribute("errorMessage",	"未知的错误信息!"+ce.getMessage());
			return mapping.findForward("error");
		}	
		catch(Exception ce)
		{
			request.setAttribute("errorMessage",	"未知的错误信息!"+ce.getMessage());
			return mapping.findForward("error");
		}		
	}	
}
