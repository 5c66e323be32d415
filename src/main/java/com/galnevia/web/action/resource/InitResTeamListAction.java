/*
 * Lists the resource teams for the logged-in user. The session's UserInfo supplies the user id,
 * and initResTeamList runs on resTeamService through TranUtil. The returned teamList, the display
 * flag and a success message are placed in the request before the initResTeamList forward. A null,
 * failed or exceptional response, or a CommandException, leads to the error forward with a
 * message.
 */
package com.galnevia.web.action.resource;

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

/**
 * <p>Title: GalneVia</p>
 * <p>Description: 资源组查询Action</p>
 */

public class InitResTeamListAction extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    // A UserInfo must be in the session, because getUserID is called on it directly.
    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
    String userID = userInfo.getUserID();

    HashMap inPutParams = new HashMap();
    inPutParams.put("userID",userID);

    try{
      // No team id is set on tranUtil here. Only the user id goes into the input map.
      CommandResponse commandResponse = 
          tranUtil.doProcess(inPutParams,"initResTeamList","resTeamService",userInfo);

     if(commandResponse==null)
     {
       request.setAttribute("errorMessage", "没有完成调用");
       return(mapping.findForward("error"));
     }

     // The checks run after the null check, and the failure flag is tested before the exception
     // flag. Each one carries the returned message to the error page.
     if(commandResponse.getFailFlag())
     {
	     request.setAttribute("errorMessage", "调用错误信息!" +
	                       commandResponse.getRetMsg());
        return (mapping.findForward("error"));
     }
     if(commandResponse.getIsException())
	   {
       request.setAttribute("errorMessage", "调用异常信息!" +
                        commandResponse.getRetMsg());
       return (mapping.findForward("error"));
     }

    ArrayList teamList = (ArrayList) commandResponse.getData().get("teamList");

    request.setAttribute("teamList",teamList);
    request.setAttribute("displayFlag", new Integer( commandResponse.getDisplayFlag()));
    // An existing successMessage attribute is kept, and the response message is used only when
    // none is set.
    request.setAttribute("successMessage",request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):commandResponse.getRetMsg());
    return(mapping.findForward("initResTeamList")); //转向

   }
   catch(CommandException ce) {
     request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
     return (mapping.findForward("error"));

   }

}//end of execute

}
