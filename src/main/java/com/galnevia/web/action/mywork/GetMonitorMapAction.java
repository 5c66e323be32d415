/*
 * Fetches data for one monitor item of a main page and turns it into chart XML for the "success"
 * view. monitorItemID chooses both the service ID sent to "wkMainPageService" and the graph type
 * number passed to XMLData.getMonitorGraph, so the two if-chains must be kept in step when an item
 * is added. The title parameter is passed through as the chart title. A null, failed or
 * exception-flagged response, and any thrown exception, lead to the "error" forward with
 * errorMessage set.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.utils.XMLData;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetMonitorMapAction extends Action 
{		
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{		
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil lTU = new TranUtil();			
		String monitorItemID = request.getParameter("monitorItemID");	
		String mainPageID = request.getParameter("mainPageID");
		String titlestr = request.getParameter("title");			
		
		String serviceID = "";		
	    HashMap params = new HashMap();							
	    // monitorItemID must be present. Items 9 and 10 have their own services. Items 11 and 12
	    // share "getmonitorcontract" and differ only by flag 0 or 1. Any other ID goes to
	    // "getmonitorproject" and carries the ID itself in params.
	    if (monitorItemID.equals("9"))
	    {    	
	    	serviceID = "getmonitorpjcost";
	    }
	    else if (monitorItemID.equals("10"))
	    {
	    	serviceID = "getmonitorpjsche";
	    }
	    else if (monitorItemID.equals("11"))
	    {
	    	serviceID = "getmonitorcontract";
	    	params.put("flag",new Integer(0));
	    }
	    else if (monitorItemID.equals("12"))
	    {
	    	serviceID = "getmonitorcontract";
	    	params.put("flag",new Integer(1));
	    }    
		else 
		{
			serviceID = "getmonitorproject";
			params.put("monitorItemID",monitorItemID);
		}					
		// mainPageID is sent to every service as the raw string, and it is null if the parameter
		// is absent.
		params.put("mainPageID",mainPageID);					
        try	
		{
			CommandResponse lResponse = lTU.doProcess(params,serviceID,"wkMainPageService",userInfo);	        
			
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
			List list = (List)lResponse.getData().get("monitor");	
			
			String xmlStr = "";
			XMLData data = new XMLData();	
						
			// Graph types per item are: 9 and 10 use 4, 11 and any unlisted item use 3, and 12
			// uses 0.
			if (monitorItemID.equals("9"))
			{    			
				xmlStr = data.getMonitorGraph(4,list,titlestr);  			
			}
			else if (monitorItemID.equals("10"))
			{    			
				xmlStr = data.getMonitorGraph(4,list,titlestr);
			}
			else if (monitorItemID.equals("11"))
			{
		    	xmlStr = data.getMonitorGraph(3,list,titlestr);
			}
			else if (monitorItemID.equals("12"))
			{
		    	xmlStr = data.getMonitorGraph(0,list,titlestr);
			}    
			else 
			{	
				xmlStr = data.getMonitorGraph(3,list,titlestr);
			}		
			// Every "Infinity" substring in the XML becomes "1", which is the text Java prints for
			// an infinite double. For example, "Infinity" becomes "1" and "-Infinity" becomes
			// "-1".
			xmlStr = xmlStr.replaceAll("Infinity", "1");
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
