/*
 * Deletes tasks of a phase and forwards to a Struts view. projectID, phaseID and the tsid
 * parameter go to the delTasks operation of phaseManageService. Any failed call puts errorMessage
 * on the request and forwards to error.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 描述：删除阶段任务
 * 类名称：com.galnevia.web.action.phase.DelPhaseTasksAction.java
 */
public class DelPhaseTasksAction extends Action
{
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        String projectID = request.getParameter("projectID");
        String phaseID = request.getParameter("phaseID");
        // The request parameter is lower-case tsid, but the service key below is tsID.
        String tsID = request.getParameter("tsid");
        
        Map paramMap = new HashMap();
        paramMap.put("projectID",projectID);
        paramMap.put("phaseID",phaseID);
        paramMap.put("tsID",tsID);
        CommandResponse rsp = null;
        try
        {
        	 rsp = tran.doProcess(paramMap,"delTasks","phaseManageService",user);
        	 if(rsp == null){
             	request.setAttribute("errorMessage","没有完成调用");
             	return mapping.findForward("error");
             } else if(rsp.getFailFlag()) {
            	request.setAttribute("errorMessage", "调用错误信息!"+rsp.getRetMsg());
             	return mapping.findForward("error");
             } else if(rsp.getIsException()){
                request.setAttribute("errorMessage", "调用异常信息!"+rsp.getRetMsg());
             	return mapping.findForward("error");
             }
        	 // On success the view shows the service's own return message, and it receives phaseID
        	 // under the name objectID.
        	 request.setAttribute("successMessage", rsp.getRetMsg());
        	 request.setAttribute("projectID",projectID);
             request.setAttribute("objectID", phaseID);
        	 return mapping.findForward("success");
        }
        catch(CommandException e)
        {
        	 request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
             return mapping.findForward("error");
        }           
    }
}
