/*
 * Fetches a project user's access string and writes it straight into the HTTP response body
 * instead of forwarding to a page. projectID and typeID come from request parameters, or else from
 * request attributes. They are sent to "projectProcessService" as the "getuserprojectAccess"
 * command through a new TranUtil. On success execute returns null, so Struts renders nothing more.
 * Errors still forward to "error" with a message.
 */
package com.galnevia.web.action.wbs.accesscontrol;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *<p>标题：获取项目权限</p>
 *<p>描述：将项目用户权限字符串直接写入响应</p>
 */

public class GetprojectuserAccessControlAction extends Action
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

        String projectID = request.getParameter("projectID");
        String typeID = request.getParameter("typeID");
        
        //请求参数中没有typeID时，从请求属性中获取
        if (typeID == null)
        {
            typeID = (String) request.getAttribute("typeID");
        }
        //请求参数中没有有效的projectID时，从请求属性中获取
        if(projectID==null||projectID.equals("null"))
        {
            projectID = (String) request.getAttribute("projectID");
        }

        // This action has a single command; typeID is passed to the service, not used to pick a
        // command.
        String command = "getuserprojectAccess";
        
        reqParam.put("projectID", projectID);
        reqParam.put("typeID", typeID);

        // projectID must be numeric; it is parsed before the try, so a failure escapes execute.
        tran.setProjectId(Integer.parseInt(projectID));

        PrintWriter out = null;
        try
        {
            // The writer is obtained inside the try, before the command runs, so an IOException
            // from getWriter is also caught and reported as an error.
            out = response.getWriter();
            CommandResponse cmdRep = tran.doProcess(reqParam, command, "projectProcessService", userInfo);
            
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
                    // The "useraccesslist" entry must be a String; a value of another type throws
                    // ClassCastException, and the catch turns it into the error forward.
                    String userList = (String)cmdRep.getData().get("useraccesslist");
                    cmdRep.getDisplayFlag();
                    // The text is written as is and the writer is closed, which ends the response
                    // body.
                    out.write(userList);
                    out.close();
                    // Returning null tells Struts the response has already been produced, so no
                    // view is forwarded to.
                    return null;                    
                }
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
