/*
 * Deletes flow messages as a Struts action: the posted ids become a list under "msgIDList", which
 * TranUtil sends to the "deleteflowMes" operation of "flowmessageservice" as the session user. A
 * null response, a fail flag or an exception flag stores a message under "errorMessage" and
 * forwards to "error". Success, or a thrown exception, instead writes a single-quoted JSON-like
 * string straight to the response.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteflowMesAction extends Action{
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String serviceName = "deleteflowMes";
		String serviceInterface ="flowmessageservice";
		CommandResponse res = null;
		String results = "";
		
		// The parameter name carries the literal brackets, and getParameterValues returns null
		// when no such parameter was posted.
		String msgID[] =  request.getParameterValues("msgID[]");	
	
		List<String> msgIDList=new ArrayList<String>();
		// With the null check in the loop condition, a request without ids yields an empty list,
		// which is still sent to the service.
		for(int i=0;msgID != null && i  <msgID.length;i++){
			msgIDList.add(msgID[i]);
		}
		
		HashMap<String, Object> hashMap=new HashMap<String, Object>();
		hashMap.put("msgIDList", msgIDList);
		
		
		try {
			res = tran.doProcess(hashMap,serviceName,serviceInterface,user);
			if(res == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(res.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" +res.getRetMsg());
				return mapping.findForward("error");
			}
			if(res.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" +res.getRetMsg());
				return mapping.findForward("error");
			}
			results = "{'success':true}";
		} catch (CommandException e) {
			
			// The exception text goes through WebUITools.escapeJs because it is embedded inside a
			// single-quoted string.
			results= "{'success':false,'errMessage':'"+ "未知的错误信息!"+WebUITools.escapeJs(e.getMessage())+"'}";
		} catch (Exception e) {
			
			results= "{'success':false,'errMessage':'"+ "未知的错误信息!"+WebUITools.escapeJs(e.getMessage())+"'}";
		}
		
		// Only success or a caught exception reach this write; the three response checks above
		// return a forward earlier and write nothing.
		try {
			response.getWriter().write(results);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapping.findForward("");
	}

}
