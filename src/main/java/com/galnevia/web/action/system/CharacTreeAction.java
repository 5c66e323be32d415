/*
 * Loads the characteristic tree for a role type. roleTypeID goes to the characManageService
 * "getCharacTree" operation, and the returned XML string and display flag are placed on the
 * request for the "characTree" view.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandException;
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

public class CharacTreeAction extends Action {

	public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
		
        HttpSession session = request.getSession();
        TranUtil tranUtil = new TranUtil();
        //取用户信息
        UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String roleName = request.getParameter("roleName");
		String roleTypeID = request.getParameter("roleTypeID");
		// Both role parameters are echoed back as attributes for the view; only roleTypeID is sent
		// to the service.
		request.setAttribute("roleName",roleName);
		request.setAttribute("roleTypeID",roleTypeID);
		
		HashMap parameters = new HashMap();
		parameters.put("roleTypeID",roleTypeID);
		try {
			CommandResponse commResp = tranUtil.doProcess(parameters,"getCharacTree","characManageService", userInfo);
			// A null reply, the fail flag and the exception flag each lead to the error forward.
			if(commResp==null)
			{
			    request.setAttribute("errorMessage","没有完成调用");
			    return mapping.findForward("error");
			}
			if(commResp.getFailFlag()){
				request.setAttribute("errorMessage","调用错误信息!"+commResp.getRetMsg());
			    return mapping.findForward("error");
			}
			if(commResp.getIsException()){
				request.setAttribute("errorMessage","调用异常信息!"+commResp.getRetMsg());
			    return mapping.findForward("error");
			}
			HashMap retData = commResp.getData();
			// The service data must hold the tree as a String under "xmlStr", since the value is
			// cast.
			request.setAttribute("xmlStr",(String)retData.get("xmlStr"));
			request.setAttribute("displayFlag", new Integer(commResp.getDisplayFlag()));
			// A successMessage already on the request is kept, and the service's message is used
			// only when none is set.
			request.setAttribute("successMessage",((request.getAttribute("successMessage")!=null)?request.getAttribute("successMessage"):commResp.getRetMsg()));
			return mapping.findForward("characTree");
		} catch (CommandException ce) {
		    
		    request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
		    return mapping.findForward("error");
		}
	}
}
