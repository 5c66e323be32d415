/*
 * Loads a main-page configuration for the logged-in user and forwards to a view chosen from the
 * request. The mainPageID parameter selects the service ID for a "wkMainPageService" call made
 * through TranUtil with the session's userInfo. A null response, a set fail flag or a set
 * exception flag each lead to the "error" forward with a message in errorMessage. Otherwise the
 * page object and display flag become request attributes. A layout parameter other than "0" or "1"
 * is used directly as the forward name; without one, an XML string is built from the page object
 * for the "success" view.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.WKMainPageVO;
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

public class GetMainPageInfoAction extends Action 
{		
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{		
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil lTU = new TranUtil();		
		String mainPageID = request.getParameter("mainPageID");
		
		HashMap params = new HashMap();							
		String serviceID = "";		
		// mainPageID must be present because equals is called on it. Only "0" sends no mainpageid;
		// every other value is parsed with new Integer outside the try, so it must be a decimal
		// integer.
		if (mainPageID.equals("0"))
		{
			serviceID="addmainpage";
		}
		else if (mainPageID.equals("1"))
		{		
			// For "1", a layout other than "0" or "1" selects "cfgmainpage", the same service used
			// for other IDs, while an absent layout, "0" or "1" selects "cfgmainpage1". For
			// example, mainPageID=1 with layout=2 gives "cfgmainpage".
			if (request.getParameter("layout")!=null && 
				                    !request.getParameter("layout").equals("0") && 
				                    !request.getParameter("layout").equals("1"))
				serviceID="cfgmainpage";
			else
				serviceID="cfgmainpage1";
			
			params.put("mainpageid",new Integer(mainPageID));			 		
		}
		else 
		{
			serviceID="cfgmainpage";	
			params.put("mainpageid",new Integer(mainPageID));		
		}
        try	
		{
			CommandResponse lResponse = lTU.doProcess(params,serviceID,"wkMainPageService",userInfo);	        
			
			// The checks run in this order and the first match returns, so a response that is both
			// failed and exception-flagged reports the fail message.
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
			WKMainPageVO mainPageVO = (WKMainPageVO)lResponse.getData().get("mainpage");	
			request.setAttribute("mainPage",mainPageVO);				
			request.setAttribute("displayFlag",new Integer(lResponse.getDisplayFlag()));
			
			// This is the same layout test as above, and it returns before the XML is built. For
			// example, layout=3 forwards to "3", which must exist in the mapping.
			if (request.getParameter("layout")!=null && 
		                    !request.getParameter("layout").equals("0") && 
		                    !request.getParameter("layout").equals("1"))
			{
				return mapping.findForward(request.getParameter("layout"));	 
			}
			
			// The XML string is produced only for the default layouts, meaning an absent layout,
			// "0" or "1".
			ConfigMonitorItemXML tmpXMLData = new ConfigMonitorItemXML();
			String xmlStr = tmpXMLData.getData(mainPageVO);
			request.setAttribute("xmlStr",xmlStr);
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
