/*
 * Sends one file from the phaseExcel folder under the application's download directory back to the
 * browser as an attachment, chosen by the fileName request parameter. The path is built from
 * GlobalVariable.realRootPath and compared with the folder by canonical path. Response headers are
 * set before the bytes are copied into the response output stream. Any exception is printed and
 * the method still returns the forward found for an empty name.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DownPhaseRelFileAction extends DispatchAction {
   
	  public ActionForward execute(ActionMapping mapping, ActionForm form,
	      HttpServletRequest request, HttpServletResponse response) {
		  
		  UserInfo vo = (UserInfo) request.getSession().getAttribute(
			      "userInfo");
		 TranUtil util = new TranUtil();
		 try {
			String fileName = request.getParameter("fileName");
			
			// Backslashes become forward slashes so the root joins cleanly with the appended
			// parts, e.g. "C:\app" plus "/download" gives "C:/app/download".
			String path = GlobalVariable.realRootPath.concat("/download").replaceAll(
			  "\\\\", "/");
			File downFile = new File(path+"/phaseExcel/"+fileName);
			// only files inside the phaseExcel directory may be downloaded
			File baseDir = new File(path+"/phaseExcel");
			// Adding the separator to the prefix stops a sibling such as "phaseExcel2" from
			// matching, and "../x" resolves outside the folder and is rejected.
			if (!downFile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
				throw new SecurityException("Invalid file name");
			}
			// URLEncoder writes a space as "+", so it is swapped for "%20", e.g. "plan a.xls"
			// becomes "plan%20a.xls" in the header.
			String encode = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
			String str[] = downFile.getName().split("\\.");
			
			response.setContentType("application/Disposition");
			response.setContentLength((int)downFile.length());
			response.setHeader("Content-Disposition", "attachment;filename="+encode);
			
			
	        FileInputStream fileInputStream = new FileInputStream(downFile);
	        BufferedInputStream bufferedInputStream = new BufferedInputStream(
	            fileInputStream);
	        try {
	        // The buffer holds the whole file, so each read may ask for the full length.
	        byte[] ff = new byte[(int)downFile.length()];
	        int i = 0;
	        OutputStream pp = response.getOutputStream();

	
	        // i counts bytes copied so far, and each chunk read is written from the start of the
	        // buffer.
	        while (i < downFile.length()) {
	          int j = bufferedInputStream.read(ff, 0, (int)downFile.length());
	          i += j;
	          pp.write(ff, 0, j);
	        }
	        pp.flush();
	        pp.close();
	        } finally {
	        // Closing in finally releases the file even when writing to the response fails.
	        bufferedInputStream.close();
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return mapping.findForward("");
		 
   }
}
