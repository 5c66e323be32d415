/*
 * Copies an uploaded file to "importdata.vp" beside a path built from a system property, then asks
 * "toolsService" through TranUtil for a module list keyed by the session user's ID. The copy runs
 * first, and a copy failure returns before the service is called. Every outcome sets "path" and
 * either "errorMessage" or "moduleslist", then forwards to "success".
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class GetImportModuleDataAction extends Action{
	public ActionForward execute(ActionMapping mapping,ActionForm form ,HttpServletRequest request ,HttpServletResponse response){
		//get user's information
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");	
		
		TranUtil tu = new TranUtil();
		
		UploadFileForm uff = (UploadFileForm)form;
		FormFile file = null;
		file = uff.getFile();
		
		String path = "";
		try{
			path = System.getProperty("pmcenter.config.file") ;
			// Keeps all but the last 16 characters as the prefix for the output file; a missing or
			// shorter property throws, and the catch below reports it with path holding its last
			// assigned value.
			path = path.substring(0,path.length()-16);
			String filePath = path + "importdata.vp";
			
			File f = new File(filePath);
			// Overwrites any earlier importdata.vp on each upload.
			FileOutputStream fi = new FileOutputStream(f);
			try{
				InputStream is = file.getInputStream();
				try{
				int r;
				// Copies one byte per read call until end of stream.
				while((r=is.read())!=-1)
					fi.write(r);
				}finally{
				is.close();
				}
			}finally{
				fi.close();
			}
		}
		catch(Exception e){
			request.setAttribute("errorMessage","文件错误!"+ e.getMessage());
			request.setAttribute("path", path);
			return mapping.findForward("success");
		}
		HashMap hm = new HashMap();
		hm.put("userID", userInfo.getUserID());
		try{
			CommandResponse cr = tu.doProcess(hm, "getimportmoduleDate", "toolsService", userInfo);
			// Checks run in order: no response, then fail flag, then exception flag.
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				request.setAttribute("path", path);
				return mapping.findForward("success");
			}
			if(cr.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+ cr.getRetMsg());
				request.setAttribute("path", path);
				return mapping.findForward("success");
			}
			if(cr.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+ cr.getRetMsg());
				request.setAttribute("path", path);
				return mapping.findForward("success");
			}
			request.setAttribute("moduleslist", (ArrayList)cr.getData().get("moduleslist"));
			request.setAttribute("path", path);
			return mapping.findForward("success");
		}
		catch(CommandException ce){			
			request.setAttribute("path", path);
			request.setAttribute("errorMessage","未知的错误信息!"+ ce.getMessage());
			return mapping.findForward("success");
		}
	}
}
