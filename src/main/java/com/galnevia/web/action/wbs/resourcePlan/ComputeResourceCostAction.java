/*
 * Asks "resourcePlanService" to run "computeResourceCost" for the request's projectID, passed as
 * an unparsed string, and only reports the outcome. Each failure case sets an errorMessage
 * attribute and uses the "error" forward: a null response, a fail flag, an exception flag, or any
 * exception thrown during the call. Otherwise "success" is used without adding response data to
 * the request.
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

public class ComputeResourceCostAction extends Action {
	public ActionForward execute(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse) {
		UserInfo userInfo=(UserInfo)httpservletrequest.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		String projectID = httpservletrequest.getParameter("projectID");
		
		HashMap tranParam=new HashMap();
		tranParam.put("projectID", projectID);
		
		try {
			CommandResponse commandResponse=tranUtil.doProcess(tranParam, "computeResourceCost", "resourcePlanService", userInfo);
			if (commandResponse==null){
				httpservletrequest.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			}
			if (commandResponse.getFailFlag()){
				httpservletrequest.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			if (commandResponse.getIsException()){
				httpservletrequest.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			// Because nothing from commandResponse.getData() is read, the success page has to load
			// any recomputed costs by itself.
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
