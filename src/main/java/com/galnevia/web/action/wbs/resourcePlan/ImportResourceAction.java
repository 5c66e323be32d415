/*
 * Takes an uploaded Excel file from UploadFileForm, builds a ReadResXlsFile from its input stream,
 * then calls getResourceInfoList with the project ID and forwards to success. Each of the three
 * steps has its own try block. Any exception in one of them sets a "文件错误!" errorMessage with the
 * exception text and returns the error forward.
 */
package com.galnevia.web.action.wbs.resourcePlan;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 导入资源EXCEL文件
 */
public class ImportResourceAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil o_TranUtil = new TranUtil();

		String projectId = request.getParameter("projectID");

		DateUtil o_DateUtil = new DateUtil();
		DateUtil.getTimeNow(new Date());

		// Runs outside any try block: the session must hold a userInfo whose user ID parses as an
		// int, or the exception leaves execute.
		int userID = Integer.parseInt(userInfo.getUserID());
		UploadFileForm uploadForm = (UploadFileForm) form;
		FormFile formFile = uploadForm.getFile();
		//上传的EXCEL文件
		InputStream ins = null;
		ReadResXlsFile resFile = null;
		try {
			// A form with no file leaves formFile null, so this call fails inside the try and goes
			// to the error forward.
			ins = formFile.getInputStream();
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误!"+e.getMessage());
			return mapping.findForward("error");
		}
		try {
			resFile = new ReadResXlsFile(ins);
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误!"+e.getMessage());
			return mapping.findForward("error");
		} finally {
			// the workbook is read whole when it is built
			try { ins.close(); } catch (Exception ex) { }
		}
		// 读取EXCEL文件中的资源列表
		try {
			// projectID is parsed here, so a missing or non-numeric value shows up as a file
			// error.
			resFile.getResourceInfoList(Long.parseLong(projectId));
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误!"+e.getMessage());
			return mapping.findForward("error");
		}
		HashMap h_hsMapIn = new HashMap();
		h_hsMapIn.put("projectID", projectId);

		return mapping.findForward("success");

	}

}
