/*
 * Prepares the work item search page for an object. execute sends objectID to the
 * getSearchWorkItem command of workItemService4phase. When the response is present and unflagged,
 * it exposes the statlist, typelist, workItemData and fieldConfig entries as request attributes
 * and forwards to success. A missing or flagged response, or a CommandException, sets errorMessage
 * and forwards to error.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchWorkItemAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");


		String objectID = request.getParameter("objectID");
		
		

		HashMap map  = new HashMap();

		map.put("objectID",objectID);

		try {
			
			CommandResponse response1 = null;

			response1 = tranUtil.doProcess(map, "getSearchWorkItem", "workItemService4phase", userInfo);

			// The three checks run in order, so a response that is both failed and exceptional
			// reports the fail message.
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

			HashMap data = response1.getData();
			
			// The casts fix the types the page can rely on. An entry of another type throws
			// ClassCastException, which the CommandException catch does not handle, so it leaves
			// execute.
			request.setAttribute("statlist", (ArrayList)data.get("statlist"));
			request.setAttribute("typelist", (ArrayList)data.get("typelist"));
			
			request.setAttribute("workItemData", (WorkitemForm)data.get("workItemData"));
			request.setAttribute("fieldConfig", (Hashtable)data.get("fieldConfig"));
			
			return mapping.findForward("success"); 
		}catch(CommandException e){
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
