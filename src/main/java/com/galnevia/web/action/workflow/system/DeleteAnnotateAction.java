/*
 * Runs the /flow/deleteAnnotateAction operation of annotaFlowService with the session user's ID
 * and the step parameters, then answers the browser with a script instead of a forwarded page. The
 * response is checked in a fixed order: null, then the fail flag, then the exception flag. Each
 * failure writes the message to the body and forwards to error. On success, the parameters and the
 * returned steplist, error and componentid become request attributes. A one-line script calls
 * parent.callback with a URL to annotateNextStepAction.do and the flag 2. The method then returns
 * null.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;


public class DeleteAnnotateAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		// The session must hold userInfo, because getUserID is called outside the try block and a
		// missing user throws NullPointerException before any error handling.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// The GBK content type is set before any getWriter call, so the error text written below
		// is encoded with that charset.
		response.setContentType("text/html;charset=gbk");
		TranUtil util = new TranUtil();
		HashMap hmIn = new HashMap();
		hmIn.put("userID", userInfo.getUserID());
		String flowid   = request.getParameter("flowid");
		String objecttype   = request.getParameter("objecttype");
		String objectID   = request.getParameter("objectID");
		String fstepid   = request.getParameter("fstepid");
		String stepid = request.getParameter("stepid");
		String fromType = request.getParameter("fromType");
		// dotype and frame_name are not sent to the service and are only echoed into the callback
		// URL, while newowner is sent but never echoed.
		String dotype   = request.getParameter("dotype");
		String frame_name = request.getParameter("frame_name");
		String newowner = request.getParameter("newowner");
		hmIn.put("fstepid",fstepid);
		hmIn.put("flowid",flowid);
		hmIn.put("objecttype",objecttype);
		hmIn.put("objectID",objectID);
		hmIn.put("stepid",stepid);
		hmIn.put("newowner",newowner);
		try{

			CommandResponse cr = null;
			cr = util.doProcess(hmIn, "/flow/deleteAnnotateAction", "annotaFlowService", userInfo);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				response.getWriter().println(cr.getRetMsg());
				return mapping.findForward("error");
			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				response.getWriter().println(cr.getRetMsg());
				return mapping.findForward("error");
			}
			// The data map is assumed non-null; a null map throws inside the try block and reaches
			// the generic catch, which forwards to error.
			HashMap hm = cr.getData();
			List steplist = (List) hm.get("steplist");
			String error = (String) hm.get("error");
			request.setAttribute("objecttype", objecttype);
			request.setAttribute("objectID", objectID);
			request.setAttribute("stepid", stepid);
			request.setAttribute("componentid", hm.get("componentid"));
			request.setAttribute("flowid", flowid);
			request.setAttribute("fstepid", fstepid);
			request.setAttribute("steplist", steplist);
			request.setAttribute("over", "over");
			request.setAttribute("fromType", fromType);
			request.setAttribute("error", error);
			request.setAttribute("frame_name", frame_name);			
			// c_id is read from an existing request attribute, not a parameter, so it is null
			// unless an earlier component set it, and then the URL carries the text null.
			request.setAttribute("c_id", request.getAttribute("c_id"));
			
			ServletOutputStream out = null;
			try {
				// No writer has been taken on this success path, so asking for the output stream
				// here does not clash with an earlier getWriter call.
				out = response.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			try {
				
				String componentID = "";
				String flag = "2";
				// Values are appended without URL encoding, so objecttype=A, objectID=7, stepid=3
				// gives ?objecttype=A&objectID=7&nextstepid=3&dotype=..., and any null parameter
				// appears as null.
				String url = "/project/system/flow/annotateNextStepAction.do?objecttype=";
				url += objecttype;
				url += "&objectID=";
				url += objectID;
				url += "&nextstepid=";
				url += stepid;
				url += "&dotype=";
				url += dotype;
				// componentid in the URL is always 20501, not the componentid value returned by
				// the service.
				url += "&componentid=";
				url += "20501";
				url += "&flowInsID=";
				url += flowid;
				url += "&fstepid=";
				url += fstepid;
				url += "&frame_name=";
				url += frame_name;
				url += "&over=over";
				url += "&fromType=";
				url += fromType;
				url += "&error=";
				url += error;
				url += "&c_id=";
				url += request.getAttribute("c_id");
				
				// escape for embedding in a single-quoted JavaScript string inside a script tag
				url = url.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
				// With the escaping above, a value such as O'Neil reaches the script as O\'Neil.
				// The try/catch inside the script hides the case where the parent has no callback
				// function.
				out.println("<script>try{parent.callback('" + url + "','" + flag + "');}catch(e){}</script>");				
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
					out.close();
			}
			// Returning null tells Struts the response is already written and no forward is
			// followed.
			return null;
		}catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
