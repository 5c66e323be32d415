/*
 * Imports profit analysis rows from an uploaded Excel file in two phases. First,
 * ReadExcelProfitAnalysis parses the workbook over a fresh DBManager connection and collects row
 * problems into an error list. If that list is not empty, the errors go into the "errorList"
 * attribute and the "success" forward is returned without importing anything. Otherwise the parsed
 * list and the session user's ID go to "profitAnalysisService" through TranUtil, and the command
 * response chooses between "success" and "error".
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

public class ImportProfitAnalysisAction extends Action{
	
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
		ReadExcelProfitAnalysis readExcelFileBean = null;
		try {
			// Any exception while opening the upload stream becomes an "errorMessage" and the
			// "error" forward.
			readExcelFileBean = new ReadExcelProfitAnalysis(formFile.getInputStream());
			formFile = null;
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
		
		List profitAnalysisList=new ArrayList();
		List errorList = new ArrayList();
	    // The connection is opened only for the parsing phase and closed in the finally block
	    // before the command runs, so the service call does not use it.
	    DBManager dbManager = new DBManager();
	      
	    try {
	      dbManager.newConnection();
	      // The reader returns the parsed rows and also fills errorList as a side effect, so both
	      // results must be checked.
	      profitAnalysisList= readExcelFileBean.getfitAnalysisInfo(dbManager, errorList);
	      
	      // Row errors are reported through the "success" forward with "errorList" set, not
	      // through "error". Returning here still runs the finally block, so the connection is
	      // closed on this path too.
	      if(errorList.size()>0){
		  		request.setAttribute("errorList", errorList);
				return mapping.findForward("success");
		  	}
	      
	    } catch (Exception e) {
	    	request.setAttribute("errorMessage", "文件错误!"
					+ e.getMessage());
			return mapping.findForward("error");
	    } finally {
	      dbManager.closeConnection();
	    }
		
		
		// 调用处理层，完成业务处理
		HashMap inputParam = new HashMap();
		inputParam.put("profitAnalysisList", profitAnalysisList);
		inputParam.put("userID",userinfo.getUserID());
		try {
			
			CommandResponse cmdResponse = tu.doProcess(inputParam, "importexcelprofitAnalysis",
					"profitAnalysisService", userinfo);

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
				// Only this path sets the "success" attribute. The row-error path reaches the same
				// forward with "errorList" set instead.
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
