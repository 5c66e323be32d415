/*
 * Loads the attachment list for one owner and forwards it to the success view. A type parameter
 * picks which identifying parameters go to the service: "1" sends an entity instance and field,
 * "2" a message, "4" a workflow and step, and "3" or any other value none. The three file ID list
 * parameters are always normalized and sent in a nested map. The same identifiers are set as
 * request attributes for the view. Service failures are checked in a fixed order, each one
 * forwarding to the error view with a message.
 */
package com.galnevia.web.action.document.attachments;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The single execute method builds the service request, calls getFileInfoList on the
 * fileUploadService, and prepares the view attributes.
 */
public class ObjectAttachmentsAction extends Action {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
    	HttpSession session = request.getSession();
    	TranUtil tranUtil = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        
        HashMap hashMap = new HashMap();
        String type = request.getParameter("type");
        
        String tempFileids = request.getParameter("tempFileids");
        String deleteFileids = request.getParameter("deleteFileids");
        String workFlowStepids = request.getParameter("workFlowStepids");
		// A null, empty or "()" list becomes "(-1)", so the service always receives a
		// parenthesized list with at least one element. A value such as "(12,15)" passes through
		// unchanged.
		tempFileids = tempFileids == null || "()".equals(tempFileids) || "".equals(tempFileids)?"(-1)":tempFileids;
		deleteFileids = deleteFileids == null || "()".equals(deleteFileids) || "".equals(deleteFileids)?"(-1)":deleteFileids;
		workFlowStepids = workFlowStepids == null || "()".equals(workFlowStepids) || "".equals(workFlowStepids)?"(-1)":workFlowStepids;
		
        hashMap.put("type", type);
        // The three ID lists travel together in one nested map under the key tempfileids, separate
        // from the type-specific keys.
        HashMap tempfileids = new HashMap();
        tempfileids.put("tempFileids", tempFileids);
        tempfileids.put("deleteFileids", deleteFileids);
        tempfileids.put("workFlowStepids", workFlowStepids);
        hashMap.put("tempfileids", tempfileids);
        
        
        if("1".equals(type)){
        	String entityID = request.getParameter("entityID");
        	String entityInstanceID = request.getParameter("entityInstanceID");
        	String fieldName = request.getParameter("fieldName");
        	
        	hashMap.put("entityID", entityID);
        	hashMap.put("entityInstanceID", entityInstanceID);
        	hashMap.put("fieldName", fieldName);
        	
        	// Echoing the identifiers as request attributes lets the success view rebuild its
        	// links without reading the parameters again.
        	request.setAttribute("entityID", entityID);
        	request.setAttribute("entityInstanceID", entityInstanceID);
        	request.setAttribute("fieldName", fieldName);
        	
        } else if("2".equals(type)){
        	String msgID = request.getParameter("msgID");
        	
        	hashMap.put("msgID", msgID);
        	
        	request.setAttribute("msgID", msgID);
        } else if("3".equals(type)){
        	
        } else if("4".equals(type)){
        	String wfid = request.getParameter("wfid");
			String wfstepid = request.getParameter("wfstepid");
			String fieldName = request.getParameter("fieldName");
        	
        	hashMap.put("wfid", wfid);
        	hashMap.put("wfstepid", wfstepid);
        	hashMap.put("fieldName", fieldName);
        	
        	request.setAttribute("wfid", wfid);
        	request.setAttribute("wfstepid", wfstepid);
        	request.setAttribute("fieldName", fieldName);
        }
        
        CommandResponse tResponse = null;
        try {
            tResponse = tranUtil.doProcess(hashMap,
            									"getFileInfoList",
            									"fileUploadService",
                                                userInfo);
        } catch (CommandException e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

        // The checks run in the order null, fail flag, exception flag. The null check comes first
        // because the others dereference the reply.
        if (tResponse == null) {
            request
                    .setAttribute("errorMessage", "没有完成调用");
            return mapping.findForward("error");
        }
        if (tResponse.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!"
                            + tResponse.getRetMsg());
            return mapping.findForward("error");
        }
        if (tResponse.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!"
                            + tResponse.getRetMsg());
            return mapping.findForward("error");
        }

        // The service reply must contain an ArrayList under fileInfoList. That list and the type
        // are what the success view reads.
        ArrayList fileInfoList = (ArrayList)tResponse.getData().get("fileInfoList");
        
        
        request.setAttribute("fileInfoList",fileInfoList);
        request.setAttribute("type",type);
        
		return mapping.findForward("success");
    }
}
