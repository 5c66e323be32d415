/*
 * Prepares a phase's milestone page by running two commands on phaseManageService in sequence
 * through one TranUtil. The first, initPhaseInfo, supplies phaseInfo; the second,
 * initPhaseMilestone, receives only the phase id and supplies phaseMilestone. Each response is
 * checked for null, then the fail flag, then the exception flag, and any of these, or a
 * CommandException from either call, ends at the "error" forward. The "success" forward is
 * therefore reached only when both calls succeed.
 */
package com.galnevia.web.action.phase;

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

public class InitPhaseMilestoneAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response)
    {
        //取得用户信息
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
         
        //request参数转换
         TranUtil myUtil=new TranUtil();
        String phaseID = request.getParameter("phaseID");
        String projectID=request.getParameter("projectID");
        HashMap inMap=new HashMap();
        inMap.put("projectID",projectID);
        inMap.put("phaseID", phaseID);
        // phaseOrStep is passed through as sent; if the parameter is absent, null goes into the
        // map.
        inMap.put("phaseOrStep", request.getParameter("phaseOrStep"));
        try
        {
            //初始化阶段基本信息
            CommandResponse result = myUtil.doProcess(inMap,"initPhaseInfo","phaseManageService",userInfo);
            if (result == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            else
            {
                if (result.getFailFlag())
                {
                    request.setAttribute("errorMessage", "调用错误信息!" + result.getRetMsg());
                    return mapping.findForward("error");
                }
                else if (result.getIsException())
                {
                    request.setAttribute("errorMessage", "调用异常信息!" + result.getRetMsg());
                    return mapping.findForward("error");
                }
                else
                {                
                    HashMap map = result.getData();
                    // phaseInfo is set before the second call, so if that call fails the request
                    // still carries it when forwarded to "error".
                    request.setAttribute("phaseInfo",map.get("phaseInfo"));

                }
            }
            //初始化阶段里程碑信息
            HashMap paraMap = new HashMap();
            paraMap.put("phaseID", phaseID);
            // result is reused here; the first response is no longer needed once phaseInfo has
            // been copied into the request.
            result = myUtil.doProcess(paraMap,"initPhaseMilestone","phaseManageService", userInfo);
            if (result == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            else
            {
                if (result.getFailFlag())
                {
                    request.setAttribute("errorMessage", "调用错误信息!" + result.getRetMsg());
                    return mapping.findForward("error");
                }
                else if (result.getIsException())
                {
                    request.setAttribute("errorMessage", "调用异常信息!" + result.getRetMsg());
                    return mapping.findForward("error");
                }
                else
                {
                    HashMap resultMap = result.getData();
                    request.setAttribute("phaseMilestone",resultMap.get("phaseMilestone"));

                    return mapping.findForward("success");
                }
            }
        }
        catch (CommandException e)
        {
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
            return mapping.findForward("error");
        }
    }
}
