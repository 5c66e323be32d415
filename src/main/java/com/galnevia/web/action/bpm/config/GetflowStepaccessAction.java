/*
 * Loads the access settings of one workflow step for a JSP page. execute passes flowid, stepid,
 * entityid and shapeid to the "getflowstepaccess" command of "workFlowInfoService2". It copies the
 * returned obj, objectname, flowid, stepid and shapeid into request attributes, adds displayflag
 * and entityid straight from the request, and forwards to "success". A null response, a fail flag
 * or an exception flag prints a message to the body, stores errorMessage and forwards under an
 * empty name.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.command.CommandException;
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

public class GetflowStepaccessAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		// The content type is set before any getWriter call, so the writer used in the error
		// branches encodes in GBK.
		response.setContentType("text/html;charset=gbk");
		TranUtil tu = new TranUtil();
		
		HashMap hashMap = new HashMap();
		hashMap.put("flowid", request.getParameter("flowid"));
		hashMap.put("stepid", request.getParameter("stepid"));

		hashMap.put("entityid", request.getParameter("entityid"));
		hashMap.put("shapeid", request.getParameter("shapeid"));
		try {
			CommandResponse cr = null;
			cr = tu.doProcess(hashMap, "getflowstepaccess", "workFlowInfoService2", userInfo);

			// The null check must come first because both flag checks below dereference cr.
			if (cr == null) {
				
				request.setAttribute("errorMessage", "没有完成调用");
				
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
			}

			// 业务处理错误
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				response.getWriter().println(cr.getRetMsg());
				return mapping.findForward("");
			}

			// 异常处理
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				response.getWriter().println(cr.getRetMsg());
				return mapping.findForward("");
			}
			
			HashMap map1 = cr.getData();
			
			// A value that is not a Vector throws ClassCastException here, which the generic catch
			// turns into errorMessage and an empty-name forward.
			request.setAttribute("obj", (Vector<Object>)map1.get("obj"));
			request.setAttribute("objectname", map1.get("objectname"));
			request.setAttribute("flowid", map1.get("flowid"));
			request.setAttribute("stepid", map1.get("stepid"));
			request.setAttribute("shapeid", map1.get("shapeid"));
			// displayflag and entityid are echoed from the request, not taken from the service
			// result.
			request.setAttribute("displayflag", request.getParameter("displayflag"));
			request.setAttribute("entityid", request.getParameter("entityid"));

			return mapping.findForward("success");
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}

	}

}
