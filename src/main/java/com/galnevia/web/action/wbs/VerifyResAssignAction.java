/*
 * Records whether a resource assignment is verified. It sends the assignment ID, project ID,
 * verified flag and remark to the verifyresassign command of projectResourceService through
 * TranUtil, then forwards to success with projectID set, or to error with a message.
 */
package com.galnevia.web.action.wbs;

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

public class VerifyResAssignAction extends Action
{
	private ILogger log = LoggerManager.getInstance().create( this.getClass().getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form
			, HttpServletRequest req, HttpServletResponse res)
	{
		UserInfo userInfo = (UserInfo)req.getSession().getAttribute("userInfo");
		TranUtil tUtil = new TranUtil();
	    // info holds semicolon-separated fields with the assignment ID first, so 15;... gives 15.
	    // These splits and the Long parses below run before the try, so a missing or non-numeric
	    // value throws out of execute instead of reaching the error forward.
	    String assignmentid = req.getParameter("info").split(";")[0];
	    String projectid = req.getParameter("projectID");
		req.getParameter("projectName");
		String verified = req.getParameter("verified");
	    String remark = req.getParameter("remark");
   	  HashMap inMap = new HashMap();
	  inMap.put("projectID", new Long(projectid));
	  inMap.put("assignmentid",new Long(assignmentid));
	    // Only the exact string true counts as verified, and then the remark is cleared. Any other
	    // value keeps the remark and sends false, and verified must be present.
	    if(verified.equals("true")){
	    	remark = "";
	    	inMap.put("verified",true);
	    }else{
	    	inMap.put("verified",false);
	    }
	    inMap.put("remark",remark);
        try
        {
        	CommandResponse repsonse = tUtil.doProcess(inMap,"verifyresassign","projectResourceService",userInfo);
            
	        // Checks run in order: no response, then the fail flag, then the exception flag, each
	        // with its own message prefix and the service's return message.
	        if(repsonse == null){
	        	req.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error");
	        }
	        	
	        if(repsonse.getFailFlag()){
	        	req.setAttribute("errorMessage","调用错误信息!"+repsonse.getRetMsg());
	    		return mapping.findForward("error");
	        }
	        	
	        if(repsonse.getIsException()){
	        	req.setAttribute("errorMessage","调用异常信息!"+repsonse.getRetMsg());
	    		return mapping.findForward("error");
	        }
	        	
            req.setAttribute("projectID",projectid);
	        return mapping.findForward("success");
        }
        catch(Exception e)
        {
        	log.error(e.getMessage());
        	req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
        }
	  
	}
}
