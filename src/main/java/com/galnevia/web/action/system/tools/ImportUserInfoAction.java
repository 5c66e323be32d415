/*
 * Imports user records from an uploaded Excel file. ReadExcelFileBean parses the workbook over a
 * dedicated DBManager connection, returning the user list and collecting row problems into an
 * error list. A non-empty error list is placed in "errorList" and the "success" forward is
 * returned without any import. Otherwise the list goes to "userManageService" through TranUtil,
 * and the command response selects "success" or "error".
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.utils.DBManager;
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

public class ImportUserInfoAction extends Action{
	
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
			// Opening the upload stream or constructing the reader can fail; either case gives
			// "errorMessage" and the "error" forward.
			readExcelFileBean = new ReadExcelFileBean(formFile.getInputStream());
			
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
		
		List userInfoList=new ArrayList();
		List errorList = new ArrayList();
	    DBManager dbManager = new DBManager();
	      
	    try {
	      // The connection exists only for parsing and is closed in the finally block, on both the
	      // normal and the exception path.
	      dbManager.newConnection();
	      userInfoList= readExcelFileBean.getUserInfoList(dbManager, errorList);
	    } catch (Exception e) {
	    	request.setAttribute("errorMessage", "文件错误!"
					+ e.getMessage());
			return mapping.findForward("error");
	    } finally {
	      dbManager.closeConnection();
	    }
	  	// Because this check follows the finally block, the connection is closed before errors are
	  	// reported. Any single row error blocks the whole import.
	  	if(errorList.size()>0){
	  		request.setAttribute("errorList", errorList);
			return mapping.findForward("success");
	  	}
		
		// 调用处理层，完成业务处理
		HashMap inputParam = new HashMap();
		// Only the parsed list goes into the input map; the session user reaches the service only
		// as the doProcess argument.
		inputParam.put("userInfoList", userInfoList);
		try {
			
			
			CommandResponse cmdResponse = tu.doProcess(inputParam, "importUserInfo",
					"userManageService", userinfo);

			// The checks run in order: null response, then fail flag, then exception flag, then
			// success.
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
				// The "success" attribute marks a completed import; the row-error path uses the
				// same forward with "errorList" set instead.
				request.setAttribute("success","success");
				return mapping.findForward("success");
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}

	}
	
}
