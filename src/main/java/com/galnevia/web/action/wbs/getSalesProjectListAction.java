/*
 * Loads the sales project list for the session user by sending the "getSalesProjectList" command
 * to "projectProcessService" through a new TranUtil. On success the response's "projectList"
 * becomes a request attribute and control forwards to "success". A null response, a fail flag, an
 * exception flag or any caught exception forward to "error" with a message.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * 标题：获取营销项目列表
 * </p>
 * <p>
 * 描述： 根据条件获得营销项目列表
 * </p>
 */
public class getSalesProjectListAction extends Action
{

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        // 获取用户信息
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tran = new TranUtil();
        // The request map stays empty: no request parameters are read, so the result depends only
        // on the command and the user in the session.
        HashMap<String, String> reqparam = new HashMap<String, String>();
        try
        {
            CommandResponse cmRep = tran.doProcess(reqparam, "getSalesProjectList", "projectProcessService", userInfo);
            if (cmRep == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            else
            {
                // Failure is checked before the exception flag; the first match decides the
                // message.
                if (cmRep.getFailFlag())
                {
                    request.setAttribute("errorMessage", "调用错误信息!" + cmRep.getRetMsg());
                    return mapping.findForward("error");
                }
                else if (cmRep.getIsException())
                {
                    request.setAttribute("errorMessage", "调用异常信息!" + cmRep.getRetMsg());
                    return mapping.findForward("error");
                }
                else
                {
                    HashMap<?, ?> retmap = cmRep.getData();
                    // The cast to List happens as the attribute is set; an entry of another type
                    // throws ClassCastException, which the Exception handler reports.
                    request.setAttribute("projectList", (List<?>) retmap.get("projectList"));
                    return mapping.findForward("success");
                }
            }
        }
        catch (CommandException e)
        {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        catch (Exception e)
        {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
