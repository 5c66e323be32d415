/*
 * Loads a file and its version list through the getFileVersions command of fileManageService for
 * the success view. fileinfoid and folderPath come from request parameters first and request
 * attributes second, and folderPath falls back to an empty string. These, the user ID and the
 * configured FileManagerPath form the transaction map for TranUtil.doProcess. Errors are checked
 * in the same null, fail-flag, exception-flag order as the single-file lookup, each forwarding to
 * error.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetFileVersionsAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    TranUtil tranUtil = new TranUtil();
    String folderPath = request.getParameter("folderPath");
    String fileinfoid = request.getParameter("fileinfoid");
    // When the parameter is absent, a value already stored on the request as an attribute is used
    // instead; fileinfoid stays null if neither exists.
    if (fileinfoid == null) {
      fileinfoid = (String)request.getAttribute("fileinfoid");
    }
    if (folderPath == null) {
      folderPath = (String)request.getAttribute("folderPath");
    }
    // Defaulting here means both the service and the view receive an empty string rather than null
    // when no folder is given.
    if (folderPath == null)
      folderPath = "";
    String systemPath = "";
    // If FileManagerPath cannot be read, the error page is shown and the service is not called.
    try {
      systemPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
    } catch (SystemConfigException ex) {
      ex.printStackTrace();
      request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
      return mapping.findForward("error");
    }
    HashMap txnData = new HashMap();
    txnData.put("fileinfoid", fileinfoid);
    txnData.put("systempath", systemPath);
    txnData.put("userID", userInfo.getUserID());
    // Unlike the single-file lookup, folderPath is also sent to the service.
    txnData.put("folderPath", folderPath);
    try {
      CommandResponse res = tranUtil.doProcess(txnData, "getFileVersions", "fileManageService", userInfo);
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
      FIleInfoVO vo = (FIleInfoVO)res.getData().get("vo");
      request.setAttribute("fileinfo", vo);
      // verList is stored without a cast, so its type is whatever the service returns under that
      // key.
      Object verList = res.getData().get("verList");
      request.setAttribute("verList", verList);
      request.setAttribute("folderPath", folderPath);
      request.setAttribute("systempath", systemPath);
      String displayFlag = (String)res.getData().get("displayFlag");
      request.setAttribute("displayFlag", displayFlag);
      // An existing successMessage attribute or a message parameter takes precedence over the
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
