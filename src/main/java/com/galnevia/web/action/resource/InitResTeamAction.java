/*
 * Loads one resource team's details for display. A team id and a subTpye mode come from the
 * request. Mode "channel_ken" runs initResTeamofTeam and sets the team id on TranUtil, and any
 * other mode runs initResTeam. The team, trait list, access list and user-name map are placed in
 * the request before the initResTeam forward. Null, failed or exceptional responses and
 * CommandException go to the error forward.
 */
package com.galnevia.web.action.resource;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.TeamVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitResTeamAction extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    String teamID = request.getParameter("teamID");
    // subTpye is read as a parameter first and then as a request attribute. One of the two must be
    // set, because subType.equals is called without a null check.
    String subType = request.getParameter("subTpye");
    if (subType == null)
    {
      subType = (String)request.getAttribute("subTpye");
	  // changeType "1" is set only when the mode came from an attribute and equals channel_ken. A
	  // channel_ken parameter does not set it.
	  if(subType.equals("channel_ken"))
        request.setAttribute("changeType", "1");
    }

	String processName = "initResTeam";
    if(subType.equals("channel_ken"))
	{
	  processName = "initResTeamofTeam";
	  request.setAttribute("channel_ken", subType);

	  // Only this mode sets the team id on tranUtil, so teamID must be numeric when subTpye is
	  // channel_ken. Otherwise the id travels only in the input map.
	  tranUtil.setResTeamId(Integer.parseInt(teamID));
	}

    // The resolved mode is stored back, so the view sees it whichever source supplied it.
    request.setAttribute("subTpye",subType);

    HashMap inputParams = new HashMap();
    inputParams.put("teamID",teamID);

    try
    {
      CommandResponse commandResponse = 
                                        tranUtil.doProcess(inputParams,
          processName, "resTeamService", userInfo);
      if (commandResponse == null) //表示没有调用底层程序
      {
        request.setAttribute("errorMessage", "没有完成调用");
        return (mapping.findForward("error"));
      }

      if (commandResponse.getFailFlag())
      {
        request.setAttribute("errorMessage",
                             "调用错误信息!" + commandResponse.getRetMsg());
        return (mapping.findForward("error"));
      }
      if (commandResponse.getIsException())
      {
        request.setAttribute("errorMessage",
                             "调用异常信息!" + commandResponse.getRetMsg());
        return (mapping.findForward("error"));
      }

	  HashMap hmp = commandResponse.getData();

      TeamVO teamVO = (TeamVO)hmp.get("team");
	  ArrayList traitList = (ArrayList)hmp.get("traitList");
	  ArrayList accessList = (ArrayList)hmp.get("accessList");
	  HashMap userName = (HashMap)hmp.get("userName");

      request.setAttribute("team", teamVO);
      request.setAttribute("traitList",traitList);
      request.setAttribute("accessList", accessList);
      request.setAttribute("userName", userName);
      request.setAttribute("displayFlag", new Integer( commandResponse.getDisplayFlag()));
      // A successMessage already present in the request is kept. Only when none exists is the
      // response message used.
      request.setAttribute("successMessage",request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):commandResponse.getRetMsg());
      return (mapping.findForward("initResTeam"));
    }
    catch (CommandException ce)
    {
      request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
      return (mapping.findForward("error"));
    }
  }
}
