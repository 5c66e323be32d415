/*
 * Prepares the project search page for one work item. The workItemID request parameter is sent as
 * the "initnewSearchProject" command to "mainViewService" through TranUtil. On success, the
 * work-item form, field configuration and status, type and fiscal-year lists are copied from the
 * response into request attributes. The priority options from the DictionaryPara dictionary are
 * added as well. A null, failed or exception response, or a CommandException, sets "errorMessage"
 * and forwards to "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitSearchProjectAction extends Action
{
    public InitSearchProjectAction() {
        super();
    }

    /**
     * Unlike the cost actions, no project or department id is set on TranUtil before the call.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil util = new TranUtil();
        String workItemID = request.getParameter("workItemID");

        HashMap params = new HashMap();
        // Passed through unchecked, so a missing parameter reaches the service as a null value
        // under "workItemID".
        params.put("workItemID",workItemID);
        try
        {
            CommandResponse rb = util.doProcess(params,"initnewSearchProject","mainViewService",userInfo);
            if (rb == null)
            {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (rb.getFailFlag())
            {
                request.setAttribute("errorMessage", "调用错误信息!" + rb.getRetMsg());
                return mapping.findForward("error");
            }
            if (rb.getIsException())
            {
                request.setAttribute("errorMessage", "调用异常信息!" + rb.getRetMsg());
                return mapping.findForward("error");
            }
            // The casts below require "workItemData" to be a WorkitemForm and "fieldConfig" a
            // Hashtable. The three lists are passed on uncast.
            HashMap data = rb.getData();
            request.setAttribute("workItemData",(WorkitemForm)data.get("workItemData"));
            request.setAttribute("fieldConfig",(Hashtable)data.get("fieldConfig"));
            request.setAttribute("statlist",data.get("statlist"));
            request.setAttribute("typelist",data.get("typelist"));
            request.setAttribute("fyList",data.get("fyList"));

            // Priority options come from the PJ_PROPERTY_PRIORITY dictionary entry, not from the
            // command response.
            request.setAttribute("priority",((DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara")).getValue("PJ_PROPERTY_PRIORITY"));
            return mapping.findForward("success");
        }
        catch (CommandException ex)
        {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }

    }

}
