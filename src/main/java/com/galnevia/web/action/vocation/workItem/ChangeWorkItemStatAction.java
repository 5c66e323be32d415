/*
 * Updates the status of a work item for a Struts request. It copies seven request parameters into
 * a map and sends that map through TranUtil.doProcess as command "uptWorkItemStat" of
 * "workItemService4Vocation", along with the UserInfo held in the session. The reply body is a
 * single-quoted JSON-like object: success true, or false with an escaped error message. A null
 * response, a fail flag or an exception flag is each turned into an Exception, so the catch block
 * writes every failure.
 */
package com.galnevia.web.action.vocation.workItem;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeWorkItemStatAction extends Action{

	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		try {
			// This must run before the first getParameter call, or the parameters may already have
			// been decoded with the container default.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		String objectID=request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		String statID = request.getParameter("statID");
		String userID = request.getParameter("userID");
		String remark = request.getParameter("remark");
		String opName = request.getParameter("opName");
		String variID = request.getParameter("variID");
		String jsonText = "";
		try{
			String businessName = "workItemService4Vocation";
			String commandName = "uptWorkItemStat";
			// Each key matches its request parameter name, and a parameter missing from the
			// request is stored as null.
			HashMap in = new HashMap();
			
			in.put("objectID", objectID);
			in.put("workItemID", workItemID);
			in.put("statID", statID);
			in.put("userID", userID);
			in.put("remark", remark);
			in.put("opName", opName);
			in.put("variID", variID);
			
			String error = null;
			CommandResponse cr = tu.doProcess(in, commandName,businessName, userInfo);
			// The checks run in order, so a null response is reported before any flag is read, and
			// failFlag wins over isException. Both flags give the same prefix followed by
			// getRetMsg.
			if (cr == null) {
				error = "没有完成调用!";
			} else if (cr.getFailFlag()) {
				error = "调用错误!" + cr.getRetMsg();
			} else if (cr.getIsException()) {
				error = "调用错误!" + cr.getRetMsg();
			}
			

			if (error != null)
				throw new Exception(error);

			cr.getData();
			
			jsonText = "{'success':" + true + "}";
			
		}catch(Exception e){
			// The message is passed through escapeJs because it is embedded inside a single-quoted
			// string value.
			jsonText="{'success':"+false+",'errMessage':'错误信息:"+WebUITools.escapeJs(e.getMessage())+"'}";
		}
		try {
			// The body is written straight to the response, and the forward returned afterwards is
			// looked up under an empty name.
			response.getWriter().write(jsonText);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	
}
