/*
 * Turns a request to verify a resource requirement into a call on the resource-team service and
 * picks the next page from the outcome. The request parameters are packed into a map with typed
 * values and sent through TranUtil as the "verifyresreq" command of "resteamMgrService", under the
 * session's user. A missing reply, a fail flag or an exception flag each go to the "error" forward
 * with a message. Otherwise the team, project and project name are passed on as request attributes
 * for the "success" page.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class VerifyResreqAction extends Action {

	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
    	TranUtil tranUtil = new TranUtil();
  	  
        String teamId = request.getParameter("teamID");
        String projectId = request.getParameter("projectID");
        String projectName = request.getParameter("projectName");
  	    String assignmentId = request.getParameter("assignmentid");
  	    String verified = request.getParameter("verified");

  	    HashMap res = new HashMap();
	    res.put("teamID", teamId);
	    // projectID and assignmentid must be present and numeric. These conversions, and the check
	    // of verified below, run before the try, so a bad value here is not turned into the
	    // "error" forward.
	    res.put("projectID", new Long(projectId));
	    res.put("assignmentid", new Long(assignmentId));
	    res.put("remark", request.getParameter("remark"));

	    // Only the exact text "true" gives true; "TRUE", "yes" or any other present value gives
	    // false.
	    if(verified.equals("true")){
	    	res.put("verified", Boolean.valueOf(true));
	    }else{
	    	res.put("verified", Boolean.valueOf(false));
	    }
	    
	  	try{
	  	     CommandResponse rea = tranUtil.doProcess(res, "verifyresreq", "resteamMgrService", userInfo);

		      // The checks run in this order, so a reply with both flags set reports the fail flag
		      // and its retMsg.
		      if(rea == null)
		      {
		        request.setAttribute("errorMessage", "没有完成调用");
		        return mapping.findForward("error");
		      }
		      
		      if(rea.getFailFlag())
		      {
		        request.setAttribute("errorMessage", "调用错误信息!" + rea.getRetMsg());
		        return mapping.findForward("error");
		      }
		      
		      if(rea.getIsException())
		      {
		        request.setAttribute("errorMessage", "调用异常信息!" + rea.getRetMsg());
		        return mapping.findForward("error");
		      }
		      request.setAttribute("teamID", teamId);
		      request.setAttribute("projectID", projectId);
		      request.setAttribute("projectName", projectName);
		      return mapping.findForward("success");

	    }catch(Exception e){
	    	 // Catches failures thrown from the service call or while reading the reply, and shows
	    	 // the exception message after a fixed prefix.
	    	 log.error(e.getMessage());
		     request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
		     return mapping.findForward("error");
	    }
    }  
}
