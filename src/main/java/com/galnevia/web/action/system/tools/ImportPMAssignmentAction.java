/*
 * Reads PM assignment rows from an uploaded Excel file and hands the list to "pmAssignmentService"
 * through TranUtil. The work has three stages, each in its own try block: open the upload with
 * ReadExcelFileBean, extract the list, then run the command and map its response to the "success"
 * or "error" forward. Any failure stores a message in the "errorMessage" request attribute and
 * returns "error" at once, so a later stage never runs on a file that failed to read.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImportPMAssignmentAction extends Action{
	
	/**
	 * Action主控代码
	 * 
	 * @param ActionMapping
	 *            mapping
	 * @param ActionForm
	 *            form
	 * @param HttpServletRequest
	 *            request
	 * @param HttpServletResponse
	 *            response
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		
		// 获得页面表单
		UploadFileForm uploadForm = (UploadFileForm) form;
		// The form must be an UploadFileForm, or the cast above throws; its file field holds the
		// uploaded workbook.
		FormFile formFile = uploadForm.getFile();
		ReadExcelFileBean readExcelFileBean = null;
		try {
			readExcelFileBean = new ReadExcelFileBean(formFile.getInputStream());
			// After the bean takes the stream, only the bean is used, so the local file reference
			// is cleared.
			formFile = null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
		
		List pmAssginmentList=null;
		try {
			// This reader takes no database connection and no error list, so any problem in the
			// rows can only show up as an exception caught below.
			pmAssginmentList = readExcelFileBean.getPMAssginmentList();
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
		
		// 调用处理层，完成业务处理
		HashMap inputParam = new HashMap();
		inputParam.put("pmAssignmentList", pmAssginmentList);
		try {
			
			
			// The result of the command call is checked in order: null response, then fail flag,
			// then exception flag, then success.
			CommandResponse cmdResponse = tu.doProcess(inputParam, "importPMAssginment",
					"pmAssignmentService", userinfo);

			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(cmdResponse.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}else if(cmdResponse.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			}else {
				return mapping.findForward("success");
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}

	}
	
}
