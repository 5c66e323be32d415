/*
 * Builds the phase tree page for a project. Request parameters are normalised first: missing
 * flowid and stepid become "0", a fromType of "mywork" forces channel to "mainPage", and a missing
 * channel or the literal text "null" becomes empty. The initPhaseTree command of
 * phaseManageService then runs through TranUtil, and its pe, flag and type values go to the
 * "initPhaseTree" forward. Error messages come from SystemConfig.getMsg with fixed keys, unlike
 * the literal prefixes in the other phase actions.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class InitPhaseTreeAction extends  Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session=request.getSession();
		TranUtil myUtil=new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		
		String projectID=request.getParameter("projectID");
		String projectName=request.getParameter("projectName");
		String flowid=request.getParameter("flowid");
		String stepid=request.getParameter("stepid");
		String channel=request.getParameter("channel");
		String fromType=request.getParameter("fromType");
                        if (fromType == null)
                        {
                            fromType = "";
                        }
		if (flowid==null)
		{
			flowid="0";
		}
		if (stepid == null)
                {
                    stepid="0";
                }
		// This override runs before the null check below, so a "mywork" request always gets
		// "mainPage", even if a channel was sent.
		if(fromType!=null&&fromType.equals("mywork"))
		{
			channel="mainPage";
		}
                          // equalsIgnoreCase means "NULL" or "Null" are also turned into an empty
                          // channel.
                          if (channel==null || channel.equalsIgnoreCase("null"))
                          {
                              channel = "";
                          }
		
                	HashMap map=new HashMap();
		map.put("projectID",projectID);
		map.put("flowid",flowid);
		map.put("stepid",stepid);
		map.put("channel",channel);
		map.put("fromType",fromType);
		// This default applies only to the helper. The map was filled above, so it still holds the
		// raw projectID, which may be null, while setProjectId receives 0.
		if(projectID==null)
			projectID="0";
		myUtil.setProjectId(Integer.parseInt(projectID));
		try{
			
			CommandResponse result=myUtil.doProcess(map,"initPhaseTree","phaseManageService",userInfo);
			if (result==null)
			{
				request.setAttribute("errorMessage", SystemConfig.getMsg("meiyouwanchengdiaoyong"));
                                    return mapping.findForward("error");
			}
			else 
			{
				if(result.getFailFlag()==true)
				{
					request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongcuowuxinxi")+result.getRetMsg());
					return mapping.findForward("error");
				}
				else if (result.getIsException())
				{
					request.setAttribute("errorMessage", SystemConfig.getMsg("diaoyongyichangxinxi")+result.getRetMsg());
					return mapping.findForward("error");
				}
				else
				{
					HashMap resultMap=result.getData();		
					
					request.setAttribute("pe",resultMap.get("pe"));
					request.setAttribute("flag",resultMap.get("flag"));
					// type must be a String in the result map, or the cast throws a
					// ClassCastException that the CommandException handler does not catch.
					request.setAttribute("type",(String)resultMap.get("type"));
					request.setAttribute("displayFlag",new Integer(result.getDisplayFlag()));
					return mapping.findForward("initPhaseTree");
				}
			}
		}
		catch(CommandException e)
		{
			request.setAttribute("errorMessage",SystemConfig.getMsg("weizhidecuowuxinxi")+e.getMessage());
			return mapping.findForward("error");
		}
	}

}
