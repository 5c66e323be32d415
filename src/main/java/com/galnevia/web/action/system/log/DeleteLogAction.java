/*
 * Deletes the system log entries picked on a page, then sends control back to the page. execute
 * puts every value of the "radiobutton" request parameter into a list. If the list is empty it
 * forwards to "success" and never calls the business layer. Otherwise it passes the list, the page
 * number and the page size to the "deleteLog" process of "searchLogService" through TranUtil. A
 * null response, a failure flag, an exception flag or a CommandException each lead to the "error"
 * forward, with a message in the "errorMessage" attribute.
 */
package com.galnevia.web.action.system.log;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 职能：
 *       日志删除Action类
 * 
 * 详细描述：
 * 	     删除系统日志。
 *
 */

public class DeleteLogAction extends Action
{
    /**
     * 处理请求，删除日志。
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response) 
    {
        // 获取session对象
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();

        // 定义返回结果对象。
        CommandResponse commandResponse = null;
        
        // 从session中获取用户信息
        UserInfo uInfo = (UserInfo)session.getAttribute("userInfo");
        
        HashMap map = new HashMap();
        String[] temp;
        List logInfo;

        // getParameterValues returns null when no row was ticked, so the null check below keeps
        // the loop from failing; for example, two ticked rows give a list of two values.
        temp = request.getParameterValues("radiobutton");
        logInfo = new ArrayList();
        
        if(temp != null)
        {
            for(int i=0;i<temp.length;i++)
            {
                logInfo.add(temp[i]);
            }
        }
                      
        // An empty selection ends here with "success", so the business layer never receives an
        // empty list.
        if(logInfo.isEmpty())
        {
            return mapping.findForward("success");
        }else{
            map.put("logInfo",logInfo);
        }
        
        // pageNo and pageSize are passed on as raw strings and may be null, since this action
        // fills in no defaults for them.
        map.put("pageNo",request.getParameter("pageNo"));
        map.put("pageSize",request.getParameter("pageSize"));
        
        //调用Business层中processId为deleteLog的业务处理。
        try {
            commandResponse = null;

            // 调用收发命令的TranUtil，传入参数、processId、服务名和用户信息。
            commandResponse = tranUtil.doProcess(map,"deleteLog","searchLogService",uInfo);

            if (commandResponse == null)
            {
                request.setAttribute("errorMessage","没有完成调用");
                return mapping.findForward("error");
            }
            else if (commandResponse.getFailFlag())
            {
                request.setAttribute("errorMessage","调用错误信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            else if (commandResponse.getIsException())
            {
                request.setAttribute("errorMessage","调用异常信息!" + commandResponse.getRetMsg());
                return mapping.findForward("error");
            }
            else
            {
                return mapping.findForward("success");

            }
            
        } catch (CommandException e) {
            request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
               
    }

}
