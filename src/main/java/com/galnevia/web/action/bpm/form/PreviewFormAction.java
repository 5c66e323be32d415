/*
 * Shows a form in preview mode for a flow id and form id taken from the request. The method
 * parameter chooses between two previewFormService commands. getButtonsListPreview fills the
 * toolbar view with a button list, and any other value loads the form's work items and form info
 * for the success view.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PreviewFormAction extends Action {
    @Override
    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
                                 HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = ((UserInfo) session.getAttribute("userInfo"));
        String flowid = request.getParameter("flowid");
        String formid = request.getParameter("formid");
        String method = request.getParameter("method");
        HashMap hm = new HashMap();
        // Both commands receive the same map of flowid and formid; a missing parameter is stored
        // as null.
        hm.put("flowid", flowid);
        hm.put("formid", formid);
        try {
            CommandResponse cp = null;
            // A missing or different method value falls through to the full form preview.
            if ("getButtonsListPreview".equals(method)) {
                cp = tranUtil.doProcess(hm, "getButtonsListPreview",
                        "previewFormService", userInfo);
                request.setAttribute("list", (List) cp.getData().get("list"));
                return actionmapping.findForward("toolbar");
            }
            cp = tranUtil.doProcess(hm, "getPreviewForm", "previewFormService",
                    userInfo);
            // Null is tested first so the flag getters are reached only on a real response.
            if (cp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return actionmapping.findForward("error");
            } else if (cp.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + cp.getRetMsg());
                return actionmapping.findForward("error");
            } else if (cp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + cp.getRetMsg());
                return actionmapping.findForward("error");
            }
            HashMap hmap = cp.getData();
            // The data keys are published under the same names, workItemlist and formInfo.
            request.setAttribute("workItemlist", hmap.get("workItemlist"));
            request.setAttribute("formInfo", hmap.get("formInfo"));
            return actionmapping.findForward("success");
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionmapping.findForward("error");
        }
    }
}
