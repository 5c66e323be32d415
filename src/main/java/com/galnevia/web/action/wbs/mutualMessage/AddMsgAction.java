/*
 * Creates a message-board entry from the posted form and routes the result to a view. It builds a
 * MsgBoardVO from request parameters and the session user, plus a MsgSubscribeVO for one
 * subscriber. It hands both to TranUtil.doProcess as the "addMsg" command of
 * "mutualMessageService". The CommandResponse is then checked for a null result, a fail flag and
 * an exception flag, in that order, before a success forward is chosen.
 */
package com.galnevia.web.action.wbs.mutualMessage;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.mutualMessage.vo.MsgBoardVO;
import com.galnevia.process.wbs.mutualMessage.vo.MsgSubscribeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddMsgAction extends Action
{
	public AddMsgAction()
	{
		
	}
	
    public ActionForward execute (ActionMapping mapping, ActionForm form,
         HttpServletRequest request, HttpServletResponse response)
    {
    	// The session user supplies the publisher's ID and name and is also passed to doProcess,
    	// so a logged-in session is required.
    	UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
        TranUtil handle = new TranUtil();
		DateUtil du = new DateUtil();
		String projectID = request.getParameter("projectID");
		String from=request.getParameter("from");
		
		MsgBoardVO msgBoardVO = new MsgBoardVO();
		msgBoardVO.setTitle(request.getParameter("title"));
		// These Integer.parseInt calls run before the try block, so msgType, projectID,
		// relateMsgID and userID must all be present and numeric.
		msgBoardVO.setMsgType(Integer.parseInt(request.getParameter("msgType")));
		msgBoardVO.setProjectID(Integer.parseInt(projectID));
		msgBoardVO.setPublicContent(request.getParameter("publicContent"));
		// The publish date is stamped on the server at request time and is not read from the form.
		msgBoardVO.setPublishDate(DateUtil.convertDateToString(new Date()));
		msgBoardVO.setPublishPersonID(Integer.parseInt(userInfo.getUserID()));		
		msgBoardVO.setPublishPersonName(userInfo.getUserName());	
		msgBoardVO.setRelateMsgID(Integer.parseInt(request.getParameter("relateMsgID")));	
		msgBoardVO.setTrigerType(0);
		
		MsgSubscribeVO msgSubscribeVO = new MsgSubscribeVO();
		// The subscriber is taken from the "userID" request parameter, not from the session user.
		msgSubscribeVO.setSubscribePerson(Integer.parseInt(request.getParameter("userID")));	
		msgSubscribeVO.setReadFlag(0);
		Map inputData = new HashMap();
		inputData.put("msgBoardVO", msgBoardVO);
		inputData.put("msgSubscribeVO", msgSubscribeVO);
		
		try
		{
			CommandResponse response1 = handle.doProcess(inputData
					, "addMsg"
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
			request.setAttribute("successMessage", response1.getRetMsg());
			// Forwards are tested in order: from=summary wins over reMsg, so a request with both
			// goes to "returnClose". A reMsg of any value, even empty, selects "returnMsg".
			if(from!=null&&from.equals("summary"))
				return  mapping.findForward("returnClose");
			if(request.getParameter("reMsg") != null)
				return mapping.findForward("returnMsg");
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
