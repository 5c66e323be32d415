/*
 * Deletes documents. execute collects every "fileInfoID[]" value into a list and sends it under
 * "fileInfoIDList" to the "delDocument" command of phaseManageService. It then writes a
 * single-quoted JSON-like reply straight to the response. Null responses and failure or exception
 * flags are rethrown as Exceptions, so they produce success false with an escaped message, like
 * any other thrown exception.
 */
package com.galnevia.web.action.phase;

import com.galnevia.command.CommandResponse;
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

public class DelDocumentAction extends Action {

	public DelDocumentAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		try {
			// Must run before getParameterValues so values decode as UTF-8; a failure is only
			// printed.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		String[] fileInfoIDs = request.getParameterValues("fileInfoID[]");
		StringBuffer errorInfo = new StringBuffer();
		String result = "";
		try {
			List fileInfoIDList = new ArrayList(0);
			// IDs are copied as strings without parsing or de-duplication; with no fileInfoID[]
			// parameter fileInfoIDs is null, and the exception from reading its length becomes a
			// failure reply.
			for (int i = 0; i < fileInfoIDs.length; i++) {
				fileInfoIDList.add(fileInfoIDs[i]);
			}
			HashMap orimap = new HashMap();
			orimap.put("fileInfoIDList", fileInfoIDList);
			CommandResponse response1 = null;
			response1 = tran.doProcess(orimap, "delDocument", "phaseManageService", userInfo);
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
			// A null exception message makes escapeJsString return null, which is shown as "null".
			result = "{'success':false,'errMessage':'错误信息:" + escapeJsString(e.getMessage()) + "'}";
		}
		try {
			response.getWriter().write(result);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The reply is already written, so an empty forward name is returned.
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
