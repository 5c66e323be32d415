/*
 * Collects a workflow step's identifiers, a "save" value and the multi-valued "read" and "write"
 * selections, and sends them with the session user's ID to "flowStepAccService" through
 * TranUtil.doProcess. On success it puts the returned "obj" vector, the returned object name and
 * the request's flow and step identifiers into request attributes for the "success" forward. A
 * null response, a fail flag, an exception flag or a thrown exception each set "errorMessage",
 * print a message to the GBK-encoded response and return the empty-named forward.
 */
package com.galnevia.web.action.workflow;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FlowStepAccAction extends Action {
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {
		// 取得用户信息
		UserInfo userInfo =
			(UserInfo) request.getSession().getAttribute("userInfo");
		response.setContentType("text/html;charset=gbk");
		TranUtil tranUtil = new TranUtil();

		//构造输入信息
		HashMap hm = new HashMap();
		hm.put("userID", userInfo.getUserID());
		//取得编辑区域信息
		String objecttype = request.getParameter("objecttype");
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String steptype = request.getParameter("steptype");
		String save = request.getParameter("save");
		hm.put("steptype", steptype);
		hm.put("objecttype", objecttype);
		hm.put("save", save);

		hm.put("flowid", flowid);
		hm.put("stepid", stepid);
		// getParameterValues returns null when the parameter is absent, so the service may receive
		// null instead of an empty array for "read" or "write".
		hm.put("read", request.getParameterValues("read"));
		hm.put("write", request.getParameterValues("write"));

		//存储返回值
		CommandResponse response_outside = null;

		try {
			HashMap response_inside = null;
			String selectedStep = null;
			response_outside =
				tranUtil.doProcess(
					hm,
					"/flow/flowStepAccAction",
					"flowStepAccService",
					userInfo);
			//错误情况1 返回值是否为空
			if (response_outside == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				// Every error branch returns the forward looked up under an empty name instead of
				// "success".
				return mapping.findForward("");
			}
			//错误情况2 服务端检查时发生错误
			else if (response_outside.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + response_outside.getRetMsg());
				response.getWriter().println(response_outside.getRetMsg());
				return mapping.findForward("");
			}
			//错误情况3 服务端发生未知的错误
			else if (response_outside.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + response_outside.getRetMsg());
				response.getWriter().println(response_outside.getRetMsg());
				return mapping.findForward("");
			}
			//没有错误发生，执行后继处理
			else {

				//读出返回值
				response_inside = response_outside.getData();

				//设置编辑区域

				request.setAttribute(
					"obj",
					(Vector) response_inside.get("obj"));

				// Unlike flowid and stepid, the "objecttype" attribute takes the service's
				// "objname" value, not the incoming request parameter.
				request.setAttribute(
					"objecttype",
					(String) response_inside.get("objname"));

				request.setAttribute("flowid", flowid);
				request.setAttribute("stepid", stepid);
				request.setAttribute("steptype", steptype);

				//设置编辑模式
				request.setAttribute(
					"displayFlag",
					String.valueOf(response_outside.getDisplayFlag()));
				// "status" bypasses the service and is copied straight from the request.
				request.setAttribute("status", request.getParameter("status"));

				return mapping.findForward("success");
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			// getWriter can itself throw IOException here; that failure is ignored and the error
			// forward is still returned.
			try {
				response.getWriter().println("未知的错误信息!" + e.getMessage());
			} catch (IOException ioe) {
			}
			return mapping.findForward("");
		}

	}
}
