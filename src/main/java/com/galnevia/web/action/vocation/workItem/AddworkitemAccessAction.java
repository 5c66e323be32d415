/*
 * Handles a form post that adds access on a work item. It copies request parameters and the
 * session's UserInfo into a HashMap and sends it as the addworkitemAccess command of
 * workItemAccessservice through TranUtil.doProcess. It then forwards to "error" with a message, or
 * to "success". After a successful call the workItemID and objectID go back on the request, so the
 * success view gets the same item.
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
import org.springframework.web.bind.RequestUtils;

public class AddworkitemAccessAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionform, HttpServletRequest request,
			HttpServletResponse httpservletresponse) {

		UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		HashMap in=new HashMap();
		String workItemID=request.getParameter("workItemID");
		String objectID=request.getParameter("objectID");
		// Spring's RequestUtils returns "user" when the obj parameter is absent, so the service
		// always receives a non-null obj.
		String obj=RequestUtils.getStringParameter(request, "obj", "user");
		String userstr=request.getParameter("userstr");
		String idstr=request.getParameter("idstr");
		in.put("obj",obj);
		// The map keys do not mirror the parameter names: the userstr parameter is sent under
		// rolestr and idstr is sent under userstr, so a change on either side must keep this
		// mapping.
		in.put("rolestr",userstr);
		in.put("userstr",idstr);
		in.put("Mod",userInfo);
		in.put("workItemID", workItemID);
		in.put("objectID", objectID);
		try{
			CommandResponse cr=tu.doProcess(in,"addworkitemAccess","workItemAccessservice",userInfo);
			// Checked in this order: a null response, then the fail flag, then the exception flag.
			// Each one ends on the error forward with its own prefix, followed by the service's
			// retMsg where one exists.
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
		}catch(Exception e){
			// Only a thrown exception is logged; the three response checks above return without
			// logging.
			log.error(e.getMessage());
			request.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return actionMapping.findForward("error");
		}
		request.setAttribute("workItemID",workItemID);
		request.setAttribute("objectID",objectID);
		return actionMapping.findForward("success");

	}
	}
