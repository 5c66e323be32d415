/*
 * Sends a workflow message notice and answers an asynchronous caller. execute maps the flowInsId
 * parameter to the key objflowid and passes it, with objstepid, msgid and type, to the
 * "sendinform" command of "flowmessageservice". On success it writes {success:'true'} to the body
 * and returns null. On a null response or a fail or exception flag it prints the message and
 * forwards under an empty name.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MessageinformAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		response.setContentType("text/html;charset=gbk");
		TranUtil tu = new TranUtil();
		
		HashMap hashMap = new HashMap();
		// The parameter name and the key differ: the caller sends flowInsId, the service reads
		// objflowid.
		hashMap.put("objflowid", request.getParameter("flowInsId"));
		hashMap.put("objstepid", request.getParameter("objstepid"));
		hashMap.put("msgid", request.getParameter("msgid"));
		hashMap.put("type", request.getParameter("type"));
		
		try {
			CommandResponse cr = null;
			cr = tu.doProcess(hashMap, "sendinform", "flowmessageservice", userInfo);

			if (cr == null) {
				
				request.setAttribute("errorMessage", "没有完成调用");
				
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
			}

			// 业务处理错误
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				response.getWriter().println(cr.getRetMsg());
				return mapping.findForward("");
			}

			// 异常处理
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				response.getWriter().println(cr.getRetMsg());
				return mapping.findForward("");
			}
			
			cr.getData();
			
			// success is the quoted string 'true', not a boolean, so a client testing it sees a
			// non-empty string.
			String retstr = "{" +
			"success:'"	+ "true'" + 			
			"}";
		  try {
			  response.getWriter().write(retstr);
			  response.getWriter().close();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  
		  // Returning null tells Struts the response is complete, so no forward is processed after
		  // the body is written.
		  return null;
		}catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
	}
}
