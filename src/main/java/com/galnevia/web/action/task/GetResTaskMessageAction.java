/*
 * Loads the message text attached to a resource task through the "getResTaskMessage" command of
 * "resqTaskService". It reads taskID, projectID, objecttype and type from parameters or, failing
 * that, from request attributes. It sends everything but type to the service. On success it echoes
 * all four inputs back, together with the message, the display flag, the user ID and the
 * resource/role list, and forwards to "success". Every failure sets "errorMessage" and forwards to
 * "error".
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class GetResTaskMessageAction  extends Action{
    public GetResTaskMessageAction() {
    }
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo loginUser = (UserInfo) session.getAttribute("userInfo");
        
        //返回FORWARD对象  
        ActionForward af = null;
        
        //获得type&taskId&objecttype
        String taskId = request.getParameter("taskID");
        String projectId = request.getParameter("projectID");
        String objecttype = request.getParameter("objecttype");
        String type = request.getParameter("type");
        //参数为空时从request属性中取
        if(objecttype==null){
            taskId=(String)request.getAttribute("taskID");
            objecttype=(String)request.getAttribute("objecttype");
            projectId=(String)request.getAttribute("projectID");
            type=(String)request.getAttribute("type");
        }
        // The default is applied after the fallback, so type is "3" only when neither a parameter
        // nor an attribute supplied it.
        if(type==null){
            type="3";
        }
        
        HashMap data = new HashMap();
        // Type is left out of the command data. It is used only as a request attribute for the
        // page.
        data.put("taskID", taskId);
        data.put("objecttype", objecttype);
        data.put("projectID",projectId);
        CommandResponse response1 = null;
        try {
            response1 = tran.doProcess(data,"getResTaskMessage","resqTaskService",loginUser);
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
            // The inputs are echoed back so the page, or a later request it makes, gets the same
            // values whichever source they came from.
            request.setAttribute("objecttype",objecttype);
            request.setAttribute("taskID",taskId);
            request.setAttribute("type",type);
            request.setAttribute("projectID",projectId);
            request.setAttribute("message",(String)result.get("message"));
            request.setAttribute("seedisplayFlag",(String)result.get("seedisplayFlag"));
            // The session user must be present, because its ID is read here after the service
            // call.
            request.setAttribute("userID",loginUser.getUserID());
            request.setAttribute("pjresandrole",(ArrayList)result.get("pjresandrole"));
            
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
