/*
 * Streams a file stored under the application's Upload directory back to the client as a download.
 * execute normalises the requested path, resolves it and the Upload root to canonical files, and
 * asks isInside whether the file lies below that root; if not, it answers 404. Otherwise it sets
 * attachment headers using the URL-encoded display name and copies the file's bytes to the
 * response. Exceptions are logged, and if nothing has been sent yet the response is reset to a
 * 500.
 */
package com.galnevia.web.action.wbs.projectReport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import com.galnevia.business.utils.GlobalVariable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class FileAction extends DispatchAction {
	     
	 @Override
	 public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
		        HttpServletResponse response){
		        String originalFileName = request.getParameter("fileName");
		        // Backslashes become forward slashes so Windows-style paths resolve. A missing
		        // filePath parameter throws here, before the try block.
		        String fileurl = request.getParameter("filePath").replaceAll("\\\\", "/");
		        try{
		            // Canonical forms resolve "." and ".." segments and symbolic links, so the
		            // prefix test in isInside compares real locations rather than the raw request
		            // text.
		            File baseDir = new File(GlobalVariable.realRootPath.concat("/Upload").replaceAll("\\\\", "/")).getCanonicalFile();
		            File file = new File(fileurl).getCanonicalFile();
		            if (!isInside(baseDir, file)) {
		                response.sendError(HttpServletResponse.SC_NOT_FOUND);
		                return null;
		            }
		            // Encodes the display name for the header, e.g. "my report.doc" becomes
		            // "my+report.doc".
		            originalFileName = URLEncoder.encode(originalFileName,"UTF-8");
		            String fileName = file.getName();
		            fileName.split("\\.");
		            response.setContentType("application/Disposition");
		            response.setContentLength((int) file.length());
		            response.setHeader("Content-Disposition", "attachment;filename=" + originalFileName);
		            FileInputStream fileInputStream = new FileInputStream(file);
		            try {
		            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
		            byte[] b = new byte[(int) file.length()];
		            int i = 0;
		            OutputStream os = response.getOutputStream();
		            // read reports how many bytes it delivered; the loop adds that to i and writes
		            // that many, until i reaches the file length.
		            while (i < file.length()) {
		                int j = bufferedInputStream.read(b, 0, (int) file.length());
		                i = i + j;
		                os.write(b, 0, j);
		            }
		            
		            os.flush();
		            os.close();
		            bufferedInputStream.close();
		            } finally {
		                fileInputStream.close();
		            }
		        }catch (Exception e){
		            e.printStackTrace();
		            // Status and headers can only change before any output is committed; after
		            // that, reset would throw.
		            if (!response.isCommitted()) {
		                response.reset();
		                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		            }
		        }
		 return null;
		    }
		    /**
		     * Adding a trailing separator makes "/root/Upload" fail to match
		     * "/root/UploadOld/a.txt" while "/root/Upload/a.txt" passes. The root directory itself
		     * does not count as inside.
		     */
		    private static boolean isInside(File baseDir, File file) {
		        String basePath = baseDir.getPath();
		        if (!basePath.endsWith(File.separator)) {
		            basePath = basePath + File.separator;
		        }
		        return file.getPath().startsWith(basePath);
		    }
		    private int write(String fileName) throws Exception{
		        File file = new File(fileName,"iso-8859-1");
		        FileInputStream fileInputStream = new FileInputStream(file);
		        byte[] b = new byte[(int) file.length()];
		        int i = fileInputStream.read(b);
		        return  i;
		    }

}
