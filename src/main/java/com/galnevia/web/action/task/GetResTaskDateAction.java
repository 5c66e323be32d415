/*
 * Loads date data for a resource task by sending taskID and projectID to the "getResTaskDate"
 * command of "resqTaskService". The returned date VO, the project resource/role list,
 * "seedisplayFlag" and "effortmode" become request attributes for the "success" page. A null
 * response, a fail or exception flag, or a CommandException set "errorMessage" and forward to
 * "error".
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.ResqTaskDateVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetResTaskDateAction  extends Action{
    public GetResTaskDateAction() {
    }
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo loginUser = (UserInfo) session.getAttribute("userInfo");
        
        //返回FORWARD对象  
        ActionForward af = null;
        
        //获得taskId&projectId
        String taskId = request.getParameter("taskID");
        String projectId = request.getParameter("projectID");
        //参数为空时从request属性中取
        if(projectId==null){
            taskId=(String)request.getAttribute("taskID");
            projectId=(String)request.getAttribute("projectID");
        }
        
        HashMap data = new HashMap();
        data.put("taskID", taskId);
        // Both IDs are passed as strings, and either may be null when neither source has them.
        data.put("projectID", projectId);
        CommandResponse response1 = null;
        try {
            response1 = tran.doProcess(data,"getResTaskDate","resqTaskService",loginUser);
            if(response1==null){
                request.setAttribute("errorMessage", "没有完成调用");
                af = mapping.findForward("error");
                return af;
            }else if(response1.getFailFlag()){
                 request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                 af = mapping.findForward("error");
                 return af;
 
            }else if(response1.getIsException()){
                 request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                 af = mapping.findForward("error");
                 return af;
            }
            
            HashMap result=response1.getData();
            // Each value is cast to the type the page expects. A value of another type under one
            // of these keys throws ClassCastException, which is not caught here.
            request.setAttribute("vo",(ResqTaskDateVO)result.get("vo"));
            request.setAttribute("pjresandrole",(ArrayList)result.get("pjresandrole"));
            request.setAttribute("seedisplayFlag",(String)result.get("seedisplayFlag"));
            request.setAttribute("effortmode",(String)result.get("effortmode"));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            af = mapping.findForward("error");
            return af;                      
        }
        // This point is reached only after every failure check has been passed.
        af = mapping.findForward("success");
        return af;
        
    }
    
}
