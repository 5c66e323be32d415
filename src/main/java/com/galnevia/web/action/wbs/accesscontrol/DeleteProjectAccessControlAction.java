/*
 * Removes project access for one user/role pair or for a set of departments, chosen by the "obj"
 * request parameter (default "user"). Both branches store a String array under "projectAccess",
 * which is sent to "projectProcessService" as the "delProjectAccess" command through a new
 * TranUtil. A null response, a fail flag or an exception flag forward to "error" with a message.
 * Success forwards to the mapping named by obj, with projectID and typeID set as request
 * attributes.
 */
package com.galnevia.web.action.wbs.accesscontrol;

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
import org.springframework.web.bind.RequestUtils;

/**
 *<p>标题：删除项目权限</p>
 *<p>描述：删除项目权限</p>
 */

public class DeleteProjectAccessControlAction extends Action
{
    /**
     * Logger for the exception branch only.
     */
    private ILogger log =
        LoggerManager.getInstance().create(this.getClass().getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tran = new TranUtil();
        HashMap<String, Object> reqParam = new HashMap<String, Object>();

        String typeID = request.getParameter("typeID");
        String projectID = request.getParameter("projectID");
        String obj = RequestUtils.getStringParameter(request, "obj", "user");

        if (obj.equals("user")) {
            String userid = request.getParameter("userid");
            String roleid = request.getParameter("roleid");
            // A user grant is named by one "userid;roleid" string; for example, userid 12 and
            // roleid 3 give "12;3". It is wrapped in a one-element array so the service always
            // receives a String[].
            String str = userid + ";" + roleid;
            String[] values =  {str};
            reqParam.put("projectAccess", values);            
        }
        // For "dpt" every selected "info" value is passed; getParameterValues returns null when
        // there are none, and that null is stored as is. An obj that is neither "user" nor "dpt"
        // puts no "projectAccess" entry at all.
        if (obj.equals("dpt")) {
            String[] dptIDList = request.getParameterValues("info");
            reqParam.put("projectAccess", dptIDList);
        }
        reqParam.put("obj",obj);
        reqParam.put("projectID",projectID);
        
        
        // projectID must be a numeric string; it is parsed before the try, so a failure escapes
        // execute.
        tran.setProjectId(Integer.parseInt(projectID));
        try
        {
            CommandResponse cmdRep = tran.doProcess(reqParam,"delProjectAccess","projectProcessService",userInfo);
            
            if (cmdRep == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            else
            {
                // Failure is checked before the exception flag; either one stops the forward to
                // obj.
                if (cmdRep.getFailFlag())
                {
                    request.setAttribute("errorMessage", "调用错误信息!"+cmdRep.getRetMsg());
                    return mapping.findForward("error");
                }
                else if (cmdRep.getIsException())
                {
                    request.setAttribute("errorMessage", "调用异常信息!"+cmdRep.getRetMsg());
                    return mapping.findForward("error");
                }
                else
                {
                    request.setAttribute("projectID",projectID);
                    request.setAttribute("typeID",typeID);
                    // Forwarding by obj returns the caller to the user or department view it came
                    // from.
                    return mapping.findForward(obj);
                }
            }        
        }
        catch (Exception e) 
        {
            log.error(e.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
        }
    }
}
