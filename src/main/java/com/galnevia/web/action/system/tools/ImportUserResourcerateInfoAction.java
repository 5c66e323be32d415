/*
 * Imports user resource rate data from an uploaded Excel file. ImportUserResourcerateExcelBean
 * does all of the work, given a DBManager connection and the session user's ID. No TranUtil
 * command is run. Row problems are collected into errorList, which is set on the request before
 * the "success" forward. Exceptions produce an "errorMessage" holding the exception text and the
 * "error" forward.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.utils.DBManager;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.system.tools.excelbean.ImportUserResourcerateExcelBean;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImportUserResourcerateInfoAction extends Action{
	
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
		ImportUserResourcerateExcelBean readExcelFileBean = null;
		try {
			readExcelFileBean = new ImportUserResourcerateExcelBean(formFile.getInputStream());
			
		} catch (Exception e) {
			request.setAttribute("errorMessage", "文件错误<br/>"
					+ e.fillInStackTrace());
			return mapping.findForward("error");
		}
	    
		ArrayList<String> errorList = new ArrayList<String>();
	    DBManager dbManager = new DBManager();
	      
	    try {
	      dbManager.newConnection();
	      //导入
	      readExcelFileBean.importUserResourcerateInfo(dbManager, errorList, userinfo.getUserID());
	    } catch (Exception e) {
	    	request.setAttribute("errorMessage", "导入错误<br/>"
					+ e.fillInStackTrace());
			return mapping.findForward("error");
	    } finally {
	      // The connection is closed first, then the upload stream. A return inside this finally
	      // block overrides any return from the try or catch, so a failure to close the stream
	      // turns even a completed import into the "error" forward.
	      dbManager.closeConnection();
	      try{
			formFile.getInputStream().close();
	      }catch (FileNotFoundException e) {
	    	  request.setAttribute("errorMessage", "文件错误<br/>"
						+ e.fillInStackTrace());
				return mapping.findForward("error");
		  }catch (IOException e) {
		  		request.setAttribute("errorMessage", "系统错误<br/>"
					+ e.fillInStackTrace());
		  		return mapping.findForward("error");
		  }
	    }
	  	
	  	// errorList is set even when empty, so every run that reaches this point gives the view a
	  	// list.
	  	request.setAttribute("errorList", errorList);
	  	return mapping.findForward("success");
	  	
		
	}
	
}
