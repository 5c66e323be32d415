/*
 * Streams a file from the application's download directory to the client as an attachment. execute
 * reads the required "name" and "url" parameters and resolves url against a directory that
 * getDownloadPath caches in a static field. It rejects any path whose canonical form lies outside
 * that directory, then copies the file to the response in 1024-byte chunks. Any exception forwards
 * to "error" with an "errorMessage" attribute. On success it returns null, and the finally block
 * closes the output, buffered and file streams in turn.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.utils.GlobalVariable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class GetFileAction extends Action
{
	/**
	 * Filled by getDownloadPath on the first call and shared by every instance of the action
	 * afterwards.
	 */
	private static String downloadPath = null;
	public ActionForward execute(ActionMapping mapping
			,ActionForm form
			,HttpServletRequest request
            ,HttpServletResponse response)
	{
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		OutputStream os = null;
		try
		{
			 //获得请求文件名
			String filename= RequestUtils.getRequiredStringParameter(request, "name");
			String url= RequestUtils.getRequiredStringParameter(request, "url");
			
			// url is appended as given, so it is read as relative to the download directory; for
			// example "a/b.xls" becomes "<root>download/a/b.xls".
			String realURL=getDownloadPath()+url;
			File file=new File(realURL);
			// 只允许下载目录内的文件
			String rootPath = new File(getDownloadPath()).getCanonicalPath() + File.separator;
			// Both sides are canonicalized, so ".." segments are resolved before comparing. The
			// trailing separator on rootPath stops a sibling such as "download2/x" from matching
			// the prefix. The exception is handled by the catch below, which sends the request to
			// the error forward.
			if (!file.getCanonicalPath().startsWith(rootPath))
			{
				throw new IllegalArgumentException("invalid file path");
			}
			response.setContentType("application/Disposition");
			// The length is cast to int; File.length() gives 0 for a file that does not exist.
			response.setContentLength((int)file.length());
			// URLEncoder turns spaces into "+" and non-ASCII characters into %XX UTF-8 escapes.
			filename=URLEncoder.encode(filename,"UTF-8");
             response.setHeader("Content-Disposition", "attachment;filename=" + filename);
             //读取目标文件，通过response将目标文件写到客户端

             //读取文件
			 fis = new FileInputStream(file);
             bis = new BufferedInputStream(fis);
             byte[] buffer = new byte[1024];
             int i = bis.read(buffer);
             //写文件
             os = response.getOutputStream();
             // Loops until read returns -1 at the end of the file; each pass writes only the i
             // bytes actually read.
             while(i > 0) 
             {
                 os.write(buffer, 0, i);
                 i = bis.read(buffer);
             }
             os.flush();
		}
		catch (Exception e)
		{
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		finally
		{
			 //关闭相应的流
            try {
				// Nested finally blocks let bis and fis still be closed when an earlier close
				// fails; errors from close are ignored.
				if (os != null) os.close();
			} catch (IOException e) {}
            finally {
            	try {
					if (bis != null) bis.close();
				} catch (IOException e) {}
				finally {
					try {
						if (fis != null) fis.close();
					} catch (IOException e) {}
				}
            }
		}	
		// A null forward leaves the response as written above, with no further view.
		return null;
	}
	
	private String getDownloadPath()
	{
		// Once cached, the value is returned without reading GlobalVariable again.
		if(downloadPath!=null)
			return downloadPath;
		String strFilePath = "";
		strFilePath=GlobalVariable.realRootPath.concat("download/");
		// The regex "\\\\" matches one backslash, so "C:\app\download/" becomes
		// "C:/app/download/".
		downloadPath=strFilePath.replaceAll("\\\\", "/");
		return downloadPath;
	}
}
