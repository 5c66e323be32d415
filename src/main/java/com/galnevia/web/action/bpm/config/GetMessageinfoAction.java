/*
 * Handles a request to show a pending flow message. It copies four request parameters into a
 * condition map and runs the "getmespending" command of "flowmessageservice" through TranUtil for
 * the session user. If there is no response, a failure, an exception or no "vo" in the result, it
 * stores an errorMessage attribute and forwards to "error". Otherwise it exposes the vo and the
 * type, content and msgid parameters as request attributes and picks a view by type.
 */
package com.galnevia.web.action.bpm.config;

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

public class GetMessageinfoAction extends Action {

	
	public ActionForward execute(ActionMapping iMapping,
			ActionForm iActionForm, HttpServletRequest iRequest,
			HttpServletResponse iResponse) throws IOException {
		
		UserInfo userInfo = (UserInfo) iRequest.getSession().getAttribute("userInfo");
		TranUtil tool=new TranUtil();
		HashMap oCondition=new HashMap();
		
		// The map keys are what the service looks up; a parameter absent from the request is
		// stored as a null value.
		oCondition.put("type", iRequest.getParameter("type"));
		oCondition.put("msgid", iRequest.getParameter("msgid"));
		oCondition.put("objflowid", iRequest.getParameter("objflowid"));
		oCondition.put("objstepid", iRequest.getParameter("objstepid"));
		
		try {
			CommandResponse iResponse_cmd=tool.doProcess(oCondition, "getmespending", "flowmessageservice", userInfo);
			
			if(iResponse_cmd==null)
			{
				iRequest.setAttribute("errorMessage", "没有完成调用");
				return iMapping.findForward("error");
			}
			if(iResponse_cmd.getFailFlag())
			{
				iRequest.setAttribute("errorMessage", "调用错误信息!"+iResponse_cmd.getRetMsg());
				return iMapping.findForward("error");
			}
			if(iResponse_cmd.getIsException())
			{
				iRequest.setAttribute("errorMessage", "调用异常信息!"+iResponse_cmd.getRetMsg());
				return iMapping.findForward("error");
			}	
			HashMap result= iResponse_cmd.getData();
			// A missing vo gets its own error message instead of a forward with an empty form.
			if(result.get("vo")==null)
			{
				iRequest.setAttribute("errorMessage", "流程已完成，相关流程信息被删除！");
				return iMapping.findForward("error");
			}
			iRequest.setAttribute("wfinformvo", result.get("vo"));			
			String type=iRequest.getParameter("type");
			iRequest.setAttribute("type", iRequest.getParameter("type"));
			iRequest.setAttribute("content", iRequest.getParameter("content"));
			iRequest.setAttribute("msgid", iRequest.getParameter("msgid"));
			// Type "1" goes to "Mp", "2" to "Me" and "3" to "Mi"; any other value, including a
			// missing type, goes to "Mt".
			if ("1".equals(type))
				return iMapping.findForward("Mp");
			else if ("2".equals(type))
				 return iMapping.findForward("Me");
			else if("3".equals(type))
				return iMapping.findForward("Mi");
			else 
				return iMapping.findForward("Mt");	
		} catch (Exception e) {
			// Any exception from the command call or the result handling also ends on the "error"
			// forward, with the exception message appended.
			iRequest.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return iMapping.findForward("error");
		}
		
	}

}
