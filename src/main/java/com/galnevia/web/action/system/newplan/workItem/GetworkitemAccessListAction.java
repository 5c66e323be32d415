/*
 * Loads the access list for an object and shows it in a page. objectID goes to the
 * getworkitemaccesslist command of workItemAccessservice4phase, the returned returnlist Vector
 * becomes a request attribute, and the success forward is taken.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetworkitemAccessListAction extends Action {
	
	/**
	 * The logger is named after the concrete class and records only the message of a failed call.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		
		TranUtil tranUtil = new TranUtil();
		HashMap map = new HashMap();

		map.put("objectID", request.getParameter("objectID"));
		
		
		try{
			// The response is read without checking its flags. A null response or a wrong data
			// type raises an exception, which the catch below logs and turns into the error
			// forward.
			CommandResponse response1 = tranUtil.doProcess(map,"getworkitemaccesslist", "workItemAccessservice4phase", userInfo);
			request.setAttribute("returnlist", (Vector)response1.getData().get("returnlist"));
			//换页面
			return mapping.findForward("success"); 
			
		} catch (Exception e) {
			log.error(e.getMessage());
			//换页面
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");  
		}
		
	}

}
