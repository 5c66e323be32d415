/*
 * Links tasks to a phase or step. execute turns each "taskID[]" value into a PhaseRelationMapVO,
 * sends the list to the "addTaskRelate" command of phaseManageService, and writes a single-quoted
 * JSON-like reply straight to the response. Each failure is turned into an Exception and caught,
 * whether it is a null response, a failure or exception flag, or any other thrown exception. The
 * reply then carries success false and a message passed through escapeJsString.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class AddRelateTaskAction extends Action {

	public AddRelateTaskAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession();
		
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		try {
			// Set before any getParameter call so parameters decode as UTF-8; a failure here is
			// only printed.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String projectID = request.getParameter("projectID");
		String phaseID = request.getParameter("phaseID");
		String phaseOrStep = request.getParameter("phaseOrStep");
		String[] sTaskIDs = request.getParameterValues("taskID[]");
		
		StringBuffer errorInfo = new StringBuffer();
		String result = "";
		try {
			List taskRelateList = new ArrayList(0);
			
			// Each entry is "postPhaseID,flag", e.g. "57,0" gives postphaseid 57 and postwbstype
			// 12, while "57,1" gives type 13; pre and post project are both projectID, and the pre
			// phase is phaseID.
			for (int i = 0; i < sTaskIDs.length; i++) {
				String[] sTask = sTaskIDs[i].split(",");
				PhaseRelationMapVO taskRM = new PhaseRelationMapVO();
				taskRM.setPostprojectid(Integer.parseInt(projectID));
				taskRM.setPreprojectid(Integer.parseInt(projectID));
				taskRM.setPrephaseid(Integer.parseInt(phaseID));
				taskRM.setModifypersonid(Integer.parseInt(userInfo.getUserID()));
				if (sTask[1].equals("0")) {
					taskRM.setPostwbstype(12);
				} else {
					taskRM.setPostwbstype(13);
				}
				taskRM.setPostphaseid(Integer.parseInt(sTask[0]));
				// phaseOrStep maps "0" to 1, "1" to 2, "2" to 4 and "3" to 3; any other value
				// leaves prewbstype unset.
				if (phaseOrStep.equals("0")) {
					taskRM.setPrewbstype(1);
				} else if (phaseOrStep.equals("1")) {
					taskRM.setPrewbstype(2);
				} else if (phaseOrStep.equals("2")) {
					taskRM.setPrewbstype(4);
				} else if (phaseOrStep.equals("3")) {
					taskRM.setPrewbstype(3);
				}
				taskRelateList.add(taskRM);
				
			}
			
			HashMap orimap = new HashMap();
			orimap.put("taskList", taskRelateList);

			CommandResponse response1 = null;
			
			response1 = tran.doProcess(orimap, "addTaskRelate",
					"phaseManageService", userInfo);
			// Throwing here sends every service-level failure through the same catch, so failure
			// replies are built in one place.
			if (response1 == null) {
				errorInfo.append("没有完成调用!");
				throw new Exception(errorInfo.toString());
			} else if (response1.getFailFlag()) {
				errorInfo.append("调用错误!" + response1.getRetMsg());
				throw new Exception(errorInfo.toString());
			} else if (response1.getIsException()) {
				errorInfo.append("调用错误!" + response1.getRetMsg());
				throw new Exception(errorInfo.toString());
			}
			HashMap serviceResponse = response1.getData();
			result = "{'success':true}";
		} catch (Exception e) {
			// e.getMessage() may be null; escapeJsString then returns null, which the
			// concatenation renders as "null".
			result = "{'success':false,'errMessage':'错误信息:" + escapeJsString(e.getMessage()) + "'}";
		}
		try {
			response.getWriter().write(result);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The body is already written, so an empty forward name is returned rather than "success"
		// or "error".
		return mapping.findForward("");
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
