/*
 * Handles a request to delete messages by collecting the submitted message IDs into a list and
 * passing it, under the key msgIDList, to the deleteSubscribe operation of mutualMessageService
 * through TranUtil with the session's user info. A null response, a fail flag or an exception flag
 * sets an errorMessage request attribute and forwards to "error". Success, or an exception thrown
 * by the call, writes a small success or failure object straight to the response body instead.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteMsgAction extends Action{
	
	@Override
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		UserInfo uInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil transaction = new TranUtil();
		String writeString = "";
		// The parameter name includes the "[]" suffix literally. With no such parameter the array
		// is null and the list stays empty.
		String[] msgIDArr = request.getParameterValues("msgID[]");
		List msgIDList = new ArrayList();
		for(int i=0;msgIDArr != null && i<msgIDArr.length;i++){
			msgIDList.add(msgIDArr[i]);
		}
		HashMap args = new HashMap();
		args.put("msgIDList", msgIDList);
		try{
			CommandResponse resp = transaction.doProcess(args, "deleteSubscribe", "mutualMessageService", uInfo);
			// The checks run in this order, so a response flagged both as failed and as
			// exceptional gets the fail-flag message.
			if(resp == null){
				request.setAttribute("errorMessage","没有完成调用");
				return mapping.findForward("error") ;
			}
			else if (resp.getFailFlag()) {
				request.setAttribute("errorMessage","调用错误信息!"+resp.getRetMsg());
				return mapping.findForward("error") ;
			}
			else if (resp.getIsException()) {
				request.setAttribute("errorMessage","调用异常信息!"+resp.getRetMsg());
				return mapping.findForward("error") ;
			}
			writeString = "{'success':true}";
		}
		catch(CommandException ce){
			// A thrown exception does not go to the error page; its message is appended to the
			// errMessage text in the written body.
			writeString = "{'success':false,'errMessage':'未知的错误信息!" + ce.getMessage()+"'}";
		}catch(Exception e){
			writeString = "{'success':false,'errMessage':'未知的错误信息!" + e.getMessage()+"'}";
		}
		try {
			response.getWriter().write(writeString);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// By this point the body has been written and the writer closed.
		return mapping.findForward("");
	}
}
