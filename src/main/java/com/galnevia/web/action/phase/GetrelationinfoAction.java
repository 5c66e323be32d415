/*
 * Loads one phase relation for display. The relation id, project and phase from the request go to
 * the relationinfo command of phaseManageService through TranUtil. On success, the returned type
 * id, project name and PhaseRelationVO are set as request attributes for the "success" view. A
 * null response, either failure flag, or a CommandException sends the request to "error" with a
 * prefixed message.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseRelationVO;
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

public class GetrelationinfoAction extends  Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session=request.getSession();
		TranUtil myUtil=new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		String taskrelationid=request.getParameter("taskrelationid");
                String projectID=request.getParameter("projectID");
               			String phaseID=request.getParameter("phaseID");
               			// phasetype is not passed to the service; it is only handed back to the
               			// view unchanged.
               			String phasetype=request.getParameter("phasetype");
		
		HashMap paraMap=new HashMap();
                paraMap.put("projectID",projectID);
		paraMap.put("phaseID",phaseID);
		paraMap.put("taskrelationid",taskrelationid);
		// parseInt on projectID runs before the try block, so a missing or non-numeric value
		// throws NumberFormatException instead of reaching the error forward.
		myUtil.setProjectId(Integer.parseInt(projectID));
		try{
			
			CommandResponse result=myUtil.doProcess(paraMap,"relationinfo","phaseManageService",userInfo);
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
                                        request.setAttribute("phasetype",phasetype);
					request.setAttribute("typeID",(String)resultMap.get("typeID"));
					// projectname is set without a cast, so the view receives whatever type the
					// service put in the map. typeID, by contrast, must be a String, or its cast
					// throws a ClassCastException that the CommandException handler does not
					// catch.
					request.setAttribute("projectname",resultMap.get("projectname"));
					request.setAttribute("vo",(PhaseRelationVO)resultMap.get("vo"));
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
