/*
 * Loads a phase's basic information and workload totals for its info page. Which service handles
 * the initPhaseInfo command depends on fromType: "mywork" selects initMainPagePhaseInfo, and
 * anything else, including a missing value, selects phaseManageService. On success, the plan and
 * actual workload totals, workflow message and phase info go into the request and the
 * "initPhaseInfo" forward is used. A null response, either failure flag, or a CommandException
 * leads to "error".
 */
package com.galnevia.web.action.phase;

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

public class InitPhaseInfoAction extends  Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session=request.getSession();
		TranUtil myUtil=new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		
		String projectID=request.getParameter("projectID");
		String phaseID=request.getParameter("phaseID");
		String templateID=request.getParameter("templateID");
		String fromType=request.getParameter("fromType");
                        if (fromType == null)
                        {
                            // Defaulting to an empty string lets the later equals checks and the
                            // fromType attribute work without a null value reaching the view.
                            fromType = "";
                        }
		
		HashMap map=new HashMap();
		map.put("projectID",projectID);
		map.put("phaseID",phaseID);
		// phaseOrStep is read straight from the request into the map and is not kept as a request
		// attribute.
		map.put("phaseOrStep",request.getParameter("phaseOrStep"));
		map.put("templateID",templateID);
		
		myUtil.setProjectId(Integer.parseInt(projectID));
		try{
			CommandResponse result=null;
			if(fromType!=null&&fromType.equals("mywork"))
			{
				result=myUtil.doProcess(map,"initPhaseInfo","initMainPagePhaseInfo",userInfo);
			}else{
				
				result=myUtil.doProcess(map,"initPhaseInfo","phaseManageService",userInfo);
			}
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
					request.setAttribute("phaseID",phaseID);
					request.setAttribute("fromType", fromType);
					request.setAttribute("allplanworkload",resultMap.get("allplanworkload"));
					request.setAttribute("allactualworkload",resultMap.get("allactualworkload"));
					request.setAttribute("workflowMsg",resultMap.get("workflowMsg"));
					request.setAttribute("phaseInfo",resultMap.get("phaseInfo"));
					if(fromType!=null&&fromType.equals("mywork"))
					{
						// Requests from the "mywork" page always get displayFlag 1, whatever the
						// response's flag. Other requests use the response's flag, as an Integer.
						request.setAttribute("displayFlag",new Integer(1));
					}else{
						request.setAttribute("displayFlag",new Integer(result.getDisplayFlag()));	
					}
					return mapping.findForward("initPhaseInfo");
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
