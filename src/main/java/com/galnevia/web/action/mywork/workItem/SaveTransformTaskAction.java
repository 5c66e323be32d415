/*
 * Creates a task from a work item. It takes the work item ID, task name, planned dates, project
 * and source object from the request, adds the session user, and sends them as one map to the
 * "insertTask" command of "changeService" through TranUtil. Any exception becomes a single-quoted
 * JSON-like failure text with an escaped message; otherwise a success text is written directly to
 * the response writer.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveTransformTaskAction extends Action{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		DateUtil du = new DateUtil();
		String rq = du.getTimeNow(new Date());
		
		TranUtil tu = new TranUtil();
		
		String retMsg = "";
		try {
			// This must run before the first getParameter call, or the parameters are not decoded
			// as UTF-8.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String jsonStr = "";
		
		try{	
			HashMap tasksHm = new HashMap();
			String workItemID = request.getParameter("workItemID");
			String taskName = request.getParameter("taskName");
			String planStartTime = request.getParameter("planstartdate");
			String planEndTime = request.getParameter("planenddate");
			String projectID = request.getParameter("projectID");
			String objectID = request.getParameter("objectID");

			// The work item ID travels under the key "changeID", and the session user is sent both
			// as modifyPerson and as userID.
			tasksHm.put("changeID",workItemID);
			tasksHm.put("taskName",taskName);
			tasksHm.put("planstartdate",planStartTime);
			tasksHm.put("planenddate",planEndTime);
			tasksHm.put("projectID",projectID);
			tasksHm.put("modifyPerson",userInfo.getUserID());
			tasksHm.put("from",objectID);
			tasksHm.put("userID",userInfo.getUserID());
			
			// A missing or non-numeric projectID throws here, so the command never runs and the
			// failure text is returned.
			tu.setProjectId(Integer.parseInt(projectID));

			CommandResponse cr = tu.doProcess(tasksHm, "insertTask", "changeService", userInfo);
			
			// A null response, a fail flag and an exception flag are handled alike: each raises an
			// Exception whose message is reported to the client.
			if (cr == null){
				throw new Exception("没有完成调用!");
			}
			if (cr.getFailFlag()){
				throw new Exception("调用错误!" + cr.getRetMsg());
			}
			if (cr.getIsException()){
				throw new Exception("调用错误!" + cr.getRetMsg());
			}
			cr.getData();
			
			request.setAttribute("success", "success");
			request.setAttribute("taskName", taskName);
			jsonStr = "{'success':true}";
		}catch (Exception e) {
			// Line breaks are stripped and the message escaped so it fits inside the quoted value;
			// a null message becomes the text "null" through String.valueOf.
			jsonStr = "{'success':false,'errMessage':"+"'错误信息:"+escapeJs(String.valueOf(e.getMessage()).replaceAll("\n", "").replaceAll("\r", ""))+"'}";
		}
		
		try {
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
