/*
 * Deletes a project status entry by passing id and delType to the projectStatusService "delete"
 * operation. The "delete" view then gets a middle-frame URL that reloads the status tree for the
 * given type, and an empty right frame.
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

public class DelStatusAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			                     ActionForm form,
			                     HttpServletRequest request,
			                     HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		//取用户信息
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		// type is not sent to the service; it only picks which tree the middle frame reloads.
		String type = request.getParameter("type");
		String id = request.getParameter("id");
		String delType = request.getParameter("delType");
		HashMap parameters = new HashMap();
		parameters.put("id",id);
		parameters.put("delType",delType);
		try {
			CommandResponse commResp = tranUtil.doProcess(parameters,"delete","projectStatusService", userInfo);
			// A null reply, the fail flag and the exception flag each lead to the error forward,
			// checked in that order.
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
			// c1 and c2 are fixed values passed to the view after every successful delete.
			request.setAttribute("c1","*");
			request.setAttribute("c2","0");
			request.setAttribute("middle","/project/system/projectStatus/projectStatusTreeAction.do?type="+type);
			request.setAttribute("right","");			
			return mapping.findForward("delete");
		} catch (CommandException ce) {
		    request.setAttribute("errorMessage","未知的错误信息!"+ce.getMessage());
		    return mapping.findForward("error");
		}
	}
}
