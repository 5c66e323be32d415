/*
 * Marks a set of messages through updateMsg on mainPageService and answers with a small JSON-style
 * text. Every value of the repeated msgID[] parameter is collected into msgIDList in request
 * order. A missing parameter yields an empty list rather than an error. Unsuccessful service
 * replies go to the error forward, while thrown exceptions are reported in the body.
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
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateMsgAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		CommandResponse rtn = null;
		String json = "";
		String msgIDs[] = request.getParameterValues("msgID[]");
		List msgIDList = new ArrayList();
		for(int i =0;msgIDs != null && i<msgIDs.length;i++){
			msgIDList.add(msgIDs[i]);
		}
		HashMap param = new HashMap();
		param.put("msgIDList", msgIDList);

		try{
			rtn = tranUtil.doProcess(param, "updateMsg", "mainPageService", userInfo);
			// Null, failed or exception replies forward to the error page with errorMessage set
			// and write no body, unlike thrown exceptions, which produce success:false.
			if (rtn == null) {
				request.setAttribute("errorMessage" , "没有完成调用");
				return mapping.findForward("error");
			}
			if (rtn.getFailFlag() == true) {
				request.setAttribute("errorMessage" , "调用错误信息!" + rtn.getRetMsg());
				return mapping.findForward("error");
			}
			if (rtn.getIsException() == true) {
				request.setAttribute("errorMessage" , "调用异常信息!" + rtn.getRetMsg());
				return mapping.findForward("error");
			}
			json = "{'success':true}";
		}catch(CommandException e){
			json = "{'success':false,'errMessage':'未知的错误信息!" + e.getMessage() + "'}";
		} catch (Exception e) {
			
			json = "{'success':false,'errMessage':'未知的错误信息!" + e.getMessage() + "'}";
		}
		// The body is written only when no error forward was taken; the writer is closed so the
		// response is complete before the empty-name forward lookup below.
		try {
			response.getWriter().write(json);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}
}
