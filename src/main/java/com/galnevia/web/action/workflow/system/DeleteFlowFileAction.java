/*
 * Deletes the files attached to a workflow step by passing the flow id, step id and file id list
 * from the request to the "deleteFlowFiles" command of "stepOverService". The reply is the plain
 * text "1" on success or an empty HTTP 500 on any failure.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;


public class DeleteFlowFileAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		response.setContentType("text/html;charset=gbk");
		HttpSession session = request.getSession();
		// The session user is passed unchanged to the command, even when the attribute is absent.
		UserInfo userInfo = ((UserInfo)session.getAttribute("userInfo"));
		TranUtil tu = new TranUtil();
		String fileids = request.getParameter("flowfiles");
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		HashMap hmIn = new HashMap();
		
		try{
			CommandResponse cr = null;
			hmIn.put("flowid",flowid);
			hmIn.put("stepid",stepid);
			// The file ids go to the service as one raw request string, without splitting or
			// checking.
			hmIn.put("ids",fileids);
			cr = tu.doProcess(hmIn,"deleteFlowFiles","stepOverService",userInfo);
			// A null response, a set fail flag or a set exception flag each count as failure.
			if(cr == null || cr.getFailFlag() || cr.getIsException()){
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return null;
			}
			response.getWriter().print("1");
		}catch(Exception e)
		{
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		// Returning null makes Struts skip forwarding, because the response has already been
		// written directly.
		return null;
	}
}
