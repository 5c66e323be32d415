/*
 * Reads the flow, step and selection parameters of a workflow step request and passes them, with
 * the session user's ID, to the "downStepService" service through TranUtil.doProcess. On success
 * it exposes the returned step vectors and the request's identifiers as request attributes for the
 * "success" forward. A null response, a fail flag, an exception flag or a thrown exception each
 * set an "errorMessage" attribute, print a message into the response body and return the forward
 * looked up under an empty name. The session must already hold a "userInfo" attribute, because its
 * user ID is read before the service call.
 */
package com.galnevia.web.action.workflow;

import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 取得某步骤的后置步骤
 */
public class DownStepInfoAction extends Action {
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {
		// 取得用户信息
		UserInfo userInfo =
			(UserInfo) request.getSession().getAttribute("userInfo");
		// The content type is set before any getWriter call, so the error texts printed below are
		// encoded as GBK.
		response.setContentType("text/html;charset=gbk");
		TranUtil tranUtil = new TranUtil();
		//构造输入信息
		HashMap hm = new HashMap();
		String objecttype = request.getParameter("objecttype");
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String steptype = request.getParameter("steptype");

		String condcode = request.getParameter("condcode");

		//accept information
		hm.put("userID", userInfo.getUserID());
		hm.put("cho", request.getParameter("cho"));
		hm.put("onlyone", request.getParameter("onlyone"));
		// "many" is multi-valued, so the map carries a String array here, or null when the
		// parameter is absent.
		hm.put("many", request.getParameterValues("many"));
		hm.put("seqencekey", request.getParameter("seqencekey"));
		hm.put("objecttype", objecttype);
		hm.put("flowid", flowid);
		hm.put("steptype", steptype);
		hm.put("stepid", stepid);
		hm.put("condcode", condcode);
		hm.put("nexttype", request.getParameter("nexttype"));
		hm.put("newdown", request.getParameter("newdown"));
		//存储返回值
		CommandResponse response_outside = null;
		//执行
		try {
			HashMap response_inside = null;
			String selectedStep = null;
			response_outside =
				tranUtil.doProcess(
					hm,
					"/flow/downStepInfoAction",
					"downStepService",
					userInfo);
			//错误情况1 返回值是否为空
			if (response_outside == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				// The checks run in order, so a response carrying both a fail flag and an
				// exception flag is reported through the fail-flag branch with its message.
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
				 request.setAttribute("displayFlag",
				 String.valueOf(response_outside.getDisplayFlag()));

				 // If a key is missing, the cast passes null through, and the servlet API treats
				 // setting a null attribute as removing it.
				 request.setAttribute("nextstep",
				 (Vector)response_inside.get("nextstep"));

				 request.setAttribute("wcond",
				 (Vector)response_inside.get("wcond"));

				 request.setAttribute("step",
				 (Vector)response_inside.get("step"));

				 // The identifiers come from the request rather than the service reply; "status"
				 // is copied straight from the request and never reaches the service.
				 request.setAttribute("objecttype", objecttype);
				 request.setAttribute("flowid", flowid);
				 request.setAttribute("stepid", stepid);
				 request.setAttribute("steptype", steptype);
				 request.setAttribute("stepid", stepid);
				 request.setAttribute("status",
				 request.getParameter("status"));

				 return mapping.findForward("success");
			}
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			// The nested try is needed because getWriter can throw IOException inside the catch;
			// that failure is ignored and the error forward is still returned.
			try {
				response.getWriter().println("未知的错误信息!" + e.getMessage());
			} catch (java.io.IOException ioe) {
			}
			return mapping.findForward("");
		}

	}
}
