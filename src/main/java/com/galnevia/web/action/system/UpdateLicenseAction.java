/*
 * Stores an uploaded license file and reloads the license from it. The upload is copied byte by
 * byte to license.vp in the application root. LicenseManager then reads that file, validates it
 * and publishes it through setGlobalValue. An exception during the copy or load is printed, and
 * the request still forwards to "success".
 */
package com.galnevia.web.action.system;

import com.galnevia.business.license.LicenseManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.form.UploadFileForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class UpdateLicenseAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) {		
		UploadFileForm upForm = (UploadFileForm)form;
		FormFile file =upForm.getFile();	
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		// Keeps only the part after the last slash or backslash of the client-side name; for
		// example, "C:\docs\a.vp" becomes "a.vp".
		String fileName = request.getParameter("fileNameTemp");
		fileName = fileName.replaceAll("\\\\", "/");
		int subIndex = fileName.lastIndexOf("/");
		fileName = fileName.substring(subIndex+1, fileName.length());
		
		String extend = "";
		if (fileName.indexOf(".") != -1){
			fileName.substring(fileName.lastIndexOf("."));
		}
		
		// Example: realRootPath "/srv/app" gives "/srv/app/Upload". Removing its last 7 characters
		// gives back "/srv/app", with any backslashes turned into slashes.
		String filePath = GlobalVariable.realRootPath.concat("/Upload").replaceAll("\\\\", "/");
		// strip the "/Upload" suffix again
		filePath = filePath.substring(0, filePath.length() - 7);
		String bigfile = "";
	    String date = "license.vp";	
	    try{
		    // When no file was uploaded, nothing is written and the existing license.vp is
		    // reloaded.
		    if(file !=null){
		    	
		    	File uploadFile = new File(filePath);
			    if (!uploadFile.exists()){
			    	uploadFile.mkdirs();
			    }
		    	uploadFile = new File(filePath + "/" + date);
				FileOutputStream oupt = new FileOutputStream(uploadFile);
		      InputStream in = file.getInputStream();
		      int bytes = 0;
		      while ((bytes = in.read()) != -1) {
		        oupt.write(bytes);
		      }
		      in.close();
		      oupt.close();
	    }
	    LicenseManager lm = new LicenseManager();
		FileReader fr=new FileReader(new File(GlobalVariable.realRootPath+"/license.vp"));
		lm.initialize(fr);
		if(!LicenseManager.validate(lm.getLicense())){			
			System.out.println("License已经过期，请重新申请License");
			System.exit(1);
		}
		lm.setGlobalValue(lm.getLicense());
		
	}catch(Exception e){
		e.printStackTrace();
	}
	    try {   
			request.setAttribute("successMessage","更新License成功");
			return mapping.findForward("success");
	      
	    } catch (Exception e) {   
	      request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
	      return mapping.findForward("error");   
	    }
	  }   

}
