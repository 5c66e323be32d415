/*
 * Loads the details of one resource task through the "getResTaskInfo" command of
 * "resqTaskService", sending taskID and type. On success it stores the task VO, the display flag,
 * the user ID and three lists as request attributes. The "type" value then chooses among three
 * success forwards. Every failure sets "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.ResqTaskInfoVO;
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

public class GetResTaskInfoAction  extends Action{
    public GetResTaskInfoAction() {
    }
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        UserInfo loginUser = (UserInfo) session.getAttribute("userInfo");
        
        //返回FORWARD对象  
        ActionForward af = null;
        
        //获得taskId&type
        String taskId = request.getParameter("taskID");
        String type = request.getParameter("type");
        //参数为空时从request属性中取
        if(type==null){
            taskId=(String)request.getAttribute("taskID");
            type=(String)request.getAttribute("type");
        }
        
        HashMap data = new HashMap();
        data.put("taskID", taskId);
        // The type is sent to the service and is also used after the call to choose the page.
        data.put("type", type);
        CommandResponse response1 = null;
        try {
            response1 = tran.doProcess(data,"getResTaskInfo","resqTaskService",loginUser);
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
            // The type is stored so the chosen page can read the type it was opened with.
            request.setAttribute("type",type);
            request.setAttribute("taskInfo",(ResqTaskInfoVO)result.get("vo"));
            request.setAttribute("seedisplayFlag",(String)result.get("seedisplayFlag"));
            // The session user must be present, because its ID is read here after the service
            // call.
            request.setAttribute("userID",loginUser.getUserID());
            request.setAttribute("characList",(ArrayList)result.get("characList"));
            request.setAttribute("pjres",(ArrayList)result.get("pjres"));
            request.setAttribute("pjresandrole",(ArrayList)result.get("pjresandrole"));
            
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            af = mapping.findForward("error");
            return af;                      
        }
        //按type选择页面
        if("1".equals(type)){
            af = mapping.findForward("success");
        }else if("2".equals(type)){
            af = mapping.findForward("success2");
        }else{
            af = mapping.findForward("success3");
        }
        return af;
        
    }
    
    
}
