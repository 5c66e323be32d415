/*
 * Loads the predecessor tasks of one task and the flags that control how they are shown. The task
 * and project IDs are parsed and set on the TranUtil before the "getPreTasks" command runs. The
 * "fromType" parameter chooses the service: "mywork" uses "taskMainPageManageService" and any
 * other value uses "taskManageService". On success, the tasks, "pptype", "ctlstat", the return
 * message and a display flag are stored as request attributes. Every failure sets "errorMessage"
 * and forwards to "error".
 */
package com.galnevia.web.action.task;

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

public class GetPreTasksAction extends Action{

    public GetPreTasksAction() {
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
        // Only taskID goes into the command data. The project ID reaches the service only through
        // the TranUtil setter below.
        data.put("taskID", taskId);
        CommandResponse response1 = null;
        try {
            // Both IDs must be present and numeric. A NumberFormatException raised here is not a
            // CommandException, so it escapes this method instead of forwarding to "error".
            tran.setTaskId(Integer.parseInt(taskId));
            tran.setProjectId(Integer.parseInt(projectId));
            String fromType = null;
            fromType = request.getParameter("fromType");
            // The null guard comes before equals, so a missing fromType selects the default
            // service.
            if (fromType!= null && fromType.equals("mywork")) {
                response1 = tran.doProcess(data, "getPreTasks",
                                           "taskMainPageManageService",
                                           loginUser);
            }else{
                response1 = tran.doProcess(data, "getPreTasks", "taskManageService",
                                           loginUser);
            }
            // The checks run in order: no response, fail flag, exception flag. Each one forwards
            // to "error" with a different prefix before the service's message.
            if (response1 == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                af = mapping.findForward("error");
                return af;
            } else if (response1.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
                af = mapping.findForward("error");
                return af;
            } else if (response1.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
                af = mapping.findForward("error");
                return af;
            }
            
            HashMap result = response1.getData();
            //把前置任务给到Request
            request.setAttribute("preTasks", result.get("preTasks"));
            request.setAttribute("pptype", result.get("pptype"));
            request.setAttribute("ctlstat", result.get("ctlstat"));
            // On success the service's return message is passed to the page as a success message,
            // not as an error.
            request.setAttribute("successMessage", response1.getRetMsg());

            //显示文字权限
            if (fromType != null && fromType.equals("mywork")) {
                // The "mywork" path always shows the text, with display flag 1. The other path
                // takes the flag from the response, so the two services can differ here.
                request.setAttribute("displayFlag", new Integer(1));
            }else{
                request.setAttribute("displayFlag",
                                     new Integer(response1.getDisplayFlag()));
            }

        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            af = mapping.findForward("error");
            return af;
        }
        // This point is reached only when none of the failure branches has returned.
        af = mapping.findForward("success");
        return af;
    }
}
