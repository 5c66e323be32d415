/*
 * Copies a workflow step's limit parameters and the session user's ID into a map and runs the
 * "uptflowsteplimit" command of "workFlowInfoService2" through TranUtil. On success it writes
 * {success:true,returnid:<newstepid>} from the response data and returns null. On a null,
 * fail-flagged or exception-flagged response it prints the plain message into the body and also
 * sets errorMessage. A thrown exception only sets errorMessage.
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

public class UpdateflowSteplimitAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		// The GBK charset is set before getWriter is called, so the writer encodes every reply,
		// including the Chinese messages, with it.
		response.setContentType("text/html;charset=gbk");
		TranUtil tran = new TranUtil();
		CommandResponse ret = null;
		
		String xtemp = null ;
		HashMap map = new HashMap();
		// userInfo must be in the session, because this dereference happens before the try block.
		map.put("userID", userInfo.getUserID());
		map.put("xtemp",request.getParameter("xtemp"));
		map.put("ytemp",request.getParameter("ytemp"));
		map.put("flowid", request.getParameter("flowid"));
		map.put("stepid",request.getParameter("stepid"));
		map.put("shapeid", request.getParameter("shapeid"));
		// The *str parameters are passed on as raw strings and are not parsed here. A missing one
		// goes into the map as null.
		map.put("limitflagstr", request.getParameter("limitflagstr"));
		map.put("infoflagstr", request.getParameter("infoflagstr"));
		map.put("timenamestr", request.getParameter("timenamestr"));
		map.put("infoflagliststr", request.getParameter("infoflagliststr"));
		map.put("day_hourstr", request.getParameter("day_hourstr"));
		try {
			PrintWriter out = response.getWriter();
			String newstepid = null;
			ret = tran
					.doProcess(map, "uptflowsteplimit", "workFlowInfoService2", userInfo);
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
				// The id is cast to String and placed unquoted after returnid, so the client
				// receives a bare token, e.g. returnid:42. If the key is absent, it receives
				// returnid:null.
				newstepid = (String)ret.getData().get("newstepid");
				out.write("{success:" + "true" + ",returnid:" + newstepid + "}");
				out.close();
				// Returning null tells Struts the response is complete and no page is forwarded.
				return null;
			}
		} catch (CommandException ex) {
			// Nothing is written to the body here, unlike the service-failure branches, so the
			// client gets an empty reply.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
	}
}
