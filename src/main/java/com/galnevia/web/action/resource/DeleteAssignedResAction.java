/*
 * Deletes a resource assignment: the first semicolon-separated field of the info parameter becomes
 * a Long assignment id, which goes with the remark to the delassignedres operation of
 * resteamMgrService through TranUtil. The response is checked for null, then its failure flag,
 * then its exception flag, each leading to the error forward with an errorMessage; on success the
 * team id, project id and project name are copied from the parameters into request attributes.
 */
package com.galnevia.web.action.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class DeleteAssignedResAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	public DeleteAssignedResAction() {
	}

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    TranUtil pu=new TranUtil();
    String teamid=request.getParameter("teamID");
    String projectID=request.getParameter("projectID");
    String projectName=request.getParameter("projectName");
    String info=request.getParameter("info");
    // Only the first field is used, so "42;x;y" gives assignment id 42; a missing info parameter
    // or a non-numeric first field throws before the try and is not caught here.
    String[] infos=info.split(";");
    String assignmentid=infos[0];
    String remark=request.getParameter("remark");
    
    HashMap paraMap = new HashMap();
    paraMap.put("assignmentid", new Long(assignmentid));
    // A missing remark parameter puts null into the map.
    paraMap.put("remark", remark);
    try {
      CommandResponse response1 = pu.doProcess(paraMap,"delassignedres","resteamMgrService",userInfo);
      if (response1 == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      else if (response1.getFailFlag()) {
        request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
        return mapping.findForward("error");
      }
      else if (response1.getIsException()) {
        request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
        return mapping.findForward("error");
      }

      request.setAttribute("teamID", teamid);
      request.setAttribute("projectID", projectID);
      request.setAttribute("projectName", projectName);
      return mapping.findForward("success");
    }
    catch (Exception ex) {
      // Any exception from doProcess is logged by its message only, and that message is appended
      // to the error text shown to the user.
      log.error(ex.getMessage());
      request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
      return mapping.findForward("error");
    }
  }
}
