/*
 * Loads a project list for the main page according to a view selection. The type parameter chooses
 * how selectvalue is translated: type "1" maps it to named views, and any other type maps it to
 * numeric codes. The mapped view, the session user id and the type are sent as getProjectList on
 * mainPageService. The list and all three request parameters are placed back on the request for
 * the "success" view.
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

public class GetProjectListAction extends Action 
{		
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{		
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");		
	    TranUtil lTU = new TranUtil();		
					
	    String selectValue = request.getParameter("selectvalue");
		String type = request.getParameter("type");
		String mainPageID = request.getParameter("mainPageID");
		String viewType = "";
		// type and selectvalue are compared before the try, so either one missing throws
		// NullPointerException out of execute.
		if (type.equals("1"))
		{
			// Under type 1, values 1 to 4 map to named views; e.g. selectvalue=3 gives
			// mydptproject.
			if (selectValue.equals("1"))
			{
				viewType = "allproject"; 
			}
			else if (selectValue.equals("2"))
			{
				viewType = "myproject"; 
			}
			else if (selectValue.equals("3"))
			{
				viewType = "mydptproject"; 
			}
			else if (selectValue.equals("4"))
			{
				viewType = "problemproject"; 
			}
		}
		else
		{
			// Other types accept only 1 to 3 and pass the digit through unchanged; e.g. type=2
			// with selectvalue=4 leaves viewType empty.
			if (selectValue.equals("1"))
			{
				viewType = "1"; 
			}
			else if (selectValue.equals("2"))
			{
				viewType = "2"; 
			}
			else if (selectValue.equals("3"))
			{
				viewType = "3"; 
			}
		}
		// mainPageID is not sent to the service; it is only echoed to the view.
		HashMap params = new HashMap();	
		params.put("viewType",viewType);
		params.put("userID",userInfo.getUserID());	
		params.put("type",type);			
		String serviceID = "getProjectList";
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
			List list = (List)lResponse.getData().get("list");	
			// The list goes under the same attribute name the monitor scope action uses.
			request.setAttribute("monitorscopeList",list);
			request.setAttribute("selectvalue",selectValue);
			request.setAttribute("type",type);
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
