/*
 * Checks a user's team access on a project by sending projectID and typeID to
 * "projectProcessService" as the "getuserprojectAccess" command. This is the same command that
 * GetprojectuserAccessControlAction writes into the response, but here only the display flag is
 * used, set as the "displayFlag" attribute before forwarding to "success". A null response, a fail
 * flag or an exception flag forward to "error" with a message.
 */
package com.galnevia.web.action.wbs.accesscontrol;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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
* <p>
* 标题:获取项目团队权限
* </p>
* <p>
* 描述: 项目团队权限查看
* </p>
*/
public class teamAccessControlAction extends Action
{
    public ActionForward execute(ActionMapping mapping, 
        ActionForm form,
        HttpServletRequest request, 
        HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        String projectid = request.getParameter("projectID");
        String typeID = request.getParameter("typeID");
        
        // Raw HashMap; the values are the unconverted parameter strings.
        HashMap reqParam = new HashMap();
        reqParam.put("projectID", projectid);
        reqParam.put("typeID", typeID);
        // projectID must be numeric; this parse runs before the try, so a failure escapes execute.
        tran.setProjectId(Integer.parseInt(projectid));
        
        try
        {
            // The object ID is set to the same project number as the project ID.
            tran.setObjectId(Integer.parseInt(projectid));
            CommandResponse cmdRep = tran.doProcess(reqParam,"getuserprojectAccess", "projectProcessService", userInfo);
            
            if (cmdRep == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            else
            {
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
                	// The data map is fetched but not used; only the display flag reaches the
                	// page.
                	cmdRep.getData();
                    // The flag is stored as returned, not turned into a String, and under
                    // "displayFlag" rather than "pageDisplayFlag".
                    request.setAttribute("displayFlag", cmdRep.getDisplayFlag());
                    return mapping.findForward("success");
                }
            }
        }
        catch (CommandException e)
        {
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
        }
    }
}
