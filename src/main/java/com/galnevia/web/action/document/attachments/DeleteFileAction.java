/*
 * Deletes an uploaded file. type and fileid go to deleteFile on fileUploadService through TranUtil
 * with the session user. The response body is the single character 1 on success or 0 otherwise.
 * The flow mirrors AddFileRemarkAction, including the blank-fileid fallback to 0 and ignoring any
 * error while writing.
 */
package com.galnevia.web.action.document.attachments;

import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteFileAction extends Action {

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("text/html;charset=gbk");
    	UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
    	TranUtil tranUtil = new TranUtil();
    	HashMap<String,Object> dataMap = new HashMap<String,Object>();  
    	String type = request.getParameter("type");
    	String fileId = request.getParameter("fileid");
    	
        if(fileId == null || fileId.trim().length() == 0){
        	fileId="0";
        }
        // The flag starts false, so any exception from the service, or a result without the flag,
        // ends in a 0 reply.
        boolean isDeleteSuccess = false;
		try {
			dataMap.put("fileid", fileId);
			dataMap.put("type", type);
			isDeleteSuccess = (Boolean)tranUtil.doProcess(dataMap, "deleteFile", "fileUploadService", userInfo)
					.getData().get("isDeleteSuccess");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			PrintWriter out= response.getWriter();
			if(isDeleteSuccess){
				out.print("1");
			}else{
				out.print("0");
			}
		} catch (Exception e) {
			
		}
		// Returning null tells Struts the response is already complete and no forward is needed.
		return null;
		
	}
}
