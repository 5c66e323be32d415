/*
 * Decides whether the work item toolbar is shown and hands that decision to a view. execute sends
 * workItemID, objectID and type to getWorkItemToolbarAccess of workItemAccessservice4phase. It
 * copies the returned displayFlag into a request attribute and forwards to success. A missing or
 * flagged response, or a CommandException, sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.system.newplan.workItem;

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

public class GetworkItemaccesstoolbarAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String  workItemID = request.getParameter("workItemID");
		String  owner = request.getParameter("objectID");
		String  type = request.getParameter("type");

		HashMap map = new HashMap();
		
		
		map.put("workItemID", workItemID);
		map.put("objectID", owner);
		map.put("type", type);

		// workItemID must be a decimal integer here. It is parsed outside the try, so a missing or
		// non-numeric value throws out of execute instead of reaching the error forward. The
		// number is set on this TranUtil before doProcess runs.
		tranUtil.setWorkItemID(Integer.parseInt(workItemID));

		try {
			
			CommandResponse response1 = null;
			response1 = tranUtil.doProcess(map, "getWorkItemToolbarAccess", "workItemAccessservice4phase", userInfo);

			if (response1 == null) {				
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if(response1.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}else if(response1.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}

			
			// displayFlag is passed on without a cast, so the view receives whatever type the
			// service stored.
			request.setAttribute("displayFlag", response1.getData().get("displayFlag"));
			
			return mapping.findForward("success"); 
		}catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
	}

}
