/*
 * Loads a summary of one resource task by sending taskID and projectID to the "getResTaskSummary"
 * command of "resqTaskService". The result's "vo", "tracktype" and "tfor" entries are stored as
 * "taskSummary", "tracktype" and "tforcast" for the "success" page. A null response, a fail or
 * exception flag, or a CommandException set "errorMessage" and forward to "error".
 */
package com.galnevia.web.action.task;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.ResqTaskInfoVO;
import com.galnevia.process.wbs.task.vo.TaskForcastVO;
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

public class GetResTaskSummaryAction extends Action{
    public GetResTaskSummaryAction() {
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
        
        HashMap data = new HashMap();
        // Both IDs are passed as raw strings. There is no attribute fallback here, so a missing
        // parameter is sent as null.
        data.put("taskID", taskId);
        data.put("projectID", projectId);
        CommandResponse response1 = null;
        try {
            response1 = tran.doProcess(data,"getResTaskSummary","resqTaskService",loginUser);
            // The null check comes first, so the flag getters run only on a real response.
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
            // The attribute names differ from the result keys: "vo" becomes "taskSummary" and
            // "tfor" becomes "tforcast". The page must use the attribute names.
            request.setAttribute("taskSummary",(ResqTaskInfoVO)result.get("vo"));
            request.setAttribute("tracktype",(String)result.get("tracktype"));
            request.setAttribute("tforcast", (TaskForcastVO)result.get("tfor"));
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            af = mapping.findForward("error");
            return af;                      
        }
        // This point is reached only when no failure branch has returned.
        af = mapping.findForward("success");
        return af;
        
    }
}
