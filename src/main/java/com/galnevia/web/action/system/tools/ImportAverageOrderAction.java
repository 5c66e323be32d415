/*
 * Builds a ReadExcelFileBean from the uploaded stream, takes a list from getAverageOrderList, and
 * passes it as "averageList" to the "importAverage" command of "tdInfoService". The steps run in
 * order and stop at the first failure: opening the upload, reading the list, then the command
 * call. Each failure forwards to "error" with "errorMessage" set. Only a non-null response with
 * neither the fail nor the exception flag forwards to "success", and no result data is placed in
 * the request.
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

public class ImportAverageOrderAction extends Action{
	public ActionForward execute(ActionMapping mapping
			,ActionForm form
			,HttpServletRequest request
            ,HttpServletResponse response){
		
		//get user's information
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");	
		TranUtil tu = new TranUtil();
		
		UploadFileForm uff = (UploadFileForm)form;
		FormFile file = null;
		file = uff.getFile();
		ReadExcelFileBean rf = null;
		try{
			// If the form holds no file, the resulting exception is caught here and reported with
			// the file-error prefix.
			rf = new ReadExcelFileBean(file.getInputStream());
		}
		catch(Exception e){
			request.setAttribute("errorMessage","文件错误!"+ e.getMessage());
			return mapping.findForward("error");
		}
		ArrayList al = new ArrayList();
		List averagelist = null;
		try{
		 // Read failures use the same file-error prefix as failures to open the upload.
		 averagelist  = rf.getAverageOrderList();
		}
		catch(Exception e){
			request.setAttribute("errorMessage","文件错误!"+ e.getMessage());
			return mapping.findForward("error");
		}
		HashMap hm = new HashMap();
		// The map holds only the list; the user reaches the service as the doProcess argument.
		hm.put("averageList", averagelist);
		
		try{
			CommandResponse cr = tu.doProcess(hm, "importAverage", "tdInfoService", userInfo);
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cr.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			if(cr.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+ cr.getRetMsg());
				return mapping.findForward("error");
			}
			return mapping.findForward("success");
		} catch(CommandException ce){
			request.setAttribute("errorMessage","未知的错误信息!"+ ce.getMessage());
			return mapping.findForward("error");
		}
	}

}
