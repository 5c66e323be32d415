/*
 * Sends the selected "ids" values as a list to the "delTransform" operation of "changeService". On
 * success it returns the "success" forward with changeID, fromType and pageUrl copied from the
 * parameters into request attributes. A null or failed response or a CommandException leads to
 * "error" with a message.
 */
package com.galnevia.web.action.wbs.change;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DelTransformAction extends Action{
	 @Override
	 public ActionForward execute(ActionMapping mapping,
	            ActionForm form,
	            HttpServletRequest request,
	            HttpServletResponse response) {
		 		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
				TranUtil t=new TranUtil();
				HashMap container=new HashMap();
				String changeID = request.getParameter("changeID");
				String fromType = request.getParameter("fromType");
				String pageUrl = request.getParameter("pageUrl");
				// Each "ids" value is copied in order into an ArrayList; with no such parameter an
				// empty list is sent.
				String[] id=request.getParameterValues("ids"); 
				ArrayList ids = new ArrayList();
				if(id != null){
					for(int i=0;i<id.length;i++){
						ids.add(id[i]);
					}
				}	
				container.put("ids", ids);
				CommandResponse commandResponse=null;
				try {
					commandResponse = t.doProcess(container, "delTransform", "changeService", userinfo);	
					// Checked in order: null response, fail flag, exception flag.
					if (commandResponse == null) {
						request.setAttribute("errorMessage","没有完成调用");
						return mapping.findForward("error");
					} else if (commandResponse.getFailFlag()) {
						request.setAttribute("errorMessage","调用错误信息!" + commandResponse.getRetMsg());
						return mapping.findForward("error");
					}else if (commandResponse.getIsException()) {
						request.setAttribute("errorMessage","调用异常信息!" + commandResponse.getRetMsg());
						return mapping.findForward("error");
					}
					commandResponse.getData();
					// These attributes let the next page rebuild its context, including the saved
					// query in pageUrl.
					request.setAttribute("changeID",changeID);			
					request.setAttribute("fromType",fromType);
					request.setAttribute("pageUrl",pageUrl);					
					return mapping.findForward("success");
				} catch (CommandException e) {
					request.setAttribute("errorMessage","未知的错误信息!" + e.getMessage());
					return mapping.findForward("error");
				}
	}
}
