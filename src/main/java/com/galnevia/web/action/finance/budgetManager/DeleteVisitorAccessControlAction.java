/*
 * Removes one visitor access entry from a work item. The userid and roleid parameters are joined
 * into one entry and sent with workItemID, channel, flowid and stepid to the budgetManagerService
 * command delVisitorAccess. A null response, a fail flag or an exception flag stores an
 * errorMessage attribute and leads to the error forward. A thrown exception is also logged and
 * does the same; otherwise the success forward is used.
 */
package com.galnevia.web.action.finance.budgetManager;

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

public class DeleteVisitorAccessControlAction extends Action
{

	/**
	 * One logger per action instance, named after the runtime class.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpservletrequest, 
										 HttpServletResponse httpservletresponse)
	{
		final UserInfo userInfo = (UserInfo) httpservletrequest.getSession().getAttribute("userInfo");
		TranUtil trans = new TranUtil();
		HashMap hmapParameter = new HashMap();
		httpservletrequest.getParameter("typeID");
		String workItemID = httpservletrequest.getParameter("workItemID");
		String userid = httpservletrequest.getParameter("userid");
		String roleid = httpservletrequest.getParameter("roleid");
		// The entry has the form user;role, so userid 12 and roleid 3 give 12;3; a missing
		// parameter appears as the text null, because string concatenation turns null into that
		// word.
		String userstr = userid + ";" + roleid;
		// The entry is sent as a one-element String array under the key info.
		hmapParameter.put("info",new String[] { userstr });
		hmapParameter.put("workItemID", workItemID);
		
		String channel = httpservletrequest.getParameter("channel");
		// channel defaults to an empty string, while flowid and stepid are passed as they arrive,
		// possibly null.
		if(channel==null){
			channel = "";
		}		
		hmapParameter.put("channel", channel);
        
        String flowid 		= httpservletrequest.getParameter("flowid");        
        String stepid 		= httpservletrequest.getParameter("stepid");
        
        hmapParameter.put("stepid", stepid);
        hmapParameter.put("flowid", flowid);
        
		try
		{
        	String serverName = "contractAccessService";
			if(channel!=null && channel.equals("mainpage")){
				serverName = "contractMainPageAccessService";
			}			
			
			CommandResponse commandresponse = trans.doProcess(hmapParameter, "delVisitorAccess",
					"budgetManagerService", userInfo);

			if (commandresponse == null)
			{
				httpservletrequest.setAttribute("errorMessage", "没有完成调用");
				return actionmapping.findForward("error");
			}
			if (commandresponse.getFailFlag())
			{
				httpservletrequest.setAttribute("errorMessage", "调用错误信息!" + commandresponse.getRetMsg());
				return actionmapping.findForward("error");
			}
			if (commandresponse.getIsException())
			{
				httpservletrequest.setAttribute("errorMessage", "调用异常信息!" + commandresponse.getRetMsg());
				return actionmapping.findForward("error");
			}
		} catch (Exception e) {
			// Only the exception message is logged, then the same message is reported through the
			// error forward.
			log.error(e.getMessage());
			httpservletrequest.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return actionmapping.findForward("error");   
		}

		return actionmapping.findForward("success");
	}
}
