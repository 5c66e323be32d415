/*
 * Sends a message and mail about a work item as an AJAX action. The assignee name, the checked
 * user value, objectID and workItemID are passed unchanged to the "sendMsgAndMail" command of
 * "myWorkItemService" through TranUtil. It replies with {'success':true}, or with a failure object
 * whose escaped errMessage comes from a null response, a set fail flag, a set exception flag or
 * any exception thrown on the way.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SendMsgAndMailAction extends Action{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		
		String assignname = request.getParameter("assignName");
		// checkedVal holds the users chosen on the page and is forwarded as a single string
		// without being parsed here.
		String choosedUser = request.getParameter("checkedVal");
		String objectID = request.getParameter("objectID");
		String workItemID = request.getParameter("workItemID");
		
		String jsonStr = "";
		
		try {
			HashMap tasksHm = new HashMap();
			tasksHm.put("objectID",objectID);
			tasksHm.put("workItemID",workItemID);
			tasksHm.put("checkedVal",choosedUser);
			tasksHm.put("assignName",assignname);
			
			CommandResponse cr = null;
			cr = tu.doProcess(tasksHm, "sendMsgAndMail", "myWorkItemService", userInfo);
			// Each bad outcome throws, so a single catch builds the failure reply.
			if (cr == null){
				throw new Exception("没有完成调用!");
			}
			if (cr.getFailFlag()){
				throw new Exception("调用错误!" + cr.getRetMsg());
			}
			if (cr.getIsException()){
				throw new Exception("调用错误!" + cr.getRetMsg());
			}
			HashMap hash = cr.getData();
			
			jsonStr = "{'success':true}";
		}catch (Exception e) {
			jsonStr = "{'success':false,'errMessage':'错误信息:"+escapeJs(e.getMessage())+"'}";
		}
		
		try {
			// The reply is the entire response body.
			response.getWriter().write(jsonStr);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	private static String escapeJs(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
