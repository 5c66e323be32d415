/*
 * Prepares the form for a new message or a reply. It first runs "initAddMsg" for the project to
 * get the role list. It then fills a MsgBoardVO as "msgInfo": a blank one for a new message, or
 * one prefilled from the original message's parameters when reMsg is present. Each branch has its
 * own forward.
 */
package com.galnevia.web.action.wbs.mutualMessage;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.mutualMessage.vo.MsgBoardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InitAddMsgAction extends Action
{
	public InitAddMsgAction()
	{
		
	}
	
    public ActionForward execute (ActionMapping mapping, ActionForm form,
         HttpServletRequest request, HttpServletResponse response)
    {
    	UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
    	
        TranUtil handle = new TranUtil();
		String projectID = request.getParameter("projectID");
		// Parsed before the try block, so projectID must be numeric or execute throws.
		handle.setProjectId(Integer.parseInt(projectID));
		//建立查询画面传入数据的对象
        String strSelectKeys = "";

		Map inputData = new HashMap();
		inputData.put("projectID", projectID);
		// Only whether reMsg is null matters; its value is never read.
		String reMsg = request.getParameter("reMsg");
		try
		{
			CommandResponse response1 = handle.doProcess(inputData
					, "initAddMsg"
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
			
			// The role list is set before the branch, so both the reply and new-message views
			// receive it.
			request.setAttribute("roleList", (List)response1.getData().get("roleList"));
			request.setAttribute("successMessage", response1.getRetMsg());
			
			//如果是回复留言则将留言对象放入请求中
			MsgBoardVO msgBoardVO = new MsgBoardVO();
			if(reMsg != null)
			{
				// For example, replying to title "Budget" gives "Re:Budget". Any parse failure in
				// this branch happens inside the try and is forwarded to "error".
				msgBoardVO.setTitle("Re:"+request.getParameter("title"));
				msgBoardVO.setMsgType(Integer.parseInt(request.getParameter("msgType")));
				msgBoardVO.setProjectID(Integer.parseInt(request.getParameter("projectID")));
				// The reply is linked to the original message through its msgID parameter.
				msgBoardVO.setRelateMsgID(Integer.parseInt(request.getParameter("msgID")));	
				msgBoardVO.setPublishPersonName(userInfo.getUserName());	
				DateUtil du = new DateUtil();
				msgBoardVO.setPublishDate(DateUtil.convertDateToString(new Date()));				
				msgBoardVO.setPublicContent("");
				msgBoardVO.setPublishPersonID(Integer.parseInt(request.getParameter("publishPersonID")));
				request.setAttribute("msgInfo", msgBoardVO);
				return  mapping.findForward("returnMsg");
			}
			// A new message sets only the title, author name, date and content; its type, project,
			// related message and publisher ID stay at the VO's defaults.
			msgBoardVO.setTitle("");		
			msgBoardVO.setPublishPersonName(userInfo.getUserName());	
			DateUtil du = new DateUtil();
			msgBoardVO.setPublishDate(DateUtil.convertDateToString(new Date()));				
			msgBoardVO.setPublicContent("");
			request.setAttribute("msgInfo", msgBoardVO);
			return  mapping.findForward("success");
		}
		catch(Exception exp)
		{
			request.setAttribute("errorMessage", "未知的错误信息!" + exp.getMessage());
			return mapping.findForward("error");
		}
    }
}
