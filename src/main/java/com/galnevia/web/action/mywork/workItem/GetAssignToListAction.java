/*
 * Struts action that fetches the assign-to list for a work item: it sends objectID and workItemID
 * from the request, with the session's userInfo, to TranUtil.doProcess as "getAssignToList" on
 * "myWorkItemService". A null response, a fail flag or an exception flag is thrown as an
 * Exception, so every failure ends in the same catch. That catch builds a success:false body
 * instead. The single-quoted object text is written straight to the response writer, so the
 * response is complete before the forward is returned.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAssignToListAction extends Action {

	public ActionForward execute(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) {
		HttpSession session = httpservletrequest.getSession();
		TranUtil tran = new TranUtil();
    	UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
    
    	try {
			// The encoding has to be set before the first getParameter call, or the parameters are
			// decoded with the container default.
			httpservletrequest.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String objectID = httpservletrequest.getParameter("objectID");
		String workItemID = httpservletrequest.getParameter("workItemID");
		String json = "";
		
		try {
			HashMap requestMap = new HashMap();
			requestMap.put("objectID", objectID);
			requestMap.put("workItemID", workItemID);
			
			CommandResponse commandResponse = null;
			commandResponse = tran.doProcess(requestMap, "getAssignToList", "myWorkItemService", userInfo);
			if(commandResponse == null){
				throw new Exception("没有完成调用!");
			}
			else if(commandResponse.getFailFlag()){
				throw new Exception("调用错误!"+commandResponse.getRetMsg());
			}
			else if(commandResponse.getIsException()){
				throw new Exception("调用错误!"+commandResponse.getRetMsg());
			}
			else{
				HashMap hmRs = commandResponse.getData();
				
				String assignList = "";
				// An empty returnVal becomes the bare word false, so assignList always has a
				// value. Any other returnVal is inserted unquoted and must already be literal text
				// such as an array. Example: "" gives {'success':true,'assignList':false}.
				assignList = "".equals(hmRs.get("returnVal").toString())?"false":hmRs.get("returnVal").toString();
				json = "{'success':true,'assignList':" + assignList + "}";
			}
		}
		catch (Exception e) {
			// The exception message is placed inside the quoted errMessage as it is.
			json = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
		}

		try {
			httpservletresponse.getWriter().write(json);
			httpservletresponse.getWriter().close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		return actionmapping.findForward("");
	}
}
