/*
 * Sends the workItemID, objectID, userid and roleid parameters as the delworkitemAccess command of
 * workItemAccessservice through TranUtil. It forwards to "error" with a message when the response
 * is null or flagged, or when the call throws. Otherwise it forwards to "success", with the item
 * ids placed back on the request for that view.
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class DeleteworkitemAccessControlAction extends Action{
	private ILogger			log	= LoggerManager.getInstance()
														.create(this.getClass().getName());

	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionform, HttpServletRequest request,
			HttpServletResponse httpservletresponse) {
		UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		HashMap in=new HashMap();
		String workItemID=request.getParameter("workItemID");
		String objectID=request.getParameter("objectID");
		String userid=request.getParameter("userid");
		String roleid=request.getParameter("roleid");
		in.put("workItemID",workItemID);
		in.put("userid",userid);
		in.put("roleid",roleid);
		in.put("objectID",objectID);
		try{
			CommandResponse cr=tu.doProcess(in,"delworkitemAccess","workItemAccessservice",userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return actionMapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" +cr.getRetMsg());
				return actionMapping.findForward("error");
			} else if(cr.getIsException()){
				// The exception flag is checked only after the fail flag, so a response with both
				// flags set gets the fail-flag message.
				request.setAttribute("errorMessage", "调用异常信息!"+cr.getRetMsg());
				return actionMapping.findForward("error");
			}
		}catch(Exception e){
			// Unlike the response checks, a thrown exception is logged, and its message is also
			// appended to the error text.
			log.error(e.getMessage());
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return actionMapping.findForward("error");
		}
		// Reached only after a successful call; every error path above returns before this point.
		request.setAttribute("workItemID",workItemID);
		request.setAttribute("objectID",objectID);
		
		return actionMapping.findForward("success");
	}

}
