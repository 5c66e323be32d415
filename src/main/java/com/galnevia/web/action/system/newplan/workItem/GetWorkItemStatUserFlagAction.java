/*
 * Answers an asynchronous request with a short script-object string that says whether a work item
 * object has any stat users. execute reads objectID and objtype and asks the getStatUserList
 * command of workItemService4phase, through TranUtil, for the list. A non-empty statUserList gives
 * statUserFlag true and an empty one gives false. Any failure on the way, including a missing or
 * flagged service response, becomes a success:false reply whose message passes through
 * escapeScriptString before it is written.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetWorkItemStatUserFlagAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		try {
			// This must run before the first getParameter call, because the servlet container
			// decodes the parameters with whatever encoding is set at that point.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		
		String objectID = request.getParameter("objectID");
		String objtype = request.getParameter("objtype");
		
		String statUserFlag = "";
		String returnString = "";
		
		try{
			
			HashMap params = new HashMap();
			
			params.put("objectID",objectID);
			params.put("objtype", objtype);
			
			
			CommandResponse response1 = null;
			response1 = tranUtil.doProcess(params,"getStatUserList","workItemService4phase",userInfo);
			
			// A null response, a fail flag and an exception flag are each turned into an
			// exception, so that the single catch below builds every error reply.
			if (response1 == null) {
				throw new Exception("没有完成调用!");
			}else if(response1.getFailFlag()){
				throw new Exception("调用错误!" + response1.getRetMsg());
			}else if(response1.getIsException()){
				throw new Exception("调用错误!" + response1.getRetMsg());
			}
			
			List statUserList = (List)response1.getData().get("statUserList");
			
			if(statUserList.size() > 0)
				statUserFlag = "true";
			else
				statUserFlag = "false";
			
			// Keys are single-quoted and the flag goes in unquoted, so the client gets, for
			// example, {'success':true,'statUserFlag':false}.
			returnString = "{'success':true,'statUserFlag':"+statUserFlag+"}";
		}catch(Exception e){
			returnString = "{'success':false,'errMessage':'错误信息:"+escapeScriptString(e.getMessage())+"'}";
		}
		
		try {
			response.getWriter().write(returnString);
			response.getWriter().close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return mapping.findForward("");
	}

	private static String escapeScriptString(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

}
