/*
 * Runs one operation of the "ProjectSummaryService" command for a project and hands the returned
 * HTML fragment to the "success" view. The operation name comes from the "action" request
 * parameter and defaults to "getSummaryDescription", so this one Struts action can drive several
 * service operations. projectID must parse as an integer before any call is made. Failures of any
 * kind go to "error" with a message.
 */
package com.galnevia.web.action.wbs.project.summary;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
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
import org.springframework.web.bind.RequestUtils;

public class GetSummaryDescriptionAction extends Action {
    private ILogger log = LoggerManager.getInstance().create(GetSummaryDescriptionAction.class.getName());

    public GetSummaryDescriptionAction () {
    }

    public ActionForward execute (ActionMapping    mapping,
                                  ActionForm       form,
                                  HttpServletRequest  request,
                                  HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap params = new HashMap();
        String projectID = request.getParameter("projectID");
        // projectID and type are echoed to the view before validation, so the error page also
        // receives them.
        request.setAttribute("projectID",projectID);     
        params.put("projectID",projectID);
        
        String type = request.getParameter("type");
        // Unlike type in the background action, type has no default here; a missing value is
        // stored and passed on as null.
        request.setAttribute("type",type);     
        params.put("type",type);
        try {
            // A null or non-numeric projectID throws NumberFormatException and stops here, before
            // any service call.
            tranUtil.setProjectId(Integer.parseInt(projectID));
        } catch (NumberFormatException e) {
            request.setAttribute("errorMessage","项目编号无效!"+e.getMessage());
            return mapping.findForward("error");
        }
        
        // The request chooses the service operation; with no "action" parameter the summary
        // description is fetched.
        String action = RequestUtils.getStringParameter(request,"action","getSummaryDescription");
        
        try {
        	
        	 Object rtVO = null; 
        	 CommandResponse cmdResponse;
            cmdResponse = tranUtil.doProcess(params, action,
            		"ProjectSummaryService",userInfo);
            // Three checks in order: no response, fail flag, exception flag; the first that holds
            // forwards to "error".
            if (cmdResponse == null){
                request.setAttribute("errorMessage","没有完成调用");
                return mapping.findForward("error");
            }
            if(cmdResponse.getFailFlag()){
                request.setAttribute("errorMessage","调用错误信息!"+cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if(cmdResponse.getIsException()){
                request.setAttribute("errorMessage","调用异常信息!"+cmdResponse.getRetMsg());
                return mapping.findForward("error");
            }else {
                 HashMap rt = cmdResponse.getData();
                 // Only the "html" entry of the data map reaches the view, cast to String.
                 request.setAttribute("html",(String)rt.get("html"));                
                 return mapping.findForward("success");
            }           
        }catch (CommandException e) {
            // A CommandException from doProcess ends at the error forward with its message
            // appended.
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());                        
            return mapping.findForward("error");
       }

    }
}
