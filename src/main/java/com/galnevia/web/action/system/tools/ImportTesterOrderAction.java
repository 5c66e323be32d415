/*
 * Imports tester orders from an uploaded Excel file. ReadExcelFileBean reads the list without a
 * database connection or an error list. The list is then passed under "testerList" to
 * "tdInfoService" through TranUtil. Read failures and command failures each set "errorMessage" and
 * return "error". Only a response with neither the fail flag nor the exception flag returns
 * "success", and this action sets no success attribute.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImportTesterOrderAction extends Action{
	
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
		FormFile formFile = uploadForm.getFile();
		ReadExcelFileBean readExcelFileBean = null;
		try {
			readExcelFileBean = new ReadExcelFileBean(formFile.getInputStream());
			
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
		
		// The empty list is always replaced by the reader's result, because a read failure returns
		// before the command is built.
		List testerOrderList=new ArrayList();
		
	      
	    try {

	      // Any exception during reading, including malformed rows, ends the request with
	      // "errorMessage" and the "error" forward.
	      testerOrderList= readExcelFileBean.getTesterOrderList();

	    } catch (Exception e) {
	    	request.setAttribute("errorMessage", "文件错误!"
					+ e.getMessage());
			return mapping.findForward("error");
	    } 
		
		// 调用处理层，完成业务处理
		HashMap inputParam = new HashMap();
		// Only the list goes into the input map; no user ID is added, though the session user is
		// still passed to doProcess.
		inputParam.put("testerList", testerOrderList);

		try {
			
			
			CommandResponse cmdResponse = tu.doProcess(inputParam, "importTester",
					"tdInfoService", userinfo);

			// The checks run in order: null response, then fail flag, then exception flag. Success
			// is reached only when all three pass.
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
