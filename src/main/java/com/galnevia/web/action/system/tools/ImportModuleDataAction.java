/*
 * Runs the module data import for a module ID taken from the request. The ID and the session
 * user's ID go to the "toolsService" command through TranUtil. On success the action writes the
 * text "success" straight into the response body. Every failure path stores a message under
 * "errorMessage" instead, and every branch returns the forward looked up by an empty name.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ImportModuleDataAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
		UserInfo userinfo=(UserInfo)request.getSession().getAttribute("userInfo");
		TranUtil tu = new TranUtil();
		String moduleID=request.getParameter("moduleID");
		
		// 调用处理层，完成业务处理
		HashMap inputParam = new HashMap();
		inputParam.put("userID", userinfo.getUserID());
		// The raw parameter value is passed unchanged under the plural key "moduleIDs"; nothing
		// here splits or parses it.
		inputParam.put("moduleIDs", moduleID);
		try {
			
			
			CommandResponse cmdResponse = tu.doProcess(inputParam, "importmoduleDate",
					"toolsService", userinfo);

			// The checks run in a fixed order: null response, then fail flag, then exception flag.
			// Only a response with both flags false counts as success.
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("");
			}else if(cmdResponse.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("");
			}else if(cmdResponse.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("");
			}else {
				response.getWriter().print("success");
				return mapping.findForward("");
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("");
		} catch (IOException e) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("");
		}

	}
}
