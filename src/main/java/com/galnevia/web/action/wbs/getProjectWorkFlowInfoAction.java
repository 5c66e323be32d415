/*
 * Struts action that fetches workflow information for one project, process, phase and contract,
 * and passes it to the success page. The four ids from the request are converted to Long and put
 * under lower-case keys, then sent as getworkflowinfo to flowManageService through TranUtil with
 * the session user. A null response, the fail flag, the exception flag or a thrown exception all
 * end at the error forward with errorMessage set.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * 标题:获取项目流程信息
 * </p>
 * <p>
 * 描述: 初始化项目流程信息
 * </p>
 */
public class getProjectWorkFlowInfoAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
                "userInfo");
        TranUtil tran = new TranUtil();

        // Parameter names are case-sensitive: pjprocessid is all lower case while the others end
        // in an upper-case ID, and the map keys below are all lower case.
        String projectId = request.getParameter("projectID");
        String pjProcessId = request.getParameter("pjprocessid");
        String phaseId = request.getParameter("phaseID");
        String contractId = request.getParameter("contractID");
        HashMap reqParm = new HashMap();
        // All four ids must be present and numeric. A missing or bad id makes new Long throw
        // NumberFormatException, which the catch below turns into the error forward.
        try {
        reqParm.put("projectid", new Long(projectId));
        reqParm.put("pjprocessid", new Long(pjProcessId));
        reqParm.put("phaseid", new Long(phaseId));
        reqParm.put("contractid", new Long(contractId));
            CommandResponse cmResponse = tran.doProcess(reqParm,
                    "getworkflowinfo", "flowManageService", userInfo);

            if (cmResponse == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else {
                if (cmResponse.getFailFlag()) {
                    request.setAttribute("errorMessage", "调用错误信息!" +
                                         cmResponse.getRetMsg());
                    return mapping.findForward("error");
                } else if (cmResponse.getIsException()) {
                    request.setAttribute("errorMessage", "调用异常信息!" +
                                         cmResponse.getRetMsg());
                    return mapping.findForward("error");
                } else {
                    // Both entries are copied to request attributes as they are; a key missing
                    // from the data map gives a null attribute.
                    HashMap map = cmResponse.getData();
                    request.setAttribute("processInfoList",
                                         map.get("processInfoList"));
                    request.setAttribute("retMap", map.get("retMap"));
                    return mapping.findForward("success");
                }
            }
        } catch (Exception e) {
            // The catch only sets the message; control then falls through to the error forward
            // after the try.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
        }
        return mapping.findForward("error");
    }

}
