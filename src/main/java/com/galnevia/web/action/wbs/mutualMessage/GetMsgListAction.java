/*
 * Loads the message list for one project and exposes it to the list page. The project ID is set on
 * the TranUtil handle and also put in the input map before the "getMsgList" command runs. After
 * the usual null, failure and exception checks, the display flag, the list and the return message
 * become request attributes.
 */
package com.galnevia.web.action.wbs.mutualMessage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetMsgListAction extends Action
{
	public GetMsgListAction()
	{
		
	}
	
    public ActionForward execute (ActionMapping mapping, ActionForm form,
         HttpServletRequest request, HttpServletResponse response)
    {
    	UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil handle = new TranUtil();
		String projectID = request.getParameter("projectID");
		// This parse runs before the try block, so a missing or non-numeric projectID throws out
		// of execute instead of reaching the "error" forward.
		handle.setProjectId(Integer.parseInt(projectID));
		//建立查询画面传入数据的对象
        String strSelectKeys = "";

		Map inputData = new HashMap();
		// The service receives projectID as the unparsed string, while the handle gets the int
		// form.
		inputData.put("projectID", projectID);
		
		try
		{
			CommandResponse response1 = handle.doProcess(inputData
					, "getMsgList"
					, "mutualMessageService"
					, userInfo 
					);
			
			//输出异常标记
			if(response1 == null)
			{
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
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
			request.setAttribute("displayFlag" ,String.valueOf(response1.getDisplayFlag()));
			request.setAttribute("msgList", (List)response1.getData().get("msgList"));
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
