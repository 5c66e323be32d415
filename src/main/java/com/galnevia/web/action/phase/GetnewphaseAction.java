/*
 * Loads the data for creating a new phase. It copies projectID and type from the request into a
 * parameter map and runs the getnewphase command of phaseManageService through a fresh TranUtil,
 * passing the session's UserInfo. On success it forwards to "success" with the returned lists and
 * values as request attributes; otherwise it forwards to "error" with a message. Three outcomes
 * lead to "error": a null response, a set fail flag or exception flag, and a thrown
 * CommandException. In each case the message is a fixed prefix followed by the response or
 * exception text.
 */
package com.galnevia.web.action.phase;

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

public class GetnewphaseAction extends  Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session=request.getSession();
		TranUtil myUtil=new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		
		String projectID=request.getParameter("projectID");
		String type=request.getParameter("type");
		
		HashMap map=new HashMap();
		map.put("projectID",projectID);
		map.put("type",type);
		
		// The project id must be set on the helper before doProcess. A missing or non-numeric
		// projectID throws NumberFormatException here, outside the try, so it never reaches the
		// error forward.
		myUtil.setProjectId(Integer.parseInt(projectID));
		try{
			
			CommandResponse result=myUtil.doProcess(map,"getnewphase","phaseManageService",userInfo);
			if (result==null)
			{
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
			}
			else 
			{
				if(result.getFailFlag()==true)
				{
					request.setAttribute("errorMessage","调用错误信息!"+result.getRetMsg());	
					return mapping.findForward("error");
				}
				else if (result.getIsException())
				{
					request.setAttribute("errorMessage","调用异常信息!"+result.getRetMsg());
					return mapping.findForward("error");
				}
				else
				{
					
					HashMap resultMap=result.getData();		
					
					request.setAttribute("projectID",projectID);
					request.setAttribute("type",type);
					request.setAttribute("grouplist",(ArrayList)resultMap.get("grouplist"));	
						request.setAttribute("methodlist",(ArrayList)resultMap.get("methodlist"));
							request.setAttribute("methodid",(String)resultMap.get("methodid"));
							request.setAttribute("projectworkload",(String)resultMap.get("projectworkload"));
					request.setAttribute("displayFlag",new Integer(result.getDisplayFlag()));
					return mapping.findForward("success");
				}
			}
		}
		catch(CommandException e)
		{
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}

}
