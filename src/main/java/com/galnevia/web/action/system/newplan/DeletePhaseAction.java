/*
 * Deletes a project's phases through the "deletePhase" command of "newphaseManageService" and
 * answers with a single-quoted JSON object instead of a page. The body is {'success':true} when
 * the call succeeds, and otherwise success false with the error message. A null response and both
 * failure flags are thrown as plain Exceptions, so they reach the same JSON error path as a
 * CommandException.
 */
package com.galnevia.web.action.system.newplan;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 删除阶段Action
 */
public class DeletePhaseAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {
    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

    String strprojectID = request.getParameter("projectID");//工程ID
    HashMap map = new HashMap();
    map.put("projectID", strprojectID);

    CommandResponse respone = null;
    StringBuffer json = new StringBuffer();
    /*    将得到的projectID放置在tranUtil中*/
    tranUtil.setProjectId(Integer.parseInt(strprojectID));
    try {
      respone = tranUtil.doProcess(map, "deletePhase", "newphaseManageService",
          userInfo);

      if (respone == null) {
        throw new Exception("没有完成调用");
      } else if (respone.getFailFlag()) {
        throw new Exception("调用错误信息!" + respone.getRetMsg());
      } else if (respone.getIsException()) {
        throw new Exception("调用错误信息!" + respone.getRetMsg());
      } else {
        HashMap retMap = respone.getData();
        json.append("{'success':true}");
      }
    } catch (CommandException e) {
      json.append("{'success':false,'errMessage':'" + "错误信息:"
          + e.getMessage() + "'}");
    } catch (Exception e) {
      e.printStackTrace();
      json.append("{'success':false,'errMessage':'" + "错误信息:" + e.getMessage()
          + "'}");
    }

    // Line breaks are stripped so that an error message spanning several lines still yields one
    // line of output.
    try {
      response.getWriter().write(
          json.toString().replaceAll("\n", "").replaceAll("\r", ""));
      response.getWriter().close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return mapping.findForward("");
  }
}
