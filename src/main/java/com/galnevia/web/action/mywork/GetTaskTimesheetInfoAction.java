/*
 * Returns timesheet information for one task as raw text written to the HTTP response rather than
 * as a rendered page. The taskids parameter is split into project, task and timesheet IDs, which
 * go with the start and end dates to getTaskTimesheetInfo on myWorkService. On success the msg
 * string from the response data is printed to the response writer, and the method returns the
 * forward found under an empty name. Failures set errorMessage and forward to "error".
 */
package com.galnevia.web.action.mywork;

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

public class GetTaskTimesheetInfoAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response){
        HttpSession ss = request.getSession();
        TranUtil tu = new TranUtil();
        UserInfo userInfo = (UserInfo)ss.getAttribute("userInfo");
        String taskids = request.getParameter("taskids");
        String start = request.getParameter("startDate");
        String end = request.getParameter("endDate");

        // taskids is "projectID_taskID_timesheetid"
        String projectID = taskids.split("_")[0];
        // Each part comes from a separate split. "12_345_6789" gives projectID "12", taskID "345"
        // and timesheetid "6789"; segments after the third are ignored. Fewer than three segments
        // throw ArrayIndexOutOfBoundsException here, outside the try, so that case never reaches
        // the error forward.
        String taskID = taskids.split("_")[1];
        String timesheetid = taskids.split("_")[2];
        HashMap input = new HashMap();
        input.put("projectID",projectID);
        input.put("taskID",taskID);
        // Both dates are passed as raw strings; nothing here parses or checks them.
        input.put("startDate",start);
        input.put("endDate",end);
        input.put("timesheetid",timesheetid);
      try {
        CommandResponse cr = tu.doProcess(input ,"getTaskTimesheetInfo", "myWorkService",userInfo);
        if (cr == null) {
          request.setAttribute("errorMessage", "没有完成调用");
          return mapping.findForward("error");
        }
        if (cr.getFailFlag()) {
          request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
          return mapping.findForward("error");
        }
        if (cr.getIsException()) {
          request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
          return mapping.findForward("error");
        }
      String msg = (String)cr.getData().get("msg");
      request.setAttribute("projectID",projectID);
      // PrintWriter.print writes "null" when msg is missing; an IOException from getWriter falls
      // to the generic catch.
      response.getWriter().print(msg);
    } catch (CommandException ce) {
      request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
      return mapping.findForward("error");
    } catch (Exception e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
      return mapping.findForward("");
    }
}
