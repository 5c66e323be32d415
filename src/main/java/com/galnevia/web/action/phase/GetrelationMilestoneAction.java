/*
 * Looks up milestone relations for a phase. Request values and the current user's id go into a
 * parameter map, and the relationMilestone command of phaseManageService runs through TranUtil.
 * The returned "list" is exposed to the view as relationProject, together with the search object.
 * Error handling follows the same order as the other phase actions: null response, then fail flag,
 * then exception flag, then CommandException, each ending at the "error" forward.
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

public class GetrelationMilestoneAction extends  Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session=request.getSession();
		TranUtil myUtil=new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		
		String projectID=request.getParameter("projectID");
		String phaseID=request.getParameter("phaseID");
		String myproject=request.getParameter("myproject");
		// object is not sent to the service; it is only echoed back to the view as searchObject.
		String object=request.getParameter("object");
		String preProjectId = request.getParameter("preprojectid");
		
		HashMap paraMap=new HashMap();
		paraMap.put("projectID",projectID);
		paraMap.put("phaseID",phaseID);
		paraMap.put("myproject",myproject);
		paraMap.put("preprojectid",preProjectId);
		// userInfo comes from the session and is dereferenced here, so the request needs a session
		// that holds "userInfo".
		paraMap.put("userID",userInfo.getUserID());
		
		myUtil.setProjectId(Integer.parseInt(projectID));
		try{
			
			CommandResponse result=myUtil.doProcess(paraMap,"relationMilestone","phaseManageService",userInfo);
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
					request.setAttribute("relationProject",(ArrayList)resultMap.get("list"));
					request.setAttribute("searchObject",object);
                                        // displayFlag is stored as a String here, whereas
                                        // GetnewphaseAction stores it as an Integer, so the view
                                        // that reads it must expect a String.
                                        request.setAttribute("displayFlag",String.valueOf(result.getDisplayFlag()));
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
