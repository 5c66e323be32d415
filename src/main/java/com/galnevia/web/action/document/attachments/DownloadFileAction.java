/*
 * Streams a stored file back to the browser as an attachment. It asks downloadFile on
 * fileUploadService for a FileInfoVO by fileid and type, resolves the path on disk and copies the
 * file's bytes to the response. A missing file, a service error or a close failure sets
 * errorMessage on the request and goes to the error forward. A successful download returns null
 * because the body is already written.
 */
package com.galnevia.web.action.document.attachments;

import com.galnevia.process.document.attachments.vo.FileInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadFileAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) {

    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
    	TranUtil tranUtil = new TranUtil();
    	HashMap<String,Object> dataMap = new HashMap<String,Object>();       
    	InputStream is=null;
        try {
            String fileId=request.getParameter("fileid");
        	String type = request.getParameter("type");
        	
			dataMap.put("fileid", fileId);
			dataMap.put("type", type);
			FileInfoVO fileInfoVO = (FileInfoVO)tranUtil.doProcess(dataMap, "downloadFile", "fileUploadService", userInfo)
					.getData().get("fileInfoVO");
			// The download name joins name and type with a dot, so fileName report and fileType
			// pdf give report.pdf.
			String fileName=fileInfoVO.getFileName()+"."+fileInfoVO.getFileType();
			String filePath=fileInfoVO.getFilePath();
			// Backslashes in the stored path become forward slashes, so C:\data\a.doc is opened as
			// C:/data/a.doc. The regex literal matches a single backslash.
			File file = new File(filePath.replaceAll("\\\\", "/"));
		      // A missing file is detected before any header or body is written, so the error page
		      // can still be rendered.
		      if(!file.exists()){
		    	request.setAttribute("errorMessage", "文件不存在");
                return mapping.findForward("error");
              } 

              is = new FileInputStream(file);
              response.setContentType("application/Disposition");
              // The declared length comes from the file on disk, cast to int.
              response.setContentLength((int)file.length());
              // The name is URL-encoded as UTF-8 so that non-ASCII names survive the header.
              // URLEncoder turns a space into +, so my file.txt is sent as my+file.txt.
              String encodedFileName = URLEncoder.encode(fileName, "UTF-8");
              response.setHeader("Content-Disposition", "attachment;filename=" + encodedFileName);
      		  FileInputStream fileInputStream=new FileInputStream(file);
              BufferedInputStream bufferedInputStream=new BufferedInputStream(fileInputStream);
              // The buffer is sized to the whole file. The loop adds each read's byte count to i
              // and writes that many bytes until i reaches the file length.
              byte[] buffer=new byte[(int) file.length()];
              int i=0;
      	      OutputStream outputStream=response.getOutputStream();
      	      while(i<file.length()){
      	    	int j=bufferedInputStream.read(buffer,0,(int)file.length());
      	        i+=j;
      	        outputStream.write(buffer,0,j);
      	      }
      	      outputStream.flush();
      	      outputStream.close();
      	      bufferedInputStream.close();
        } catch (Exception e) {
        	e.printStackTrace();
        	request.setAttribute("errorMessage", e.getMessage());
            return mapping.findForward("error");
          }
        finally{
        	try {
				if(is != null){
					is.close();
				}
			} catch (Exception e) {
				request.setAttribute("errorMessage", e.getMessage());
				return mapping.findForward("error");
			}
        }
        return null;
	}
}
