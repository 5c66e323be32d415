/*
 * Fetches the whole audit item tree as an XML string from the "getAuditItemTreeXML" command. It
 * exposes that string as xmlStr, together with displayFlag, for the success view. Failures follow
 * the same four error paths to "error" as the other audit item actions.
 */
package com.galnevia.web.action.system.auditItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAuditTreeAction extends Action {
	
	public ActionForward execute(ActionMapping mapping,//获取审计项树XML
				ActionForm form,
				HttpServletRequest request,
				HttpServletResponse response){
		
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu=new TranUtil();
		
		// No request parameters are read. The map is sent empty, so the only input besides the
		// command name is the session user.
		HashMap inputData = new HashMap();
		
		try {
			CommandResponse cr=tu.doProcess(inputData, "getAuditItemTreeXML" ,"auditItemService", userinfo);
			if(cr == null){
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if(cr.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}else if(cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap jsData=cr.getData();
			// The cast expects a String under xmlStr. A different type raises ClassCastException,
			// which the CommandException catch does not intercept, so it propagates from execute.
			String xmlStr = (String)jsData.get("xmlStr");
			request.setAttribute("xmlStr", xmlStr);
			request.setAttribute("displayFlag",new Integer(cr.getDisplayFlag()));
		   return mapping.findForward("success");
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}		
		
   }
}
