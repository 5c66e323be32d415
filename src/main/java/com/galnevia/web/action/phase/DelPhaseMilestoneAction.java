/*
 * Deletes one phase milestone and forwards to a Struts view instead of writing a reply body. It
 * sends projectID and phasemilestoneid to the delPhaseMilestone operation of phaseManageService. A
 * null response, a fail flag, an exception flag or a CommandException each set errorMessage and
 * forward to error.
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
 * 
 * 描述：
 * 删除阶段里程碑
 * 类名称：com.galnevia.web.action.phase.DelPhaseMilestoneAction.java
 */

public class DelPhaseMilestoneAction extends Action
{
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        // phaseID is not sent to the service; it is read only so the success view receives it.
        String phaseID = request.getParameter("phaseID");
        String projectID = request.getParameter("projectID");
        String phasemilestoneid = request.getParameter("phasemilestoneid"); 
        Map paramMap = new HashMap();
        paramMap.put("projectID", projectID);
        paramMap.put("phasemilestoneid", phasemilestoneid);
        CommandResponse rsp = null;
        try
        {
            rsp = tran.doProcess(paramMap, "delPhaseMilestone", "phaseManageService", userInfo);          
            // The checks run in this order, so a response with both the fail and the exception
            // flag gets the fail-message prefix.
            if(rsp == null){
            	request.setAttribute("errorMessage", "没有完成调用");
            	return mapping.findForward("error");
            } else if(rsp.getFailFlag()) {
            	request.setAttribute("errorMessage", "调用错误信息!"+rsp.getRetMsg());
            	return mapping.findForward("error");
            } else if(rsp.getIsException()){
            	request.setAttribute("errorMessage", "调用异常信息!"+rsp.getRetMsg());
            	return mapping.findForward("error");
            }
            Map data = (Map) rsp.getData();
            // The success view receives the same IDs the request carried.
            request.setAttribute("phaseID",phaseID);
    		request.setAttribute("projectID",projectID);
	        return mapping.findForward("success");
        } catch (CommandException e) {
        	request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
        	return mapping.findForward("error");
        } 
    }
}
