/*
 * Grants a user a role on a project. A ProjectAccessVO is built from roleID and userID, with
 * access type 1 and the session user as the modifier. It goes with the same ids as strings to
 * "addProjectAccess" on "projectProcessService". On success, projectID and typeID are echoed as
 * attributes for the "success" view. A failed response forwards to "error" with a message, and an
 * exception is also logged first.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddProjectAccessControlAction extends Action
{

    private  ILogger log;

    public AddProjectAccessControlAction()
    {
        log = LoggerManager.getInstance().create(getClass().getName());
    }

    public ActionForward execute(ActionMapping mappings, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil ts = new TranUtil();
        HashMap hm = new HashMap();
        String projectID = request.getParameter("projectID");
        String typeID = request.getParameter("typeID");
        ProjectAccessVO vo = new ProjectAccessVO();
        // roleID, userID and the session user id are parsed before the try, so a missing or
        // non-numeric value throws out of execute instead of reaching the error forward.
        vo.setRoleID(Integer.parseInt(request.getParameter("roleID")));
        vo.setUserID(Integer.parseInt(request.getParameter("userID")));
        // Every grant made by this action uses access type 1.
        vo.setAccessType(1);
        vo.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
        hm.put("projectID", projectID);
        hm.put("projectAccess", vo);
        // the service adds a named user as the access page does: obj "user", user and role ids, the session user under Mod
        hm.put("obj", "user");
        // The strings come from the parsed VO values, so they match the ints sent in
        // projectAccess. For example, userID "007" is sent as "7".
        hm.put("userstr", String.valueOf(vo.getUserID()));
        hm.put("rolestr", String.valueOf(vo.getRoleID()));
        hm.put("Mod", userInfo);
        try
        {
            CommandResponse commandResponse = ts.doProcess(hm, "addProjectAccess", "projectProcessService", userInfo);
            if(commandResponse == null)
            {
                request.setAttribute("errorMessage", "\u6CA1\u6709\u5B8C\u6210\u8C03\u7528");
                return mappings.findForward("error");
            }
            if(commandResponse.getFailFlag())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u9519\u8BEF\u4FE1\u606F!" + commandResponse.getRetMsg());
                return mappings.findForward("error");
            }
            if(commandResponse.getIsException())
            {
                request.setAttribute("errorMessage", "\u8C03\u7528\u5F02\u5E38\u4FE1\u606F!" + commandResponse.getRetMsg());
                return mappings.findForward("error");
            }
            request.setAttribute("projectID", projectID);
            // typeID is only echoed to the view; it is not sent to the service.
            request.setAttribute("typeID", typeID);
            return mappings.findForward("success");
        }
        catch(Exception e)
        {
            log.error(e.getMessage());
            request.setAttribute("errorMessage", "\u672A\u77E5\u7684\u9519\u8BEF\u4FE1\u606F!" + e.getMessage());
            return mappings.findForward("error");
        }
    }
}
