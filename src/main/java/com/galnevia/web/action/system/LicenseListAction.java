/*
 * Handles license operations as a Struts DispatchAction, where the request parameter named in the
 * mapping selects the handler method. Two handlers forward to views with a LicInfo object. Two
 * others write a JSON grid payload straight to the response and return null, so Struts does no
 * forward. The last two manage license files in the web root: uploadFile writes an uploaded file
 * there and then calls the service, while productXz deletes that file and then calls the service.
 * Every handler passes the session's userInfo to ServiceUtils.processService on
 * LicenseListService. uploadFile and productXz derive the file path by the same steps, and these
 * must stay in step for a delete to reach the uploaded file.
 */
package com.galnevia.web.action.system;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.product.lic.LicInfo;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.form.UploadFileForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;

public class LicenseListAction extends DispatchAction {
	
	/**
	 * Fetches the overall license record. The service returns a LicInfo under the key vsoft, which
	 * is exposed as the info attribute for the vsoftsuccess forward.
	 */
	public ActionForward getLicenseListInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		HttpSession session = request.getSession();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		HashMap reqHsp = new HashMap();
		try {
			CommandResponse response_ = ServiceUtils.processService(reqHsp, "getLicenseListInfo", "LicenseListService",
					userInfo);
			if (response_ == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response_.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else if (response_.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap data = (HashMap) response_.getData();
				LicInfo info = (LicInfo) data.get("vsoft");
				
				request.setAttribute("info",info);
								
				request.setAttribute(
						"successMessage",
						request.getAttribute("successMessage") != null ? request
								.getAttribute("successMessage") : response_
								.getRetMsg());
				return mapping.findForward("vsoftsuccess");
			}
		} catch (com.galnevia.command.CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		
	}
	
	/**
	 * Returns the license list as grid JSON: totalProperty holds the array size, successProperty
	 * is true and root holds the array. For three entries the body is
	 * {"totalProperty":3,"successProperty":true,"root":[...]}. Returning null tells Struts that
	 * the response is already written.
	 */
	public ActionForward getLicenseList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		HttpSession session = request.getSession();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		HashMap reqHsp = new HashMap();
		
		PrintWriter pw = null;
		try{
			pw = response.getWriter();
			CommandResponse response_ = ServiceUtils.processService(reqHsp, "getLicenseList", "LicenseListService",
					userInfo);
			// Each bad response is turned into a CommandException, which routes every failure to
			// the single catch below. A null response gives an empty message.
			if (response_ == null) {
				throw new CommandException("");
			} else if (response_.getFailFlag()) {
				throw new CommandException(response_.getRetMsg());
			} else if (response_.getIsException()) {
				throw new CommandException(response_.getRetMsg());
			} 
			JSONArray jArr = (JSONArray) response_.getData().get("jArr");
			
			JSONObject jObj = new JSONObject();
			jObj.element("totalProperty", jArr.size());
			jObj.element("successProperty", true);
			jObj.element("root", jArr);
	        pw.print(jObj.toString());
	        pw.close();
		}catch(Exception e){
			e.printStackTrace();
			// Errors are also reported with successProperty true and zero rows. The single root
			// record carries the exception message in _errorMessage, after that message is passed
			// through CommonUtils.DefSpecialReplacer.
			pw.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \""
					+ CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}
		
		return null;
		
	}
	
	/**
	 * Uses the same JSON contract and error form as getLicenseList, but for the getLoadableList
	 * operation.
	 */
	public ActionForward getLoadableList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		HttpSession session = request.getSession();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		HashMap reqHsp = new HashMap();
		
		PrintWriter pw = null;
		try{
			pw = response.getWriter();
			CommandResponse response_ = ServiceUtils.processService(reqHsp, "getLoadableList", "LicenseListService",
					userInfo);
			if (response_ == null) {
				throw new CommandException("");
			} else if (response_.getFailFlag()) {
				throw new CommandException(response_.getRetMsg());
			} else if (response_.getIsException()) {
				throw new CommandException(response_.getRetMsg());
			} 
			JSONArray jArr = (JSONArray) response_.getData().get("jArr");
			
			JSONObject jObj = new JSONObject();
			jObj.element("totalProperty", jArr.size());
			jObj.element("successProperty", true);
			jObj.element("root", jArr);
	        pw.print(jObj.toString());
	        pw.close();
		}catch(Exception e){
			e.printStackTrace();
			pw.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \""
					+ CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
		}
		
