/*
 * Struts action that loads a project's access list for the session user and forwards to a page
 * chosen by the request. It takes projectID and typeID from request parameters, falling back to
 * request attributes, picks the plain or combined-project command from typeID, and sends it with
 * obj through TranUtil to projectProcessService. A null, failed or exception-flagged response, or
 * an exception caught in the try, sets errorMessage and forwards to error. On success the list and
 * the resolved ids are stored as request attributes for the view.
 */
package com.galnevia.web.action.wbs.accesscontrol;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 *<p>标题：获取项目权限</p>
 *<p>描述：获取项目权限</p>
 */

public class GetProjectAccessControlAction extends Action
{
    /**
     * Logger named after the runtime class; its only use is to record the message of an exception
     * caught in execute.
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
        if(typeID==null)
        	typeID = (String)request.getAttribute("typeID");
        //请求参数中没有有效的projectID时，从请求属性中获取
        if(projectID==null || projectID.equals("null"))
        	projectID = (String)request.getAttribute("projectID");
        
        String command = "getProjectAccess";
        //typeID为0时使用组合项目的权限查询
        if("0".equals(typeID))
        	command = "getCompagesProjectAccess";
        	
        reqParam.put("projectID",projectID);
        tran.setProjectId(Integer.parseInt(projectID));
        
        // obj defaults to "user" when absent and is both sent to the service and used as the
        // success forward name, so a value with no forward of that name in the mapping finds no
        // target.
        String obj = RequestUtils.getStringParameter(request,"obj","user");
        reqParam.put("obj",obj);
        
        try
        {
            CommandResponse cmdRep = tran.doProcess(reqParam,command,"projectProcessService",userInfo);
            
            if (cmdRep == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            else
            {
                // The fail flag is checked before the exception flag, so a response carrying both
                // is reported as a call error.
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
                    request.setAttribute("pageDisplayFlag", cmdRep.getDisplayFlag() + "");
                    ArrayList aList = (ArrayList) cmdRep.getData().get("accesslist");
                    // The resolved projectID and typeID are stored back as attributes, so a later
                    // action reached by forward finds the same values through the attribute
                    // fallbacks above.
                    request.setAttribute("projectID",projectID);
                    request.setAttribute("accesslist",aList);
                    request.setAttribute("typeID", typeID);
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
