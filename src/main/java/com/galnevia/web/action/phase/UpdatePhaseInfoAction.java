/*
 * Builds a PhaseVO from the phase edit form and sends it with phaseID and projectID to the
 * "updatePhaseInfo" command of phaseManageService. Dates are normalised by getNull, a missing end
 * date copies the start date, and when only one plan date remains the other is derived one day
 * away. Numeric fields go through CommonUtilFunction.parseDouble, and the complete percent is
 * scaled from 0–100 to a fraction. The session user and the current time are stamped as modifier
 * and modify date, and the call forwards to "error" or "success".
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePhaseInfoAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        DateUtil du = new DateUtil();

        // This timestamp becomes the VO's modifydate.
        String currentTime = du.getTimeNow(new Date());
        // The session user's id must be numeric; it is recorded as the phase's modifier.
        int userid = Integer.parseInt(userInfo.getUserID());

        TranUtil tu = new TranUtil();
        String phaseID = request.getParameter("phaseID");
        String projectID = request.getParameter("projectID");
        String phasename = request.getParameter("phasename");
        String description = request.getParameter("description");
        String ismantory = request.getParameter("ismantory");
        String remark = request.getParameter("remark");
        // ismantory becomes "1" unless the parameter is exactly "0", so null, "" and "2" all give
        // 1.
        if (ismantory ==null || !ismantory.equals("0")) {
            ismantory = "1";
        }
        String delayreason = request.getParameter("delayreason");
        String fixworkflow = request.getParameter("fixworkflow");
        String strategy = request.getParameter("strategy");
        String remark2 = request.getParameter("remark2");
        String IsCanEdit = request.getParameter("isCanEdit");
        IsCanEdit = IsCanEdit == null ? "" : IsCanEdit;

        PhaseVO vo = new PhaseVO();
        vo.percent = CommonUtilFunction.parseDouble(request.getParameter("percent"));

        vo.planstartdate = this.getNull(request.getParameter("planStartDate"));
        // Only an absent planEndDate copies the start date. An empty one becomes null through
        // getNull and is then filled by the one-day derivation below.
        if (request.getParameter("planEndDate") == null) {
            vo.planenddate = this.getNull(request.getParameter("planStartDate"));
        } else {
            vo.planenddate = this.getNull(request.getParameter("planEndDate"));
        }
        vo.actualstartdate = this.getNull(request.getParameter(
                "actualStartDate"));
        // Actual dates get the same fallback to the start date, but no one-day derivation is
        // applied to them.
        if (request.getParameter("actualEndDate") == null) {
            vo.acutalenddate = this.getNull(request.getParameter(
                    "actualStartDate"));
        } else {
            vo.acutalenddate = this.getNull(request.getParameter(
                    "actualEndDate"));
        }
        try {
            // If only the plan end is known, the start is set one day earlier. Date normalises
            // out-of-range days, so a day-1 end rolls back to the last day of the previous month.
            if (vo.planstartdate == null &&
                    vo.planenddate != null) {
                // A midnight time is appended before parsing, and the result is formatted back to
                // yyyy-MM-dd.
                Date tempdDate = du.convertStringToDate(vo.planenddate +
                        " 00:00:00");
                tempdDate.setDate(tempdDate.getDate() - 1);
                vo.planstartdate = du.getDateTime("yyyy-MM-dd", tempdDate);
            }
            // After the first branch fills the start date, both dates are set, so at most one of
            // these branches runs.
            if (vo.planstartdate != null &&
                    vo.planenddate == null) {
                Date tempdDate = du.convertStringToDate(vo.planstartdate +
                        " 00:00:00");
                tempdDate.setDate(tempdDate.getDate() + 1);
                vo.planenddate = du.getDateTime("yyyy-MM-dd", tempdDate);
            }
        }catch (ParseException e) {

        }

        // The form sends a percentage, so a submitted 75 is stored as 0.75.
        vo.completepercent = CommonUtilFunction.parseDouble(request.getParameter("completepercent"))/100;

        vo.planworkload = CommonUtilFunction.parseDouble(request.getParameter("planworkload"));
        vo.planpercent = CommonUtilFunction.parseDouble(request.getParameter("planpercent"));
        vo.actualpercent = CommonUtilFunction.parseDouble(request.getParameter("actualpercent"));
        vo.actualWorkload = CommonUtilFunction.parseDouble(request.getParameter("actualWorkload"));

        vo.ismantory = Integer.parseInt(ismantory);
        // fixworkflow is 1 only for exactly "1"; any other value, including an absent one, stores
        // 0.
        if (fixworkflow == null || !fixworkflow.equals("1")) {
            vo.fixworkflow = 0;
        } else {
            vo.fixworkflow = 1;
        }
        vo.delayreason = delayreason;
        vo.strategy = strategy;
        vo.remark2 = remark2;

        vo.phasename = phasename;
        vo.description = description;
        vo.remark = remark;
        vo.modifydate = currentTime;
        vo.modifyperson = userid;

        HashMap requestParameter = new HashMap();
        requestParameter.put("phaseID", phaseID);
        requestParameter.put("projectID", projectID);
        requestParameter.put("phaseInfo", vo);

        CommandResponse cr;
        try {
            cr = tu.doProcess(requestParameter, "updatePhaseInfo",
                              "phaseManageService", userInfo);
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

    /**
     * Returns the trimmed string, or null if it is null or blank.
     * @param str String
     * @return String
     */
    public String getNull(String str) {
        // Every date parameter passes through here, so blank and missing values both become null,
        // which is what the date fallbacks in execute test for.
        if (str == null) {
            return null;
        }
        if (str.trim().equals("")) {
            return null;
        }
        return str.trim();
    }
}