		return null;
		
	}
	
	/**
	 * Saves an uploaded license file under a fixed name chosen by filetype. It then asks the
	 * uploadFile service to process the file, passing the full path and the filetype.
	 */
	public ActionForward uploadFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
	      UploadFileForm  fileForm = (UploadFileForm)form;
	      FormFile formFile = fileForm.getFile();
	     
	     
	      HttpSession session = request.getSession();
	      UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
	      
	      String filetype = request.getParameter("filetype");
	      
	      // Backslashes in the real root path become forward slashes, so C:\app\web turns into
	      // C:/app/web/Upload here and into C:/app/web after the next line.
	      String saveDirectory = GlobalVariable.realRootPath.concat("/Upload").replaceAll("\\\\", "/");
	      // strip the trailing "/Upload" to get the root directory
	      String shortDirectory = saveDirectory.substring(0, saveDirectory.length()-7);
	      
	      
	      String fileName1 = "";
	      
	      // filetype values 0, 1 and 2 map to license.vp, vp.lic and vn.lic. productXz uses the
	      // same mapping for its id parameter.
	      if(filetype.equals("0"))
	      {
	    	 fileName1 = "license.vp";
	      }
	      else if(filetype.equals("1"))
	      {
	    	  fileName1 = "vp.lic";
	      }
	      else if(filetype.equals("2"))
	      {
	    	  fileName1 = "vn.lic";
	      }
	     
	      
	      
        // With no uploaded file nothing is written, but the service is still called with the path
        // below.
        if(formFile!=null)
        {
            
            File fileParent = new File(shortDirectory);  
            
            // Creates the root directory and any missing parents before the file is opened for
            // writing.
            if (!fileParent.exists()) {  
            	fileParent.mkdirs();
            }  
            
            File fileDirectory = new File(shortDirectory + "/" + fileName1);  
            // Any existing file of that name is overwritten, and the copy moves one byte at a time
            // until read returns -1. Errors while copying happen outside the try below, so they
            // leave the method as an IOException.
            FileOutputStream outputStream= new FileOutputStream(fileDirectory);
            InputStream stream = formFile.getInputStream();
             
             
            int i;
            while ((i = stream.read()) != -1)
              outputStream.write(i);
            stream.close();
            outputStream.close();
        }
	      
	    
	      HashMap reqHsp = new HashMap();
	      
	      CommandResponse response_ = null;
	      try
	      {
	        reqHsp.put("filename", (shortDirectory + "/" + fileName1));
	        reqHsp.put("filetype", filetype);
	        PrintWriter pw = response.getWriter();
	        
	        response_ = ServiceUtils.processService(reqHsp, "uploadFile", "LicenseListService", userInfo);
	        // A null response and a set flag are each thrown as a CommandException and caught
	        // below. The error forward then carries the service's message.
	        if (response_ == null)
	          throw new CommandException("");
	        if (response_.getFailFlag())
	          throw new CommandException(response_.getRetMsg());
	        if (response_.getIsException())
	          throw new CommandException(response_.getRetMsg());
	        HashMap data = response_.getData();
	    
	        request.setAttribute("successMessage", "安装成功");
	        return mapping.findForward("success");
	      } catch (Exception e) {
	    	  request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
	      }
	}
	
	/**
	 * Removes the license file selected by id from the root directory, then calls the productXz
	 * service with that id. On success it writes the plain text success to the response.
	 */
	public ActionForward productXz(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
	     
	      HttpSession session = request.getSession();
	      UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
	      
	      String id = request.getParameter("id");
	    
	      HashMap reqHsp = new HashMap();
	      
	     
	      String saveDirectory = GlobalVariable.realRootPath.concat("/Upload").replaceAll("\\\\", "/");
	      // strip the trailing "/Upload" to get the root directory
	      String shortDirectory = saveDirectory.substring(0, saveDirectory.length()-7);
	      
	      
	      String fileName1 = "";
	      
	      if(id.equals("0"))
	      {
	    	 fileName1 = "license.vp";
	      }
	      else if(id.equals("1"))
	      {
	    	  fileName1 = "vp.lic";
	      }
	      else if(id.equals("2"))
	      {
	    	  fileName1 = "vn.lic";
	      }
	     
	      // The file is deleted before the service call, so it is gone even if the call then
	      // fails.
	      File file = new File(shortDirectory + "/" + fileName1);
	      if(file.exists()){
	    	  file.delete();
	      }
	      
	      
	      CommandResponse response_ = null;
	      
	      PrintWriter pw = null;
	      
	      try
	      {
	        reqHsp.put("id", id);
	        pw = response.getWriter();
	        
	        response_ = ServiceUtils.processService(reqHsp, "productXz", "LicenseListService", userInfo);
	        if (response_ == null)
	          throw new CommandException("");
	        if (response_.getFailFlag())
	          throw new CommandException(response_.getRetMsg());
	        if (response_.getIsException())
	          throw new CommandException(response_.getRetMsg());
	        HashMap data = response_.getData();
	    
	        // The client gets a bare success string on success but the JSON error payload on
	        // failure, so callers must handle both forms.
	        pw.print("success");
	        pw.close();
	        return null;
	      } catch (Exception e) {
	    	  
	    	  e.printStackTrace();
	          pw.print("{totalProperty:0, successProperty:true, root:[{_errorMessage: \""
	  					+ CommonUtils.DefSpecialReplacer.replace(e.getMessage()) + "\"}]}");
	  		
	  		return null;
	      }
	}
	
	/**
	 * Fetches one license's details for the given id. The service returns a LicInfo under info,
	 * and the id is echoed back for the vpsuccess forward.
	 */
	public ActionForward getLicenseInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		HttpSession session = request.getSession();

		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String id = request.getParameter("id");
		HashMap reqHsp = new HashMap();
		try {
			reqHsp.put("id", id);
			CommandResponse response_ = ServiceUtils.processService(reqHsp, "getLicenseInfo", "LicenseListService",
					userInfo);
			if (response_ == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (response_.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else if (response_.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ response_.getRetMsg());
				return mapping.findForward("error");
			} else {
				HashMap data = (HashMap) response_.getData();
				LicInfo info = (LicInfo) data.get("info");
				
				request.setAttribute("info",info);
				request.setAttribute("id",id); 
								
				request.setAttribute(
						"successMessage",
						request.getAttribute("successMessage") != null ? request
								.getAttribute("successMessage") : response_
								.getRetMsg());
				return mapping.findForward("vpsuccess");
			}
		} catch (com.galnevia.command.CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		
	}
	
     
}
