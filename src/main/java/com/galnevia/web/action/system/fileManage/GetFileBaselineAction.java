/*
 * Fetches the version list for one file's baseline and exposes it to the view. Object type and id
 * come from parameters or, when objecttype is absent, from attributes set by a forwarding action;
 * the file id falls back the same way. These, a fixed file type "0", the baseline id and the
 * session user's id are sent through TranUtil as the "getFileBaseline" command to
 * ACLManageService. A null, failed or exceptional response goes to "error"; otherwise the version
 * list and the inputs become request attributes and "success" is returned.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFileBaselineAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    String objectType = request.getParameter("objecttype");
    String objectId = request.getParameter("objectID");
    // objectType and objectId are replaced together, so an objectID parameter is ignored whenever
    // objecttype is missing.
    if (objectType == null) {
      objectType = (String)request.getAttribute("objecttype");
      objectId = (String)request.getAttribute("objectID");
    }
    String fileinfoid = request.getParameter("fileinfoid");
    // baseid is read only from the parameters and may be null in the command data.
    String baseid = request.getParameter("baseid");
    if (fileinfoid == null) {
      fileinfoid = (String)request.getAttribute("fileinfoid");
    }
    // The file type is always "0" here and is echoed back to the view as filetype.
    String filetype = "0";
    HashMap txnData = new HashMap();
    txnData.put("objecttype", objectType);
    txnData.put("objectID", objectId);
    txnData.put("filetype", filetype);
    txnData.put("fileinfoid", fileinfoid);
    txnData.put("baseid", baseid);
    txnData.put("userID", userInfo.getUserID());
    try {
      CommandResponse res = tranUtil.doProcess(txnData, "getFileBaseline", "ACLManageService", userInfo);
      if (res == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        return mapping.findForward("error");
      }
      if (res.getFailFlag()) {
        request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
        return mapping.findForward("error");
      }
      if (res.getIsException()) {
        request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
        return mapping.findForward("error");
      }
      List versionList = (List)res.getData().get("versionList");
      request.setAttribute("versionList", versionList);
      request.setAttribute("fileinfoid", fileinfoid);
      request.setAttribute("filetype", filetype);
      request.setAttribute("objecttype", objectType);
      request.setAttribute("objectID", objectId);
      // Here the display flag comes from the response's own getDisplayFlag(), not from its data
      // map as in the ACL and baselines actions.
      request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
      // A message already set upstream or passed as the message parameter keeps priority over the
      // service's retMsg.
      if ((request.getAttribute("successMessage") == null && request.getParameter("message") == null))
        request.setAttribute("successMessage", res.getRetMsg());
      return mapping.findForward("success");
    } catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
