/*
 * Struts action that gathers every "msgID" request parameter into a list and passes it as
 * "msgIDList" to the "deleteMsg" command of "mutualMessageService" through TranUtil, along with
 * the session's userInfo. Any failure puts a message in the "errorMessage" request attribute and
 * forwards to "error". Success stores the command's return message as "successMessage" and
 * forwards to "success".
 */
package com.galnevia.web.action.wbs.mutualMessage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteMsgAction extends Action
{
	public DeleteMsgAction()
	{
		
	}
	
    public ActionForward execute (ActionMapping mapping, ActionForm form,
         HttpServletRequest request, HttpServletResponse response)
    {
    	UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil handle = new TranUtil();
		String projectID = request.getParameter("projectID");
		
		String strMsgIDs[] = request.getParameterValues("msgID");
		List msgIDList = new ArrayList();
		// The null test turns a request without msgID into an empty list instead of an exception;
		// for example, msgID=3&msgID=7 yields ["3","7"].
		for(int i=0; strMsgIDs != null && i<strMsgIDs.length; i++)
			msgIDList.add(strMsgIDs[i]);
			
		Map inputData = new HashMap();
		inputData.put("msgIDList", msgIDList);
		
		try
		{
			CommandResponse response1 = handle.doProcess(inputData
					, "deleteMsg"
					, "mutualMessageService"
					, userInfo 
					);
			
			//输出异常标记
			if(response1 == null)
			{
				// Checking for null first keeps the flag calls below from failing on a missing
				// response.
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			// Because the fail flag is checked first, its prefix wins when both flags are set.
			if(response1.getFailFlag())
			{
				request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}
			if(response1.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
				return mapping.findForward("error");
			}
			
			//输出数据
			request.setAttribute("successMessage", response1.getRetMsg());
			return  mapping.findForward("success");
		}
		catch(CommandException ex)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
		catch(Exception exp)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + exp.getMessage());
			return mapping.findForward("error");
		}
    }
}
