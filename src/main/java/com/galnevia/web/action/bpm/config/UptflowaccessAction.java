/*
 * Sends a step's flowid, stepid, shapeid, xtemp and ytemp values, plus the session user's ID, to
 * the "uptflowaccess" command of "workFlowInfoService2" through TranUtil. Success writes
 * {success:true,returnid:<newstepid>} using the id from the response data and returns null. A
 * null, fail-flagged or exception-flagged response both prints the message into the body and sets
 * errorMessage. A thrown exception only sets errorMessage.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UptflowaccessAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		// The content type and charset are set before the writer is obtained, so the GBK encoding
		// takes effect.
		response.setContentType("text/html;charset=gbk");
		TranUtil tran = new TranUtil();
		CommandResponse ret = null;
		// The map is used raw. Parameters are passed through unchanged, and missing ones go in as
		// null.
		HashMap map = new HashMap<String, String>();
		// userInfo must be in the session, because this line runs outside the try.
		map.put("userID", userInfo.getUserID());
		map.put("xtemp", request.getParameter("xtemp"));
		map.put("ytemp", request.getParameter("ytemp"));
		map.put("flowid", request.getParameter("flowid"));
		map.put("stepid", request.getParameter("stepid"));
		map.put("shapeid", request.getParameter("shapeid"));
		
		try {
			PrintWriter out = response.getWriter();
			String newstepid = null;
			ret = tran
					.doProcess(map, "uptflowaccess", "workFlowInfoService2", userInfo);
			if (ret == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
			} else if (ret.getFailFlag()) {
				request
						.setAttribute("errorMessage", "调用错误信息!" + ret.getRetMsg());
				response.getWriter().println(ret.getRetMsg());
				return mapping.findForward("");
			} else if (ret.getIsException()) {
				request
						.setAttribute("errorMessage", "调用异常信息!" + ret.getRetMsg());
				response.getWriter().println(ret.getRetMsg());
				return mapping.findForward("");
			} else {
				// newstepid is written unquoted after returnid, e.g. returnid:5. A missing key
				// gives returnid:null.
				newstepid = (String)ret.getData().get("newstepid");
				out.write("{success:" + "true" + ",returnid:" + newstepid + "}");
				out.close();
				return null;
			}
		} catch (CommandException ex) {
			// The body is left empty here, unlike the service-failure branches that print the
			// message.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
	}
}
