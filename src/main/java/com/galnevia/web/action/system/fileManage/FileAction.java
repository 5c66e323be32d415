/*
 * Streams one file from disk to the client as a download. execute is overridden, so every request
 * to this action takes the same path whatever the dispatch parameter says. The handler builds the
 * file from filePath and fileName and answers 404 unless it resolves inside the FileManagerPath
 * base. It then sends the download headers and copies the file bytes to the response. isWithinBase
 * does the containment test on canonical paths.
 */
package com.galnevia.web.action.system.fileManage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

import com.galnevia.business.configmanager.Environment;

public class FileAction extends DispatchAction {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
        
        String fileName = request.getParameter("fileName");
        String filePath = request.getParameter("filePath");
        
        try {
	        	
        		// Each '*' in both parameters becomes '&' before the file is built, e.g. fileName
        		// "a*b.txt" opens "a&b.txt".
        		String path = filePath.replaceAll("\\*", "&");
        		String name = fileName.replaceAll("\\*", "&");
        	
	            File f = new File(path + "/" + name);	          
	            
	            String basePath = Environment.getInstance().getParameter("FileManagerPath").getValue();
	            // Containment is checked before any header or byte is written, so a rejected path
	            // gets only the 404.
	            if (!isWithinBase(new File(basePath), f)) {
	            		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	            		return null;
	            }
	            
	            // URLEncoder leaves '*' as is and turns spaces into '+', so "my a*b.txt" becomes
	            // "my+a&b.txt" in the download name.
	            String d = URLEncoder.encode(fileName, "UTF-8").replaceAll("\\*", "&");
	            
	            f.getName().split("\\.");	            
	            response.setContentType("application/Disposition");	            
	            response.setContentLength((int) f.length());
	            response.setHeader("Content-Disposition", "attachment;filename="+d);
	            
	            //声明数据流
	            FileInputStream fis = new FileInputStream(f);
	            BufferedInputStream bis = new BufferedInputStream(fis);
	            try {
	            // The buffer is sized to the whole file length; each read's byte count is written
	            // out at once, and count tracks the total sent.
	            byte[] buffer = new byte[(int) f.length()];	            
	            int count = 0;//读取多少个字节
	            OutputStream os = response.getOutputStream();
	            
	            while(count<f.length()){
	            		int next = bis.read(buffer, 0, (int)f.length());
	            		count += next;
	            		os.write(buffer, 0, next);
	            }
	            
	            os.flush();
	            os.close();
	            } finally {
	            		// Closing the buffered stream in finally also closes the underlying
	            		// FileInputStream, even when writing fails.
	            		bis.close();
	            }
        
        } catch (Exception e) {
        	
        		// Errors are logged. If nothing was sent yet, the client gets an error status;
        		// otherwise whatever was already written stays in the response.
        		e.printStackTrace();
        		if (!response.isCommitted()) {
        			try {
        				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        			} catch (IOException ignored) {
        			}
        		}
        }
        
        return null;
    }
  
    private static boolean isWithinBase(File base, File file) throws IOException {
    		String basePath = base.getCanonicalPath();
    		String filePath = file.getCanonicalPath();
    		// The separator suffix stops a sibling with a matching prefix from passing: with base
    		// "/data/fm", "/data/fm2/x" fails while "/data/fm/x" passes. Canonical paths also
    		// resolve ".." and symbolic links first.
    		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    		return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
  
    private int write(String f) throws Exception {
    		File _file= new File(f,"iso-8859-1");
    		FileInputStream fis = new FileInputStream(_file);
    		byte[] buff = new byte[(int)_file.length()];
    		return fis.read(buff);    		
    }
  
}
