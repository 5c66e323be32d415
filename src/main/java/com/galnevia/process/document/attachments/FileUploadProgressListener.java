/*
 * Tracks the progress of one file upload in an HTTP session. The constructor registers a new
 * FileUploadStatus under the file id in a map kept in the session attribute "status". The
 * commons-fileupload library then calls update with byte counts, and update copies them into that
 * status object.
 */
package com.galnevia.process.document.attachments;

import com.galnevia.process.document.attachments.vo.FileUploadStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.ProgressListener;

public class FileUploadProgressListener implements ProgressListener
{

	private HttpSession session;
	private String fileid = "";

	public FileUploadProgressListener( HttpServletRequest request, String fileid) {
		this.fileid = fileid;
		session = request.getSession();

		FileUploadStatus status = new FileUploadStatus();

		
		// Locking on the session stops two uploads in one session from each creating their own
		// map, where the later setAttribute would drop the other's entry.
		synchronized (session) {
		Map statusMap = null;
		try{
		    statusMap = (Map)session.getAttribute("status");
		    
		}catch(Exception e){}
		if (statusMap == null) {
		    statusMap = new ConcurrentHashMap();
		}
	    statusMap.put(this.fileid, status);
	    session.setAttribute("status", statusMap);
		}
	}

	public void update(long bytesRead, long contentLength, int items) {
		Map statusMap = (Map)session.getAttribute("status");

		//如果存在当前上传文件的状态就更新

	
		try{
			// Only ids registered by the constructor are updated. The status is changed in place,
			// so the map in the session shows the new counts without another setAttribute.
			if(statusMap.containsKey(fileid)){


				FileUploadStatus status = (FileUploadStatus)statusMap.get(this.fileid);

				if (status != null){
					status.setPBytesRead( bytesRead);
					status.setPContentLength( contentLength);
					status.setPItems(items);
				}else{
					status = (FileUploadStatus)statusMap.get(this.fileid);
					}
			}
		}catch(Exception e){}

	}
}
