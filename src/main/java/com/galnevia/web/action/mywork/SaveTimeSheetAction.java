/*
 * Collects a weekly timesheet grid from request parameters and hands it to the work service,
 * either saving it or also submitting it. One MyTaskTimesheetVO is built per "ptt" value and
 * filled from parameters whose names end with that value. The list goes to myWorkService through
 * TranUtil together with the parsed start and end dates. Any parsing or service failure forwards
 * to "error" with an "errorMessage" request attribute; success logs the elapsed time and forwards
 * to "success".
 */
package com.galnevia.web.action.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * 保存个人工时，或者是同时提交。
 */

public class SaveTimeSheetAction extends Action {

    private ILogger log = LoggerManager.getInstance().create(SaveTimeSheetAction.class.getName());

    @SuppressWarnings({ "unchecked", "deprecation" })
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws ParseException, CommandException, IOException {

        // Start time for the elapsed milliseconds logged just before the success forward.
        long callTime = System.currentTimeMillis();

        HttpSession session = request.getSession();
        TranUtil tu = new TranUtil();
        // 获取全局信息
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        // The one "yyyy-MM-dd" formatter parses both the per-task forecast dates and the overall
        // start and end dates.
        simpleDateFormat.applyPattern("yyyy-MM-dd");

        // These dates are parsed only after the loop, outside the first try block, so a
        // ParseException there is thrown from execute rather than forwarding to "error".
        String beginDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");

        ArrayList<MyTaskTimesheetVO> l = new ArrayList<MyTaskTimesheetVO>();

        try {

            // Each value has the form project_task_timesheet, for example "12_345_6" gives
            // projectid 12, taskid 345 and timesheetid 6. The whole value is also the suffix of
            // that row's other parameter names.
            String[] fields = request.getParameterValues("ptt");

            // With no "ptt" values the loop is skipped and an empty task list is still sent to the
            // service.
            for (int f = 0; fields != null && f < fields.length; f++) {
                String value = fields[f];
                MyTaskTimesheetVO ttv = new MyTaskTimesheetVO();

                // Segments after the third are ignored; fewer than three, or a non-number, throws
                // and is caught below.
                String[] splitValue = value.split("_");

                ttv.taskid = Integer.parseInt(splitValue[1]);
                ttv.projectid = Integer.parseInt(splitValue[0]);
                ttv.timesheetid = Integer.parseInt(splitValue[2]);

                // A missing or empty percent becomes 0.0; otherwise the parsed value is rounded
                // with NumberUtils.round.
                String sf = request.getParameter("rw_wcd_" + value);
                if (sf == null || sf.equals("")) {
                    ttv.percent = 0.0;
                } else {
                    ttv.percent = Double.parseDouble(sf);
                    ttv.percent = NumberUtils.round(ttv.percent);
                }

                sf = request.getParameter("rw_sygs_" + value);
                if (sf == null || sf.equals("")) {
                    ttv.remainwork = 0.0;
                } else {
                    ttv.remainwork = Double.parseDouble(sf);
                    ttv.remainwork = NumberUtils.round(ttv.remainwork);
                }

                // A blank forecast date leaves forecastfinish unset rather than defaulting it.
                sf = request.getParameter("rw_ycwcrq_" + value);
                if (sf != null && !sf.equals("")) {
                    ttv.forecastfinish = simpleDateFormat.parse(sf);
                }

                // Keys are zero-padded to two digits, for example i=3 gives WORKTIME_USERDEFINE03
                // and i=10 gives WORKTIME_USERDEFINE10. Only absent parameters are skipped, so an
                // empty string is still stored.
                Map useDefineMap = new HashMap();
                for (int i = 1; i <= 10; i++) {
                    sf = request.getParameter("rw_fenlei" + i + "_" + value);
                    if (sf != null) {
                        useDefineMap.put("WORKTIME_USERDEFINE" + (i == 10 ? "" : "0") + i, sf);
                    }
                }
                ttv.worktimeUserdefine = useDefineMap;

                // Phase and type fall back to -1 when the parameter is missing.
                ttv.taskPhase = RequestUtils.getIntParameter(request, "rw_taskPhase_" + value, -1);
                ttv.taskType = RequestUtils.getIntParameter(request, "rw_taskType_" + value, -1);

                // Columns 0 to 6 are the seven days, passed to addTimeSheet as days 1 to 7. Blank
                // hours count as 0, status defaults to 0, and remark may be null.
                for (int i = 0; i <= 6; i++) {

                    String taskWorkTime = request.getParameter("rw_gx_" + value + "_" + i);
                    if (taskWorkTime != null) {
                        taskWorkTime = taskWorkTime.trim();
                    }
                    String taskNonWorkTime = request.getParameter("rw_gxot_" + value + "_" + i);
                    if (taskNonWorkTime != null) {
                        taskNonWorkTime = taskNonWorkTime.trim();
                    }
                    double worktime = 0;
                    if (taskWorkTime != null && !taskWorkTime.equals("")) {
                        worktime = Double.parseDouble(taskWorkTime);
                    }
                    double noworktime = 0;
                    if (taskNonWorkTime != null && !taskNonWorkTime.equals("")) {
                        noworktime = Double.parseDouble(taskNonWorkTime);
                    }
                    String remark = request.getParameter("rw_remark_" + value + "_" + i);
                    ttv.addTimeSheet(i + 1, worktime, noworktime, RequestUtils.getIntParameter(request, "rw_status_" + value + "_" + i, 0), remark);
                }
                l.add(ttv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

        HashMap hmIn = new HashMap();
        hmIn.put("startdate", simpleDateFormat.parse(beginDate));
        hmIn.put("enddate", simpleDateFormat.parse(endDate));
        hmIn.put("tasklist", l);

        String type = request.getParameter("type");

        try {
            // Only type "1" submits; any other or missing type just saves.
            CommandResponse html = tu.doProcess(hmIn, (type != null && type.equals("1") ? "submittimesheet" : "savetimesheet"), "myWorkService",
                    userInfo);
            // A null response, a fail flag and an exception flag are checked in that order, each
            // forwarding to "error" with its own message.
            if (html == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return mapping.findForward("error");
            } else if (html.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + html.getRetMsg());
                return mapping.findForward("error");
            }
            if (html.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + html.getRetMsg());
                return mapping.findForward("error");
            }
            // The returned data is read but not used.
            html.getData();

            long et = System.currentTimeMillis();
            log.info("[" + userInfo.getLoginName() + "][保存个人报工][" + (et - callTime) + " ms ]");

            return mapping.findForward("success");
        } catch (CommandException e) {

            // Covers a CommandException thrown by doProcess itself, as distinct from a failure
            // reported inside the response.
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
    }
}
