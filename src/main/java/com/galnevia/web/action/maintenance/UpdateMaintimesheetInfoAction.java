/*
 * Handles a request to update one maintenance timesheet entry. It copies the request parameters
 * into a MaintimesheetVO and passes it under the key "vo" to the updateMaintimesheetInfo operation
 * of maintenanceService through TranUtil. It then forwards to "success" or "error". Numeric
 * parameters are converted with CommonUtilFunction helpers, while the two actual dates are kept as
 * the raw request strings. Every failure path that is handled stores a message in the errorMessage
 * request attribute before forwarding to "error".
 */
package com.galnevia.web.action.maintenance;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.maintenance.vo.MaintimesheetVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateMaintimesheetInfoAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    HttpSession session = request.getSession();
    // The session must already hold a UserInfo under "userInfo"; it is handed unchanged to
    // doProcess.
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    DateUtil dateUtil = new DateUtil();
    dateUtil.getTimeNow(new Date());

    String description = request.getParameter("description");
    String resourceid = request.getParameter("resourceid");
    String actualstartdate = request.getParameter("actualstartdate");
    String actualenddate = request.getParameter("actualenddate");
    String actualworkload = request.getParameter("actualworkload");
    String remark = request.getParameter("remark");
    String maintenanceid = request.getParameter("maintenanceid");
    String maintimesheetid = request.getParameter("maintimesheetid");
    HashMap params = new HashMap();
    MaintimesheetVO maintimesheetVO = new MaintimesheetVO();
    maintimesheetVO.setMaintenanceid(CommonUtilFunction.parseInt(maintenanceid));
    maintimesheetVO.setDescription(description);
    maintimesheetVO.setResourceid(CommonUtilFunction.parseInt(resourceid));
    // The dates are stored as the unparsed parameter strings, so their format is whatever the form
    // submitted.
    maintimesheetVO.setActualstartdate(actualstartdate);
    maintimesheetVO.setActualenddate(actualenddate);
    maintimesheetVO.setActualworkload(CommonUtilFunction.parseDouble(actualworkload));
    maintimesheetVO.setRemark(remark);
    maintimesheetVO.setMaintimesheetid(CommonUtilFunction.parseInt(maintimesheetid));
    params.put("vo", maintimesheetVO);
    try {

      CommandResponse response1 = tranUtil.doProcess(params,
              "updateMaintimesheetInfo", "maintenanceService", userInfo);
      // The null check has to come first, because the flag checks below call methods on response1.
      if (response1 == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      // The fail flag is tested before the exception flag, so a response with both set reports the
      // fail message.
      if (response1.getFailFlag()) { // 失败情况
        request.setAttribute("errorMessage",
                             "调用错误信息!" + response1.getRetMsg());
        return mapping.findForward("error");
      }
      if (response1.getIsException()) {
        request.setAttribute("errorMessage",
                             "调用异常信息!" + response1.getRetMsg());
        return mapping.findForward("error");
      }

      Object obj = response1.getData();

      // On the success path, closeType "1" and displayFlag are the only request attributes this
      // action sets for the view.
      request.setAttribute("closeType", "1");
      request.setAttribute("displayFlag",
                           new Integer(response1.getDisplayFlag()));
      return mapping.findForward("success");

    }
    catch (CommandException e) {
      // Only CommandException is caught here; runtime exceptions are not handled by this method.
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }

  }
}
