/*
 * Asks the command layer for a tree and hands its XML string to the view. The action sends an
 * empty parameter map, with the session's userInfo, to the getVPObjectTree command of ucmService.
 * It then turns the response into a forward. A null response, a set fail flag, a set exception
 * flag or a thrown CommandException each store an errorMessage and choose "error". Success stores
 * displayFlag, xmlStr and successMessage and chooses "success".
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetVPObjectTreeAction extends Action
{

	public GetVPObjectTreeAction()
	{
	}

    public ActionForward execute( ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response )
    {
        ActionForward forward = null;
        UserInfo           userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();
        int    displayFlag=0;
        // No request parameters are read, so the command always receives this map empty.
        HashMap paraMap = new HashMap();
        
		try 
		{
			//4.调用命令
			CommandResponse comResp = util.doProcess(paraMap, "getVPObjectTree", "ucmService", userInfo);
			
			// The checks run in a fixed order: null, then fail flag, then exception flag. getData
			// is reached only when all three pass.
			if(comResp == null)
			{
	        	request.setAttribute("errorMessage", "没有完成调用");
	        	forward = mapping.findForward("error");
			}
			else
			{
		        if(comResp.getFailFlag())
		        {	        	
		        	request.setAttribute("errorMessage", "调用错误信息!" + comResp.getRetMsg());
		        	forward = mapping.findForward("error");		        	
		        }
		        else
		        {
		        	if(comResp.getIsException())
		        	{
			        	request.setAttribute("errorMessage", "调用异常信息!" + comResp.getRetMsg());
			        	forward = mapping.findForward("error");		        		
		        	}
		        	else
		        	{
		        		HashMap hm = comResp.getData();
		        		displayFlag = comResp.getDisplayFlag();
		        		request.setAttribute("displayFlag", new Integer(displayFlag));
		        		// xmlStr is taken from the response's data map. If the key is absent the
		        		// value is null, and setAttribute with null acts like removeAttribute.
		        		request.setAttribute("xmlStr", (String)hm.get("xmlStr"));
			            request.setAttribute("successMessage", comResp.getRetMsg());
			            forward = mapping.findForward("success");		        		
		        	}
		        }
			} 
		}
		catch (CommandException e) 
		{
        	request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        	forward = mapping.findForward("error");	
		}        
     	return forward;
    }	
	
	
	
	
}
