/*
 * Returns a file's full storage path as the raw response body, for callers that read the text
 * directly rather than a rendered page. It reads the configured FileManagerPath prefix and asks
 * fileManageService's "getFileAllPath" command for the file's relative path at a given version. It
 * then prints the prefix followed by that path. Any unsuccessful response prints the literal text
 * "error" instead, and exceptions during the call go to the "error" forward.
 */
package com.galnevia.web.action.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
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

public class GetFileAllPathAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    HttpSession session = request.getSession();
    TranUtil tranUtil = new TranUtil();
    UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
    String fileinfoid = request.getParameter("fileinfoid");
    String version = request.getParameter("version");
    // A missing version parameter defaults to "0", which is passed to the service as is.
    if (version == null) {
      version = "0";
    }
    String systemPath = "";
    // If the configuration lookup fails, the stack trace is printed and the prefix stays empty, so
    // only the relative path gets printed.
    try {
      systemPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
    } catch (SystemConfigException ex) {
      ex.printStackTrace();
    }
    HashMap txnData = new HashMap();
    txnData.put("fileinfoid", fileinfoid);
    txnData.put("version", version);
    try {
      CommandResponse res = tranUtil.doProcess(txnData, "getFileAllPath", "fileManageService", userInfo);
      if (res == null) {
        request.setAttribute("errorMessage", "没有完成调用");
        // The body text "error" is what the caller reads; the errorMessage attribute is set
        // alongside it.
        response.getWriter().print("error");
        return mapping.findForward("");
      }
      if (res.getFailFlag()) {
        request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
        response.getWriter().print("error");
        return mapping.findForward("");
      }
      if (res.getIsException()) {
        request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
        response.getWriter().print("error");
        return mapping.findForward("");
      }
      String path = (String)res.getData().get("filepath");
      // The two parts are simply concatenated: with prefix "/data/files/" and filepath "a/b.doc"
      // the body is "/data/files/a/b.doc", and no separator is added between them.
      response.getWriter().print(systemPath + path);
      return mapping.findForward("");
    } catch (CommandException e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    } catch (Exception e) {
      request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
      return mapping.findForward("error");
    }
  }
}
