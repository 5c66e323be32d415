/*
 * Puts flowid, entityid, repeat, departmentid, xtemp and ytemp, the UTF-8-decoded flowname,
 * flowcode and description, and the session user's ID into a map. It then runs the "uptflowinfo"
 * command of "workFlowInfoService2" through TranUtil. Success writes the plain text true and
 * returns null. A null, fail-flagged or exception-flagged response prints its message and sets
 * errorMessage, while a thrown exception only sets errorMessage.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UptflowinfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tran = new TranUtil();
		CommandResponse ret = null;

		HashMap map = new HashMap();
		// All the map filling, including reading userInfo and decoding, sits inside the try. A
		// missing session user or text parameter therefore ends in the generic catch instead of
		// leaving execute.
		try {
			map.put("userID", userInfo.getUserID());
			map.put("flowid", request.getParameter("flowid"));
			map.put("entityid", request.getParameter("entityid"));
			// This explicit UTF-8 decode runs on top of the container's decoding, so '+' becomes a
			// space and %XX sequences become characters. A missing parameter makes decode throw.
			map.put("flowname", URLDecoder.decode(request.getParameter("flowname"),"UTF-8"));
			map.put("flowcode", URLDecoder.decode(request.getParameter("flowcode"),"UTF-8"));
			map.put("description", URLDecoder.decode(request.getParameter("description"),"UTF-8"));
			map.put("repeat", request.getParameter("repeat"));
			map.put("departmentid", request.getParameter("departmentid"));
			map.put("xtemp", request.getParameter("xtemp"));
			map.put("ytemp", request.getParameter("ytemp"));
			PrintWriter out = response.getWriter();
			String newflowid = null;
			ret = tran
					.doProcess(map, "uptflowinfo", "workFlowInfoService2", userInfo);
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
				ret.getData();
				// Success is signalled by the bare text true rather than JSON.
				out.write("true");
				out.close();
				// Returning null keeps Struts from forwarding after the body is written.
				return null;
			}
		} catch (CommandException ex) {
			// No body is written here, only errorMessage is set, so a client reading the body sees
			// an empty reply.
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
	}
}
