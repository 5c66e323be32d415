/*
 * Receives an uploaded spreadsheet and hands it to the budget import service. It checks the file
 * type, then puts the file's input stream, projectID and objectID into a parameter map. TranUtil
 * runs "importExcel" on "budgetManagerImportExcelService" with the session's userInfo. Any
 * rejection, I/O failure, empty response, failed or exceptional response, or CommandException sets
 * "errorMessage" and forwards to "error". Otherwise the service's "errorInfo" entry and the
 * objectID are exposed to the "success" view.
 */
package com.galnevia.web.action.finance.budgetManager;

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

public class BudgetManagerImportExcelAction extends Action {

	private ILogger log;

	public BudgetManagerImportExcelAction() {
		this.log = LoggerManager.getInstance().create(this.getClass().getName());
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		WorkItemImportExcelActionForm checkForm = (WorkItemImportExcelActionForm) form;
		FormFile file = checkForm.getTheFile(); //读取该文件

		// The file passes if either test holds. A name such as "plan.xlsx" is accepted because it
		// contains ".xls", even when its content type is different.
		if (!(file.getContentType().equals("application/vnd.ms-excel") || file
				.getFileName().contains(".xls"))) {
			request.setAttribute("errorMessage",
					"调用错误信息! 文件类型不对");
			return mapping.findForward("error");
		}

		HashMap param = new HashMap();
		
		String projectID = request.getParameter("projectID");
		
		String objid = request.getParameter("objectID");
		
		param.put("objectID",objid);
		
		param.put("projectID", projectID);

		// If the stream cannot be opened, the error is logged and the request forwards to
		// "error" without calling the service.
		try {
			// The open stream goes to the service through the map and is not closed in this
			// method.
			param.put("inputStream", file.getInputStream());

		} catch (IOException e) {
			this.log.error(e.fillInStackTrace());
			e.printStackTrace();
			request.setAttribute("errorMessage", "调用错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		try {
  
			CommandResponse res = tu.doProcess(param, "importExcel",
				"budgetManagerImportExcelService", userinfo);
			// The checks run in this order: a null response, then the fail flag, then the
			// exception flag. Each one stops the request with its own message before getData is
			// read.
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			;
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ res.getRetMsg());
				return mapping.findForward("error");
			}

			HashMap hs = res.getData();
			// errorInfo is passed to the view as-is, so whatever the service reports about
			// rejected rows reaches the page even on the success path.
			Object errorInfo = hs.get("errorInfo");
			request.setAttribute("errorInfo", errorInfo);
			request.setAttribute("objectID",objid);
			request.setAttribute("reflashFlag", "0");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("success");

	}
}
