/*
 * Turns parallel arrays of milestone fields into a list of PhaseMilestoneVO and sends it with
 * projectID to the "updatePhaseMilestone" command of phaseManageService. Row i of each array makes
 * one VO, and every VO is stamped with the session user as modifier. With no phasemilestoneid
 * values it forwards to "success" without calling the service. A null, failed or exceptional
 * response forwards to "error" with an errorMessage attribute.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseMilestoneVO;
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

public class UpdatePhaseMilestoneAction extends Action{
    public UpdatePhaseMilestoneAction() {
        super();
    }

    /**
     * 根据页面提交的里程碑名称、描述、计划日期和实际日期,修改阶段里程碑
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        TranUtil tu = new TranUtil();

        String phaseID = request.getParameter("phaseID");
        String projectID = request.getParameter("projectID");
        //PhaseMilestoneVO 中数据存放
        String[] phasemilestoneid = request.getParameterValues("phasemilestoneid");
        String[] milestonename = request.getParameterValues("milestonename");
        String[] description = request.getParameterValues("description");
        String[] plandate = request.getParameterValues("plandate");
        String[] actualdate = request.getParameterValues("actualdate");

        // No milestone rows means there is nothing to update, so the action returns success before
        // building any VO.
        if(phasemilestoneid ==null) {
            return mapping.findForward("success");
        }

        PhaseMilestoneVO phaseMilestoneVO;

        ArrayList phaseMilestoneList = new ArrayList();
        // The loop length comes from phasemilestoneid. The other four arrays must have at least as
        // many entries, so three ids with only two names fails at i = 2 with
        // ArrayIndexOutOfBoundsException.
        for(int i= 0; i<phasemilestoneid.length;i++) {
            phaseMilestoneVO = new PhaseMilestoneVO();
            // Ids are parsed as long, so a non-numeric id throws NumberFormatException before the
            // service is called.
            phaseMilestoneVO.phasemilestoneid = Long.parseLong(phasemilestoneid[i]);
            phaseMilestoneVO.milestonename = milestonename[i];
            phaseMilestoneVO.description = description[i];
            phaseMilestoneVO.plandate = plandate[i];
            phaseMilestoneVO.actualdate = actualdate[i];
            // The session user id is parsed again for each row and gives the same modifier for
            // every VO.
            phaseMilestoneVO.modifyperson = Integer.parseInt(userInfo.getUserID());

            phaseMilestoneList.add(phaseMilestoneVO);
        }

        HashMap requestParameter = new HashMap();
        requestParameter.put("projectID", projectID);
        // The list keeps the order in which the rows were submitted.
        requestParameter.put("phaseMilestone", phaseMilestoneList);

        CommandResponse cr;
        try {
            cr = tu.doProcess(requestParameter, "updatePhaseMilestone",
                              "phaseManageService", userInfo);
            // Each failure stores a prefixed message and forwards to "error"; nothing is written
            // to the response body.
            if (cr == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (cr.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" +
                                     cr.getRetMsg());
                return mapping.findForward("error");
            } else if (cr.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" +
                                     cr.getRetMsg());
                return mapping.findForward("error");
            }
            cr.getData();

        } catch (CommandException ce) {
            request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}
