/*
 * Sends a file from the self-defined report download folder under the application root as an
 * attachment, named by the fileName request parameter. The execute override writes the file bytes
 * straight to the response and returns null so Struts forwards nowhere; failures before the
 * response is committed become a 500 status.
 */
package com.galnevia.web.action.report.dashboard;

import com.galnevia.business.utils.GlobalVariable;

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

public class DownloadFileAction extends DispatchAction {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// A missing parameter makes new File(null) throw, which the catch turns into a 500.
		String fileName = request.getParameter("fileName");
		try {
			// only plain file names inside the download folder are served
			if (!new File(fileName).getName().equals(fileName)) {
				// Names with a directory part, such as "../x", get an empty response.
				return null;
			}
        	// Backslashes from a Windows root path become forward slashes.
        	String path =GlobalVariable.realRootPath.concat("/download/selfDifineReport").replaceAll("\\\\", "/");
			String fileLoc =path+"/"+fileName;
			File file = new File(fileLoc);
			// URL-encoded so non-ASCII names fit the header, for example "a b.xls" becomes
			// "a%20b.xls".
			fileName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");	
			response.setContentType("application/Disposition");
			response.setContentLength((int)file.length());
			response.setHeader(
					"Content-Disposition",
					"attachment;filename="+fileName);
			FileInputStream fileInputStream = new FileInputStream(file); 
			BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
			try {
			// The buffer holds the whole file; each pass writes only the bytes that read returned.
			byte data[] = new byte[(int)file.length()];
			int n = 0;
			OutputStream out = response.getOutputStream();
			while(n < file.length()){
				int read = bufferedInputStream.read(data, 0, (int)file.length());
				n += read;
				out.write(data, 0, read);
			}
			out.flush();
			out.close();
			} finally {
				bufferedInputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Once bytes are sent the status cannot change, so the partial response stands.
			if (!response.isCommitted()) {
				response.reset();
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		return null;
	}
}
