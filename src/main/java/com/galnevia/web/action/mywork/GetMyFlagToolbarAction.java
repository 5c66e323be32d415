/*
 * Chooses the page for a workflow toolbar from objectType and the workflow engine in use. When
 * WFUtils.isUseOldWF() is false, it forwards at once to "newWorkFlowStartedByMe" for objectType
 * "416" and to "newWorkFlowMyTurnSteps" for anything else, with no service call. With the old
 * engine, only "416" runs "getWorkFlowListToolbar" on "mainPageService" and puts tstypelist and
 * newDisplayFlag on the request. Other types go to "success" with nothing added.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.bpm.process.beans.WFUtils;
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

public class GetMyFlagToolbarAction extends Action 
{
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{		
		String objectType = request.getParameter("objectType");	
		if (!WFUtils.isUseOldWF()) {
			// Writing "416".equals means a missing objectType is treated as "not 416" in this
			// branch.
			if ("416".equals(objectType)) {
				return mapping.findForward("newWorkFlowStartedByMe"); 
			} else {
				return mapping.findForward("newWorkFlowMyTurnSteps");
			}
		}

		
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil lTU = new TranUtil();		
		String serviceID = "getWorkFlowListToolbar";		
	    HashMap params = new HashMap();							
	    // In the old-engine path, objectType must be present because equals is called on it. The
	    // service call sends an empty params map.
	    if (!objectType.equals("416"))
	    {    	
	    	return mapping.findForward("success"); 
	    }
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
			// The casts require tstypelist to be an ArrayList and newDisplayFlag to be a String.
			// Any other type throws a ClassCastException, which the generic catch turns into the
			// error forward.
			HashMap dataMap = lResponse.getData();				
			request.setAttribute("tstypelist", (ArrayList)dataMap.get("tstypelist")); 
			request.setAttribute("newDisplayFlag",(String)dataMap.get("newDisplayFlag"));	    
			return mapping.findForward("success");
		}
		catch(CommandException ce)
		{
			// Both catches set the same errorMessage text and forward to "error".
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
