/*
 * Copies resource information for a single selected budget. It reads the budgetID parameter and
 * sends it to the copyResourceInfo operation of resourcePlanService through TranUtil.doProcess. It
 * then forwards to success or error depending on the response. Every failure path leaves an
 * errorMessage request attribute for the error page.
 */
package com.galnevia.web.action.wbs.resourcePlan;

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

public class CopyResourceInfoAction extends Action {
	public ActionForward execute(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) {
		UserInfo userInfo=(UserInfo)httpservletrequest.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		// Only the first budgetID value is used and extra values are ignored. A missing parameter
		// forwards to the error page.
		String[] budgetIDs = httpservletrequest.getParameterValues("budgetID");
		if (budgetIDs == null) {
			httpservletrequest.setAttribute("errorMessage", "未选择预算!");
			return actionmapping.findForward("error");
		}
		String budgetID = budgetIDs[0];
		
		HashMap tranParam=new HashMap();
		// budgetID goes to the service as one String, whereas the delete action sends a List under
		// the same key.
		tranParam.put("budgetID", budgetID);
		
		try {
			CommandResponse commandResponse=tranUtil.doProcess(tranParam, "copyResourceInfo", "resourcePlanService", userInfo);
			if (commandResponse==null){
				httpservletrequest.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			}
			// The fail flag is checked before the exception flag, so a response with both set
			// shows the fail message.
			if (commandResponse.getFailFlag()){
				httpservletrequest.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			if (commandResponse.getIsException()){
				httpservletrequest.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			// The service's return message becomes successMessage only when nothing earlier set
			// that attribute and the request has no message parameter, so an existing message is
			// never overwritten.
			if (httpservletrequest.getAttribute("successMessage") == null && 
					httpservletrequest.getParameter("message") == null)
				httpservletrequest.setAttribute("successMessage", commandResponse.getRetMsg());
			return actionmapping.findForward("success");
		} catch (CommandException e) {
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return actionmapping.findForward("error");
		} catch (Exception e) {
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return actionmapping.findForward("error");
		}
	}
}
