/*
 * Saves planned workload and start and end dates for a set of project phases. Parallel request
 * arrays are turned into one update statement per phase. The statements are sent, with the phase
 * type and project id, to phaseIncomeManageService's saveProjectPhase action. The reply only
 * chooses the success or error forward; none of its data is used.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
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

public class SavePhaseIncomeList extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String actionName = "saveProjectPhase";
        String serviceName = "phaseIncomeManageService";
        UserInfo account = (UserInfo) request.getSession()
                .getAttribute("userInfo");
        TranUtil transUtil = new TranUtil();
        String phaseType = request.getParameter("phaseType");
        String projectID = request.getParameter("projectID");
        // The project id is parsed and set on TranUtil before anything else, so a missing or
        // non-numeric projectID throws here, outside the try.
        transUtil.setProjectId(Integer.parseInt(projectID));
        HashMap dataMap = new HashMap();
        dataMap.put("phaseType",phaseType);
        dataMap.put("projectID", projectID);
        String[] phaseId = request.getParameterValues("phaseId");
        String[] startDate = request.getParameterValues("startDate");
        String[] endDate = request.getParameterValues("endDate");
        String[] planWorkLoad = request.getParameterValues("planWorkload");
        // phaseId sets the statement count, and startDate, endDate and planWorkload are matched to
        // it by index, so each needs at least as many entries. With no phaseId parameter the array
        // is null and this line throws.
        String[] updateSql = new String[phaseId.length];
        for (int i = 0; i < phaseId.length; i++) {
            // Single quotes in the workload are doubled so the value stays inside its quoted SQL
            // literal, e.g. 1'5 becomes 1''5.
            String workload = planWorkLoad[i] == null ? null : planWorkLoad[i].replace("'", "''");
            long phase = Long.parseLong(phaseId[i].trim());
            // phaseId is trimmed and must parse as a long, so " 7 " ends the statement with where
            // phaseid = 7. The dates are inserted exactly as DateUtil.convertDate returns them,
            // with no quotes added here.
            updateSql[i] = "update pj_phase set "+"planworkload = '"+workload+"'"+", planstartdate = "+DateUtil.convertDate(startDate[i])+""+", planenddate = "+DateUtil.convertDate(endDate[i])+""+" where phaseid = "+phase+" ";
        }
        dataMap.put("updateSql", updateSql);
        dataMap.put("projectID",projectID);

        try {
            CommandResponse resp = null;
            resp = transUtil.doProcess(dataMap, actionName, serviceName,
                    account);
            if (resp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            }

            if (resp.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!"
                        + resp.getRetMsg());
                return mapping.findForward("error");
            }
            if (resp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!"
                        + resp.getRetMsg());
                return mapping.findForward("error");
            }
        } catch (CommandException ex) {
            request.setAttribute("errorMessage", "未知的错误信息!"
                    + ex.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }

}
