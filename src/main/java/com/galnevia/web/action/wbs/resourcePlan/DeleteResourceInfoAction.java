/*
 * Deletes resource information for every selected budget. Each budgetID parameter value is copied
 * into a List and passed under the budgetID key to the deleteResourceInfo operation of
 * resourcePlanService through TranUtil.doProcess. The outcome decides between the success and
 * error forwards. A null response, or a set fail or exception flag, puts a message on the error
 * page.
 */
package com.galnevia.web.action.wbs.resourcePlan;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteResourceInfoAction extends Action {
	public ActionForward execute(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) {
		UserInfo userInfo=(UserInfo)httpservletrequest.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		// A request without budgetID gives null here and is sent to the error forward.
		String[] budgetIDs = httpservletrequest.getParameterValues("budgetID");
		if (budgetIDs == null) {
			httpservletrequest.setAttribute("errorMessage", "未选择预算!");
			return actionmapping.findForward("error");
		}
		// Values keep request order and duplicates are kept, so budgetID=3&budgetID=5&budgetID=3
		// gives the list ["3", "5", "3"].
		List budgetIDlist = new ArrayList();
		for(int i = 0; i < budgetIDs.length; i++) {
			budgetIDlist.add(budgetIDs[i]);
		}
		HashMap tranParam=new HashMap();
		tranParam.put("budgetID", budgetIDlist);
		
		try {
			CommandResponse commandResponse=tranUtil.doProcess(tranParam, "deleteResourceInfo", "resourcePlanService", userInfo);
			if (commandResponse==null){
				httpservletrequest.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			}
			// The fail flag is checked before the exception flag, so when both are set the fail
			// message is the one shown.
			if (commandResponse.getFailFlag()){
				httpservletrequest.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			if (commandResponse.getIsException()){
				httpservletrequest.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			// The return message is used only if no successMessage attribute exists yet and no
			// message parameter was sent, which leaves a message supplied earlier in place.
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
