/*
 * Takes a spreadsheet uploaded through a Struts form and hands its input stream to the
 * feeManagerImportExcelService "importExcel" command, together with objectID and projectID, in one
 * HashMap. The file is accepted when its content type is "application/vnd.ms-excel" or when its
 * name contains ".xls". Each outcome is left in request attributes, and the action forwards to
 * "success" or "error".
 */
package com.galnevia.web.action.finance.feeManager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.WorkItemImportExcelActionForm;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 处理excel导入
 *
 */
public class FeeManagerImportExcelAction extends Action
{
  /**
   * The logger is named after the runtime class and is used only when the uploaded stream cannot
   * be opened.
   */
  private ILogger log =  LoggerManager.getInstance().create(this.getClass().getName());

  public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
  {
    HttpSession sess = request.getSession();
    TranUtil tu = new TranUtil();
    UserInfo userInfo = (UserInfo)sess.getAttribute("userInfo");

    // The form must be a WorkItemImportExcelActionForm, or the cast throws ClassCastException. The
    // form must also hold a file, because its name and content type are read at once.
    WorkItemImportExcelActionForm workItemImportExcelActionForm = (WorkItemImportExcelActionForm)form;
    FormFile theFile = workItemImportExcelActionForm.getTheFile();
    String theFileName = theFile.getFileName();
    // The name test is a substring match, so "fees.xlsx" or "a.xls.txt" passes even with a
    // different content type.
    if ((theFile.getContentType().equals("application/vnd.ms-excel")) || (theFileName.contains(".xls")))
    {
      HashMap reqKey = new HashMap();
      String projectID = request.getParameter("projectID");
      String objectID = request.getParameter("objectID");
      reqKey.put("objectID", objectID);
      reqKey.put("projectID", projectID);
      try
      {
        // The stream itself is passed on rather than its contents, so the service does the
        // reading.
        reqKey.put("inputStream", theFile.getInputStream());
      } catch (IOException e2) {
        // The failure is logged and printed, and the error page shows the exception message.
        this.log.error(e2.fillInStackTrace());
        e2.printStackTrace();
        request.setAttribute("errorMessage", "未知的错误信息!" + e2.getMessage());
        return mapping.findForward("error");
      }
      try
      {
        CommandResponse cr = tu.doProcess(reqKey, "importExcel", "feeManagerImportExcelService", userInfo);
        // Each of the three checks forwards to "error" with its own message. Only a response that
        // passes all three reaches the success branch.
        if (cr == null)
        {
          request.setAttribute("errorMessage", "没有完成调用");
          return mapping.findForward("error");
        }
        if (cr.getFailFlag())
        {
          request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
          return mapping.findForward("error");
        }

        if (cr.getIsException())
        {
          request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
          return mapping.findForward("error");
        }
        // Whatever the service returned under "errorInfo" is exposed to the success page, along
        // with objectID and reflashFlag set to "0".
        request.setAttribute("errorInfo", cr.getData().get("errorInfo"));
        request.setAttribute("objectID", objectID);
        request.setAttribute("reflashFlag", "0");
        return mapping.findForward("success");
      }
      catch (CommandException e1) {
        request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
        return mapping.findForward("error");
      }
    }
    
    // This is reached only when the file fails both the content-type test and the name test.
    request.setAttribute("errorMessage", "调用错误信息! 文件类型不对");
    return mapping.findForward("error");
  }
}
