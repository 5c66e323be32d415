/*
 * Streams a requested file to the browser as an attachment, but only when its canonical path lies
 * inside the configured "FileManagerPath" directory. Any failure, including a missing parameter or
 * a path outside that directory, is only printed as a stack trace.
 */
package com.galnevia.web.action.workflow.system;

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

import com.galnevia.business.configmanager.Environment;


public class DfileAction extends DispatchAction{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		FileInputStream fi = null;
		try{
	    	// Backslashes become forward slashes so Windows-style paths resolve; a missing
	    	// filePath causes a NullPointerException, handled by the catch below.
	    	String filePath = request.getParameter("filePath").replaceAll("\\\\", "/");
	    	String fileName = request.getParameter("fileName");
	    	File file = new File(filePath);
	    	// 只允许下载文档管理目录中的文件
	    	if (!file.getCanonicalPath().startsWith(new File(Environment.getInstance().getParameter("FileManagerPath").getValue()).getCanonicalPath() + File.separator)) {
	    		throw new Exception("文件路径无效");
	    	}
	    	// The name is URL-encoded so non-ASCII characters can be carried in the header.
	    	fileName = URLEncoder.encode(fileName,"UTF-8");
	    	
	    	response.setContentType("application/Disposition");
			response.setContentLength((int)file.length());
			response.setHeader("Content-Disposition", "attachment;filename="+fileName);
			fi = new FileInputStream(file);
			BufferedInputStream bs = new BufferedInputStream(fi);
			// The buffer holds the whole file, so one read may return it all; the loop keeps
			// reading until the byte total reaches the file length.
			byte [] buff = new byte[(int)file.length()];
			int len = 0;
			int p = 0;
			OutputStream o = response.getOutputStream();
			while(len < file.length()){
				p = bs.read(buff,0,(int)file.length());
				len += p;
				o.write(buff,0,p);
			}
			o.flush();
			o.close();
			bs.close();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }finally{
	    	// Closes the stream again here for when an exception skipped bs.close().
	    	try{ if(fi != null) fi.close(); }catch(Exception e){ e.printStackTrace(); }
	    }
	    return mapping.findForward("");
	}
}
