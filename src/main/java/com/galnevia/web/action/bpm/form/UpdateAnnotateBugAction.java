/*
 * Saves a bug annotation. It reads the annotation fields from the request, fills defaults for
 * type, severity and link file, and sends them with the session user's ID to the
 * "updateAnnotatebug" command of "defaultFormService" through TranUtil. It then forwards to
 * "success" with the returned reviewPerid, or to "error" with an errorMessage request attribute.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * update bug annotate
 * 
 */
public class UpdateAnnotateBugAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// session
		HttpSession session = request.getSession();
		// command
		TranUtil commandUtil = new TranUtil();
		// user
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		// An absent bugtype or severity becomes "0" and an absent linkfile becomes the empty
		// string; the other four parameters go into the map exactly as read, possibly null.
		String bugtype = request.getParameter("bugtype");
		if(bugtype == null){
			bugtype = "0";
		}
		String severity = request.getParameter("severity");
		if(severity == null){
			severity = "0";
		}
		String linkfile = request.getParameter("linkfile");
		if(linkfile == null){
			linkfile = "";
		}
		String locationpath = request.getParameter("locationpath");
		String remark = request.getParameter("remark");
		String reviewPerid = request.getParameter("reviewPerid");
		String bugid = request.getParameter("bugid");
		//command data
		HashMap<String,String> data = new HashMap<String, String>();
		// The map uses the same key names as the request parameters, plus the session user's ID
		// under userID.
		data.put("bugtype", bugtype);
		data.put("severity", severity);
		data.put("linkfile", linkfile);
		data.put("locationpath", locationpath);
		data.put("remark", remark);
		data.put("reviewPerid", reviewPerid);
		data.put("bugid", bugid);
		data.put("userID",userInfo.getUserID());

		// command response
		CommandResponse cr = null;

		// The checks run in a fixed order: a null response, then the fail flag, then the exception
		// flag. When both flags are set, the fail-flag message wins because its branch returns
		// first.
		try {
			cr = commandUtil.doProcess(data,"updateAnnotatebug", "defaultFormService",
					userInfo);
			
			if (cr == null) {
				// empty response from command
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				// cr != null
				if (cr.getFailFlag()) {
					// failed while run command
					request.setAttribute("errorMessage", "调用错误信息!"
							+ cr.getRetMsg());
					return mapping.findForward("error");
				}
				if (cr.getIsException()) {
					// some exception occurred in request processing
					request.setAttribute("errorMessage", "调用异常信息!"
							+ cr.getRetMsg());
					return mapping.findForward("error");
				}
				// success processing
				HashMap<String, String> ret = (HashMap<String, String>) cr.getData();
				// The command's data map supplies reviewPerid, which is exposed to the success
				// view as a request attribute of the same name.
				request.setAttribute("reviewPerid", ret.get("reviewPerid"));
				return mapping.findForward("success");
			}
		} catch (CommandException e) {
			// A CommandException and any other exception get the same message prefix followed by
			// the exception's own message, and both forward to "error".
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
