/*
 * Struts action that reads four IDs from the request, converts them to Long and passes them,
 * together with the session's user info, to TranUtil.doProcess under the command
 * "delapprovalworkflow" and the service "flowManageService". The returned CommandResponse is
 * checked in a fixed order: null, then the fail flag, then the exception flag. Only when all three
 * checks pass are the results copied to the request and control forwarded to "success". Every
 * other outcome, including a CommandException, sets "errorMessage" and forwards to "error".
 */
package com.galnevia.web.action.wbs;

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

public class DelApprovalWorkFlowAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		//getUserInfo
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tranUtil=new TranUtil();
		String pjprocessid = request.getParameter("pjprocessid");
		String projectid = request.getParameter("projectID");
        String phaseid = request.getParameter("phaseID");
        String contractid = request.getParameter("contractID");
  
        HashMap params = new HashMap();

        // All four IDs must be present and numeric, because new Long throws on null or non-numeric
        // text. These conversions run before the main try block; a failure forwards to the error page.
        try {
        params.put("pjprocessid",new Long(pjprocessid));			//项目流程ID
        params.put("projectid",new Long(projectid));  
		params.put("phaseid",new Long(phaseid));
		params.put("contractid",new Long(contractid));
        }
        catch (NumberFormatException e)
        {
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
        }

		CommandResponse cres=null;
		
		try {
			cres=tranUtil.doProcess(params,"delapprovalworkflow","flowManageService", userinfo);
			if(cres==null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			else
			{
				// The fail flag is tested before the exception flag, so a response with both flags
				// set shows the "调用错误信息" text.
				if(cres.getFailFlag()){
					request.setAttribute("errorMessage","调用错误信息!"+cres.getRetMsg());
					return mapping.findForward("error");
				}
				else
				{
					if(cres.getIsException())
					{
						request.setAttribute("errorMessage","调用异常信息!"+cres.getRetMsg());
						return mapping.findForward("error");
					}
					else
					{
						HashMap data = cres.getData();
			     		// Both "del" and "message" must be present in the returned data, because
			     		// toString is called on each value.
			     		request.setAttribute("del", data.get("del").toString());
			     		request.setAttribute("message", data.get("message").toString());
			    		return mapping.findForward("success");
					}
				}
			}
		
	    }
		catch (CommandException e)
		{
			// The main try block catches only CommandException, so a NullPointerException from a
			// missing data key is not handled here.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
        }
	    
	}
}
