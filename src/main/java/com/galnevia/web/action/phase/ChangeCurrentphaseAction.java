/*
 * Sets whether a phase is the current phase. execute sends phaseid, projectID and the page's flag
 * unchanged to the "changeCurrentphase" command of phaseManageService. On success it copies the
 * phase fields of the "hmm" map into request attributes. It also writes a single-quoted JSON-like
 * reply with the phase ID and name straight to the response. Null responses and failure or
 * exception flags set errorMessage and forward to "error"; only CommandException is caught.
 */
package com.galnevia.web.action.phase;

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

/**
 * 用户通过此操作改变一个阶段是否为当前阶段。
 */
public class ChangeCurrentphaseAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		String phaseid = request.getParameter("phaseid");
		String projectID = request.getParameter("projectID");
		String tmp = request.getParameter("flag"); //此处是前端页面传来的是否为当前阶段标志。
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		HashMap retParaMap = new HashMap();
		
		retParaMap.put("phaseid", phaseid);
		retParaMap.put("projectID", projectID);
		retParaMap.put("flag", tmp);
		
		try {
			CommandResponse response1 = tran.doProcess(retParaMap,"changeCurrentphase", "phaseManageService", userInfo);
			if (response1 == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else {
				if (response1.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!" + response1.getRetMsg());
					return mapping.findForward("error");
				} else if (response1.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!" + response1.getRetMsg());
					return mapping.findForward("error");
				}
				// The response data must hold a "hmm" map whose values are Strings, otherwise the
				// casts throw ClassCastException.
				HashMap hm = (HashMap)response1.getData().get("hmm");
				String pID = (String) hm.get("phaseid");
				String pjID = (String) hm.get("projectid");
				String pName = (String) hm.get("phasename");
				String mtID = (String) hm.get("methodtemplateid");
				request.setAttribute("phaseid", pID);
				request.setAttribute("projectid", pjID);
				request.setAttribute("phasename", pName);
				request.setAttribute("methodtemplateid", mtID);
				// The retMsg of the successful response is exposed as "successMessage".
				request.setAttribute("successMessage", response1.getRetMsg());
				
				String result = "{'success':true,'phaseID':'" + escapeJsString(phaseid) + "','phaseName':'" + escapeJsString((String)hm.get("phasename")) + "'}";
				try {
					response.getWriter().write(result);
					response.getWriter().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The reply body is already written, so an empty forward name is returned.
				return mapping.findForward("");
				
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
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
