/*
 * Returns the current user's access list for a work item as raw text. execute passes workItemID,
 * objectID and type to the getuseraccesscontrol command of workItemAccessservice4phase through
 * TranUtil. On success it writes the accesslist string straight to the response and returns null,
 * so Struts forwards nowhere. When the response is missing or flagged, the message is stored as
 * errorMessage and also printed to the response. A thrown exception only sets errorMessage.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class GetworkItemAccessAction extends Action {
 
	 
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		// This is set before getWriter is first called, so the writer encodes the output as GBK.
		response.setContentType("text/html;charset=gbk");
		
		TranUtil tranUtil = new TranUtil();

		CommandResponse response1 = null;

		HashMap map  = new HashMap();

		String  workItemID = request.getParameter("workItemID");
		String  owner = request.getParameter("objectID");
		String  type = request.getParameter("type");

		map.put("workItemID", workItemID);
		map.put("objectID", owner);
		map.put("type", type);

		try {
			// The writer is taken before the service call, so an exception from getWriter itself
			// also lands in the generic catch.
			PrintWriter pw = response.getWriter();					
			response1 = tranUtil.doProcess(map, "getuseraccesscontrol", "workItemAccessservice4phase", userInfo);

			if (response1 == null) {				
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
			}else if(response1.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				response.getWriter().println(response1.getRetMsg());
				return mapping.findForward("");
			}else if(response1.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				response.getWriter().println(response1.getRetMsg());
				return mapping.findForward("");
			}
			
			String accessList = (String)response1.getData().get("accesslist");
			pw.write(accessList);
			pw.close();
			
			// Returning null tells Struts that the response is already complete.
			return null;

		}catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());		
			return mapping.findForward("");
		}catch(Exception e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");  
		}
	
	
	}

}
