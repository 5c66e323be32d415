/*
 * Serves a document preview request. execute reads the request parameters, passes them with the
 * session user to a "documentpreviewservice" call through TranUtil, and writes the returned JSON
 * straight to the response. isError checks the command response and stores a message in the
 * request attribute "errorMessage". Write2Page writes a string and closes the writer. An exception
 * during processing is reported to the client as a JSON object with success false and the message.
 */
package com.galnevia.web.action.document;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 预览文档的Action.
 *
 */
public class DocumentPreviewAction extends Action {
	/** Log for this class */
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		// The encoding has to be set before any getParameter call, or non-ASCII parameters may
		// decode wrongly.
		setCharSet(request);
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil util = new TranUtil();
		HashMap data = new HashMap();
		
		String themethod = request.getParameter("themethod");
		String forward = "";
		
		try {
			CommandResponse cs = null;
			// A missing session user makes this throw, and the catch below turns that into a JSON
			// failure reply.
			userInfo.getUserID();
			if(themethod.equalsIgnoreCase("previewDoc")) {
				data.put("fileId", request.getParameter("fileId"));
				data.put("type", request.getParameter("type"));
				data.put("docId", request.getParameter("docId"));
				data.put("userId", userInfo.getUserID());
				cs = util.doProcess(data,"previewDoc", "documentpreviewservice", userInfo);
				
				if (this.isError(cs, request))
					return mapping.findForward("error");
				// The service result map holds the preview under the key "dp". Its JSON text
				// becomes the whole response body, and returning null tells Struts the response is
				// already written.
				JSONObject json = (JSONObject)cs.getData().get("dp");
				Write2Page(json.toString(), response);
				return null;
			} else {
				return null;
			}
		} catch (Exception e) {
			if (!forward.equals(""))
				return new ActionForward(forward);
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			try {
				// JSONUtils.quote escapes and quotes the message so the reply stays valid JSON.
				Write2Page("{\"success\":false,\"failMsg\":" + JSONUtils.quote(request.getAttribute("errorMessage").toString()) + "}", response);
				return null;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return mapping.findForward("error");
		}
	}
	
	
	private boolean isError(CommandResponse rst, HttpServletRequest request) {
		boolean isErr = false;
		// The checks run in order and the first match wins: a null response, then the fail flag,
		// then the exception flag.
		if (!isErr && rst == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			isErr = true;
		}
		if (!isErr && rst.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + rst.getRetMsg());
			isErr = true;
		}
		if (!isErr && rst.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + rst.getRetMsg());
			isErr = true;
		}

		return isErr;
	}
	
	private void Write2Page(String res, HttpServletResponse response)
	throws IOException {
		PrintWriter out = response.getWriter();
		out.write(res);
		// Closing the writer commits the response, so only one write per request reaches the
		// client.
		out.close();
	}

	private void setCharSet(HttpServletRequest request){
		try {
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
