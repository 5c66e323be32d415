/*
 * Reduces the user list of a work item state to one flag telling whether any users are configured.
 * It makes the same "getStatUserList" call with objectID and objtype and writes a single-quoted
 * JSON-like reply. Any failure becomes a reply with success false and the exception message.
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for get workitem status user flag
 * 
 */
public class GetWorkItemStatUserFlagAction extends Action{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil t = new TranUtil();
		UserInfo userinfo = (UserInfo) session.getAttribute("userInfo");
		try {
			// The encoding has to be set before parameters are read to affect them.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String ObjectID = request.getParameter("objectID");
		String objType = request.getParameter("objtype");
		String destPage = "";
		String jsonStr = "";
		try {
			HashMap htParam = new HashMap();
			htParam.put("objectID", ObjectID);
			htParam.put("objtype", objType);
			CommandResponse res = null;
			res = t.doProcess(htParam, "getStatUserList", "workItemService4Vocation", userinfo);
			// A null response, a fail flag or an exception flag each throw, so they all produce
			// the error reply.
			if(res == null){
				throw new Exception("没有完成调用!");
			}else if(res.getFailFlag()){
				throw new Exception("调用错误!" + res.getRetMsg());
			}else if(res.getIsException()){
				throw new Exception("调用错误!" + res.getRetMsg());
			}else{
				String sourceFlag = "false";
			    List userList = (List)res.getData().get("statUserList");
			    // The flag is written without quotes, as a boolean: a list of 2 users gives
			    // "'statUserFlag':true" and an empty list gives false.
			    if(userList.size() > 0) sourceFlag = "true";
                jsonStr = "{'success':true,'statUserFlag':" + sourceFlag + "}";
			}

		} catch (Exception e) {
			//设定错误信息
			jsonStr = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";
		}
		try {
			response.getWriter().write(jsonStr);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// destPage stays empty; the reply has already been written to the response.
		return mapping.findForward(destPage);	
	}
}
