/*
 * Loads the summary page of a project through "ProjectSummaryService". The method comes from the
 * "action" parameter, which defaults to getSummary, and the request's projectID and typeID are
 * passed along. On success it exposes the service's vo, user name, access list, two lists, project
 * name and indicator mode. It then forwards to a name made of the action plus the request's
 * typeID, so each summary type can map to its own view.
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

public class ProjectSummaryAction extends Action {
    private ILogger log = LoggerManager.getInstance().create(ProjectSummaryAction.class.getName());

    public ProjectSummaryAction () {
    }

    public ActionForward execute (ActionMapping    mapping,
                                  ActionForm       form,
                                  HttpServletRequest  request,
                                  HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tranUtil = new TranUtil();
        HashMap params = new HashMap();
        String projectID = request.getParameter("projectID");
        // Echoed before the call, so error views can read projectID as well.
        request.setAttribute("projectID",projectID);     
        params.put("projectID",projectID);
        // Unlike the indicator action, typeID is taken from the request, may be null, and is sent
        // to the service as it is.
        String typeId = request.getParameter("typeID");        
        params.put("typeID",typeId);
        // Precondition: projectID must be a decimal integer. parseInt runs outside the try block,
        // which catches only CommandException.
        tranUtil.setProjectId(Integer.parseInt(projectID));
        String action = RequestUtils.getStringParameter(request,"action","getSummary");        
        try {
        	
        	 Object rtVO = null; 
        	 CommandResponse cmdResponse;
            cmdResponse = tranUtil.doProcess(params, action,
            		"ProjectSummaryService",userInfo);
            // The checks run in order: a null response, then the fail flag, then the exception
            // flag. Each one ends at the "error" forward.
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
                 // A successMessage already on the request or a "message" parameter takes priority
                 // over the service's return message.
                 if(request.getAttribute("successMessage") == null && request.getParameter("message") == null)
                     request.setAttribute("successMessage",cmdResponse.getRetMsg());                 
                 request.setAttribute("displayFlag", String.valueOf(cmdResponse.getDisplayFlag()));                                  
                 request.setAttribute("vo",rt.get("vo"));
                 request.setAttribute("userName",rt.get("userName"));
                 request.setAttribute("accessList",rt.get("accessList"));
                 request.setAttribute("list0",rt.get("list0"));
                 request.setAttribute("list1",rt.get("list1"));
                 request.setAttribute("projectName",rt.get("projectName"));
                 request.setAttribute("indicatormode",rt.get("indicatormode"));
                 // Example: action "getSummary" with typeID "1" forwards to "getSummary1"; a
                 // missing typeID gives "getSummarynull", which then needs its own forward
                 // mapping.
                 return mapping.findForward(action+typeId);
            }           
        }catch (CommandException e) {
            request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());                        
            return mapping.findForward("error");
       }

    }
}
