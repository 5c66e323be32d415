/*
 * Loads the data for a status-change screen. The objectID, workItemID and statID parameters go to
 * the getWorkItemStatData command of workItemService4Vocation. The returned statName and statCfg
 * table are placed on the request for the success view. An unusable response or a CommandException
 * ends on the error forward with a message.
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeStatAction extends Action {

	public ActionForward execute(ActionMapping actionMapping, ActionForm actionform,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
        String objectID=request.getParameter("objectID");
        String statID=request.getParameter("statID");
        String workItemID=request.getParameter("workItemID");
		HashMap in = new HashMap();
		in.put("objectID",objectID);
		in.put("workItemID",workItemID);
		in.put("statID",statID);
		try {	
			// Placeholders only; both are overwritten from the response data before they are put
			// on the request.
			String statName = "";
			Hashtable statCfg = null;
			CommandResponse cr = tu.doProcess(in, "getWorkItemStatData","workItemService4Vocation", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return actionMapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" +cr.getRetMsg());
				return actionMapping.findForward("error");
			} else if(cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return actionMapping.findForward("error");
			}
			// The response data must hold a non-null statName and a Hashtable under statCfg. Only
			// CommandException is caught here, so any other exception from these reads leaves
			// execute.
			HashMap data = cr.getData();
			statName = data.get("statName").toString();
			statCfg = (Hashtable)data.get("statCfg");
			request.setAttribute("statName",statName);
			// The attributes are set only on this path; every error path returns before reaching
			// it.
			request.setAttribute("statCfg",statCfg);
		}catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return actionMapping.findForward("error");
		}
		return actionMapping.findForward("success");
	}
}
