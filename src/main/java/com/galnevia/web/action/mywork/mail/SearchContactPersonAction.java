/*
 * Struts action that asks mailService's getUserList command for users matching the userName and
 * loginName parameters and places the resulting list in the request as userList. Both criteria are
 * passed unchanged and may be null. Failures set errorMessage and forward to "error"; success
 * forwards to "success".
 */
package com.galnevia.web.action.mywork.mail;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchContactPersonAction extends Action {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();

		// request parameters
		String userName = request.getParameter("userName");
        String loginName = request.getParameter("loginName");
        
        HashMap hm = new HashMap();
		hm.put("userName", userName);
        // Neither criterion is trimmed or required here, so null or empty values are sent as they
        // are.
        hm.put("loginName", loginName);
 
        try{
			 CommandResponse  commandResponse = tran.doProcess(hm,"getUserList", "mailService", userInfo);
			 // The null test comes first so the flag getters are never called on a missing
			 // response.
			 if (commandResponse== null) {
			 	 request.setAttribute("errorMessage", "没有完成调用");
				 return mapping.findForward("error");							
			 }else if (commandResponse.getFailFlag()) {
				 request.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
				 return mapping.findForward("error");
			 }else if (commandResponse.getIsException()) {
				 request.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
			     return mapping.findForward("error");
			 } else {
	        		// An existing successMessage takes priority; otherwise the backend's retMsg is
	        		// used.
	        		if (request.getAttribute("successMessage") == null) {
	        			request.setAttribute("successMessage", commandResponse.getRetMsg());
	        		}
			 }
        	// Only reached when the response succeeded; a missing userList key sets the attribute
        	// to null.
        	Map map = commandResponse.getData();
			request.setAttribute("userList", (List) map.get("userList"));
		 }catch(CommandException e){
			  request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			  return mapping.findForward("error");
		  }
		 return mapping.findForward("success");
	}
}
