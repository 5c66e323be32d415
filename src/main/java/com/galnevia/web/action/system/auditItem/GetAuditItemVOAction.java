/*
 * Loads one audit item for display by sending the supitemID parameter to the "getAuditItemVO"
 * command of auditItemService. On success it places the item and the response's display flag on
 * the request for the "success" view. Errors take the same paths as the delete action: a null
 * response, the fail flag, the exception flag or a CommandException each lead to "error" with a
 * message.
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

public class GetAuditItemVOAction extends Action{
   public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
	   
	   UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu=new TranUtil();
		
		String supitemID=request.getParameter("supitemID");
		
		HashMap inputData = new HashMap();
		inputData.put("supitemID", supitemID);
		
		try {
			CommandResponse cr = tu.doProcess(inputData, "getAuditItemVO", "auditItemService",
					userinfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return mapping.findForward("error");
			}
            
            HashMap jsData = cr.getData();
            
            // The display flag is boxed into an Integer because request attributes hold objects.
            request.setAttribute("displayFlag", new Integer(cr.getDisplayFlag()));
            // If the service data has no "auditItemVO" key, get returns null, and setAttribute
            // with a null value acts as a removal, so the view finds no attribute.
            request.setAttribute("auditItemVO", jsData.get("auditItemVO"));
            return mapping.findForward("success");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
   }
}
