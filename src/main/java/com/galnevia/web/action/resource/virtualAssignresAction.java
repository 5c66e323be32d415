/*
 * Saves a resource assignment submitted from the form that VerifyResreqConvertAction prepares. The
 * requirement and user ids are read again from the same info and info2 strings, at the same
 * offsets. The plan dates and percent come from form fields. Everything is converted to typed
 * values and sent through TranUtil as the "assignres" command of "resteamMgrService". The reply is
 * checked in the same way as in VerifyResreqAction before it goes to "success" or "error".
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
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

public class virtualAssignresAction extends Action {

	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
    	TranUtil tranUtil = new TranUtil();
  	  
        String teamId = request.getParameter("teamID");
        String projectId = request.getParameter("projectID");
        String projectName = request.getParameter("projectName");
	    String info = request.getParameter("info");
	    String info2 = request.getParameter("info2");
	    
  	   
	    // The splitting, substrings and number conversions up to the map below run outside any
	    // try. A missing parameter or a non-numeric id throws out of execute instead of reaching
	    // the "error" forward.
	    String[] infoParts = info.split(";");
	    String[] info2Parts = info2.split(";");
	    String requirementId =infoParts[0].substring(5);
	    String userId = info2Parts[0].substring(7, info2Parts[0].length());
	    String planStartDate = request.getParameter("planStartDate");
		String planEndDate = request.getParameter("planEndDate");
	    String percent = request.getParameter("percent");
  
	    HashMap res = new HashMap();
	    res.put("projectID", new Long(projectId));
	    res.put("teamID", teamId);
	    res.put("requirementid", new Long(requirementId));
	    // Types differ on purpose per key: the requirement id is a Long, while the team user id is
	    // an Integer.
	    res.put("teamuserID", new Integer(userId));
	    // percent is trimmed before parsing, so " 50 " becomes 50.0. A missing percent throws
	    // before the try.
	    res.put("percent", new Double(percent.trim()));

	    try
	    {
	      // Both dates must be in the form yyyy-MM-dd, such as 2000-01-31. A parse failure goes to
	      // "error" before any service call is made.
	      res.put("planstartdate", DateUtil.convertStringToDate("yyyy-MM-dd", planStartDate));
	      res.put("planenddate", DateUtil.convertStringToDate("yyyy-MM-dd", planEndDate));
	    }
	    catch(Exception e){
	    	    log.error(e);
	    	    request.setAttribute("errorMessage", "调用错误信息!" + e.getMessage());
	    	    return mapping.findForward("error");
	    }
	    
	    
	  	try{
	  		 CommandResponse rea = tranUtil.doProcess(res, "assignres", "resteamMgrService", userInfo);

		      // The checks run in this order: no reply, then the fail flag, then the exception
		      // flag. Each one sends a different message to the error page.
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
	    	 log.error(e.getMessage());
		     request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
		     return mapping.findForward("error");
	    }
    }  
}
