/*
 * Builds the form data for creating a resource task. It first fills a ResqTaskInfoVO from the
 * request parameters, or from today's date when no start date is given. It then calls the
 * "getNewResTaskInfo" command of "resqTaskService" through TranUtil to load the project's resource
 * and characteristic lists. Only projectID and taskID go to the service, so the VO itself is never
 * sent there. A null response, a fail flag, an exception flag or a CommandException each set
 * "errorMessage" and forward to "error". Otherwise the VO and the lists become request attributes
 * and the action forwards to "success".
 */
package com.galnevia.web.action.task;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.task.vo.ResqTaskInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetNewResTaskInfoAction extends Action{
    
    public GetNewResTaskInfoAction() {
    }
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession();
        TranUtil tran = new TranUtil();
        // The session must hold a UserInfo under "userInfo". It is passed to the service and later
        // dereferenced for the user ID.
        UserInfo loginUser = (UserInfo) session.getAttribute("userInfo");

        DateUtil dateUtil = new DateUtil();
        // Only the first ten characters of this timestamp are used below, as the default start and
        // end date.
        String nowDate = dateUtil.getTimeNow(new Date());

        //返回FORWARD对象  
        ActionForward af = null;
        
        //获得projectId&taskId
        String projectID = request.getParameter("projectID");
        String taskID = request.getParameter("taskID");
        
        
        String taskname=request.getParameter("taskName");
        String planstartdate=request.getParameter("planstartdate");
        String planenddate=request.getParameter("planenddate");
        String workload=request.getParameter("workload");
        String projectname=request.getParameter("projectName");
        
        ResqTaskInfoVO vo = new ResqTaskInfoVO();
        // Both projectID and workload go through Integer.parseInt here. A non-numeric value, or a
        // missing workload when projectID is present, throws NumberFormatException, which the
        // CommandException handler below does not catch.
        if(projectID!=null){
            vo.setTaskID(0);
            vo.setProjectID(Integer.parseInt(projectID));
            vo.setTaskName(taskname);
            vo.setProjectName(projectname);
            vo.setPlanStartDate(planstartdate);
            vo.setPlanEndDate(planenddate);
            vo.setWorkload(Integer.parseInt(workload));
            
        }
        //没有开始日期时默认为当天
        if(planstartdate==null||planstartdate.equals("")){
            // This block runs after the parameter block, so it overrides it. With planstartdate ""
            // and planenddate set, the end date is still replaced by today, workload becomes 1 and
            // the task ID becomes 0.
            vo.setPlanStartDate(nowDate.substring(0,10));
            vo.setPlanEndDate(nowDate.substring(0,10));
            vo.setWorkload(1);
            vo.setTaskID(0);
        }

        
        HashMap data = new HashMap();
        // The "0" default only affects the command data. The VO keeps its project ID unset when
        // the parameter is absent.
        if(projectID==null){
            projectID="0";
        }
        data.put("projectID", projectID);
        data.put("taskID", taskID);
        CommandResponse response1 = null;
        try {
            response1 = tran.doProcess(data,"getNewResTaskInfo","resqTaskService",loginUser);
            // The null check must come first, because the flag getters are called on the response.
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
            HashMap result = response1.getData();
            // The VO stored here is the one built locally. The service result does not change it.
            request.setAttribute("taskInfo", vo);
            request.setAttribute("userID", loginUser.getUserID());
            request.setAttribute("pjresandrole",(ArrayList)result.get("pjresandrole"));
            request.setAttribute("pjres",(ArrayList)result.get("pjres"));
            request.setAttribute("characList",(ArrayList)result.get("characList"));
            
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            af = mapping.findForward("error");
            return af;                      
        }
        // The forward is reached only when every failure check above has been passed.
        af = mapping.findForward("success");
        return af;
        
    }
}
