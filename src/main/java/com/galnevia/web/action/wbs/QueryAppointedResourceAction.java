/*
 * Shows details of a resource already assigned in a project. The assignment id and project id are
 * resolved from the request, converted to Long and sent as getnamedresinfo to
 * projectResourceService. The returned assignment record is placed on the request together with
 * several display parameters passed through unchanged. Any exception in this path, including bad
 * number formats, is logged and turned into the error forward.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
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

/**
 * 查看已指派的资源
 * 
 */
public class QueryAppointedResourceAction extends Action
{
    
    
    /**
     * Logger named after the runtime class; it records only the message of exceptions caught in
     * execute.
     */
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo)session
                .getAttribute("userInfo");
        
        TranUtil tranUtil = new TranUtil();
        
        HashMap para = new HashMap();
        try
        {

        	String strAssignmentId = request.getParameter("assignmentid");
        	// When assignmentid is missing or blank, the id is taken from the first ";"-separated
        	// field of the info parameter, so info "42;x;y" gives "42".
        	if(strAssignmentId == null || strAssignmentId.trim().length() == 0){
        		strAssignmentId = request.getParameter("info").trim().split(";")[0];
        	}
        	// projectID falls back to a request attribute, which lets another action forward here
        	// after setting it. If both are absent, the trim below throws and the catch sends the
        	// user to the error forward.
        	String projectID = request.getParameter("projectID");
            if (projectID == null)
                projectID = (String) request.getAttribute("projectID");
            
        	
        	// Both ids are trimmed before parsing, so surrounding spaces are accepted; non-numeric
        	// text throws NumberFormatException, which is caught below.
        	para.put("projectID", new Long(projectID.trim()));
            para.put("assignmentid", new Long(strAssignmentId.trim()));
            
            CommandResponse commandResponse = tranUtil.doProcess(para, "getnamedresinfo", "projectResourceService", userInfo);
            if (commandResponse == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (commandResponse.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            if (commandResponse.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            
            ProjectResAssignmentVO info = (ProjectResAssignmentVO) commandResponse.getData().get("info");
            request.setAttribute("info", info);
            request.setAttribute("projectID", projectID);
            // These four values are copied from the parameters as they are, so each is null on the
            // request when its parameter is absent.
            request.setAttribute("isVirtual", request.getParameter("isVirtual"));
            request.setAttribute("stateid", request.getParameter("stateid"));
            request.setAttribute("resourcemode",  request.getParameter("resourcemode"));
            request.setAttribute("isNew",  request.getParameter("isNew"));
            
        }
        catch (Exception e)
        {
            this.log.error(e.getMessage());
           
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
