/*
 * Deletes one audit item by passing the supitemID request parameter to the "delAuditItemVO"
 * command of auditItemService through TranUtil, then points the success view back at the item
 * tree. A null response, the fail flag, the exception flag or a CommandException each put a
 * message in the errorMessage attribute and forward to "error", so only a clean response reaches
 * "success".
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

public class DelAuditItemVOAction extends Action{
	
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu=new TranUtil();
		
		// supitemID goes to the service as a raw string and may be null; nothing is parsed or
		// checked here.
		String supitemID=request.getParameter("supitemID");
		
		HashMap inputData = new HashMap();
		inputData.put("supitemID", supitemID);
		
		try {
			
			CommandResponse cr = tu.doProcess(inputData, "delAuditItemVO", "auditItemService",
					userinfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// The fail flag is tested before the exception flag, so when both are set the fail
			// message is the one shown.
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
            
            cr.getData();
            
            // The tree URL carries no supitemID query here, whereas the insert and update actions
            // append the id that the service returns.
            request.setAttribute("middle", "/project/system/auditItem/getItemTreeAction.do");
    		request.setAttribute("right", "");
    		request.setAttribute("c1", "*");
    		request.setAttribute("c2", "0");
    		return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
		
	}

}
