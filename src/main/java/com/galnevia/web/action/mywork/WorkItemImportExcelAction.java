/*
 * Imports work items from an uploaded Excel file for the object named by objectID, then forwards
 * to a result page. The upload form's file must pass a type check. Its input stream is then handed
 * to importExcel on workItemImportExcelService together with objectID. The reply decides between
 * the success and error forwards. Only CommandException is caught around the service call, so
 * other runtime exceptions propagate to Struts.
 */
package com.galnevia.web.action.mywork;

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

public class WorkItemImportExcelAction extends Action {

	private ILogger log = LoggerManager.getInstance().create(getClass().getName());
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		CommandResponse rtn = null;
		HashMap param = new HashMap();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		// WorkItemImportExcelActionForm是用户Form数据的映射
		WorkItemImportExcelActionForm WorkItemImportExcelForm = (WorkItemImportExcelActionForm) form;

		// 在这里得到用户上传过来的文件信息
		FormFile uploadFile = WorkItemImportExcelForm.getTheFile();

		// 验证上传的文件类型是不是Excel的文件类型
		if (!uploadFile.getContentType().equals("application/vnd.ms-excel")
				&& !uploadFile.getFileName().contains(".xls")) {
			request.setAttribute("errorMessage" , "调用错误信息! 文件类型不对");
			return mapping.findForward("error");
		}
		
		String objectID = request.getParameter("objectID");
		param.put("objectID", objectID);

		try {
			// The stream is opened here and read by the service; an IOException while opening it
			// ends the request on the error page before any service call.
			param.put("inputStream", uploadFile.getInputStream());
		} catch (IOException e) {
			log.error(e.fillInStackTrace());
			e.printStackTrace();
			request.setAttribute("errorMessage" , "调用错误信息! 文件读取失败");
			return mapping.findForward("error");
		}

		try {
			rtn = tranUtil.doProcess(param, "importExcel",
					"workItemImportExcelService", userInfo);
			// Null, failed or exception replies each go to the error page with a message built
			// from the service's return text.
			if (rtn == null) {
				request.setAttribute("errorMessage" , "没有完成调用");
				return mapping.findForward("error");
			}
			if (rtn.getFailFlag() == true) {
				request.setAttribute("errorMessage" , "调用错误信息!" + rtn.getRetMsg());
				return mapping.findForward("error");
			}
			if (rtn.getIsException() == true) {
				request.setAttribute("errorMessage" , "调用异常信息!" + rtn.getRetMsg());
				return mapping.findForward("error");
			}

			// errorInfo from the service data is exposed to the success page along with objectID,
			// and reflashFlag is set to 0 for that page.
			HashMap resultData = rtn.getData();
			request.setAttribute("errorInfo", resultData.get("errorInfo"));
			request.setAttribute("objectID", objectID);
			request.setAttribute("reflashFlag", "0");
			return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage" , "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
