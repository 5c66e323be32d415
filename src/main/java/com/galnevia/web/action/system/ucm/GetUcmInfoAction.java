/*
 * Loads the data stored for one task in a project from the "ucmService" back end, using the
 * "getUcminfo" command, for the session user. The task and project IDs come from request
 * parameters, or from request attributes when the action is reached by a forward. The response's
 * "vo", "taskInfo" and "changefile" entries are put on the request for the "success" view, next to
 * the two IDs. A null response, a set fail or exception flag, or any exception leads to the
 * "error" forward with an "errorMessage" attribute.
 */
package com.galnevia.web.action.system.ucm;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.ucm.vo.UcmInfoVO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetUcmInfoAction extends Action {

    public GetUcmInfoAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo uInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil tran = new TranUtil();
        String taskid = request.getParameter("taskID");
        String projectid = request.getParameter("projectID");
        // Only a missing taskID triggers the fallback, and both IDs are then replaced by their
        // attributes together. If taskID is present but projectID is not, projectID is sent as
        // null. If only projectID is present, it is overwritten by the attribute value.
        if (taskid == null) {
            taskid = (String) request.getAttribute("taskID");
            projectid = (String) request.getAttribute("projectID");
        }
        HashMap hm = new HashMap();
        hm.put("taskID", taskid);
        hm.put("projectID", projectid);
        try {
            CommandResponse respond = tran.doProcess(hm, "getUcminfo", "ucmService", uInfo);
            if (respond == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }
            if (respond.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + respond.getRetMsg());
                return mapping.findForward("error");
            }
            if (respond.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + respond.getRetMsg());
                return mapping.findForward("error");
            }
            // The three-step check above guarantees a non-null response that is neither failed nor
            // exceptional before its data is read.
            request.setAttribute("displayFlag", String.valueOf(respond.getDisplayFlag()));
            // The casts assume "vo" holds a UcmInfoVO and "taskInfo" holds a TaskInfoVO. Any other
            // type throws a ClassCastException, which the broad catch below sends to the error
            // view.
            UcmInfoVO vo = (UcmInfoVO) respond.getData().get("vo");
            TaskInfoVO taskVo = (TaskInfoVO) respond.getData().get("taskInfo");
            ArrayList changefile = (ArrayList) respond.getData().get("changefile");
            request.setAttribute("changefile", changefile);
            // The IDs are echoed back as attributes so that the view, or another action reached by
            // forward, can find them under the same names.
            request.setAttribute("taskID", taskid);
            request.setAttribute("projectID", projectid);
            request.setAttribute("taskInfo", taskVo);
            request.setAttribute("vo", vo);
            // A success message already on the request, for example from an earlier step of the
            // same request, is kept in place of the service's message.
            request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : respond.getRetMsg());
            return mapping.findForward("success");
        } catch (Exception ex) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
            return mapping.findForward("error");
        }
    }
}
