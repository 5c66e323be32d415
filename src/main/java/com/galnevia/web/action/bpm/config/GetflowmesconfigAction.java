/*
 * Reads a workflow's message configuration for a JSP page. execute sends flowcode and flowname to
 * the "getwfconfig" command of "workFlowInfoService2". It copies the four WFconfig objects
 * wfconfig1 to wfconfig4 into request attributes of the same names, echoes flowcode and flowname
 * from the request, and forwards to "success". A null response, a fail flag or an exception flag
 * writes the message to the body and forwards under an empty name.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.bpm.config.vo.WFconfig;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetflowmesconfigAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		// Must precede getWriter so the GBK charset is used when the error branches print.
		response.setContentType("text/html;charset=gbk");
		TranUtil tu = new TranUtil();
		
		HashMap hashMap = new HashMap();
		hashMap.put("flowcode", request.getParameter("flowcode"));
		hashMap.put("flowname", request.getParameter("flowname"));
		
		try {
			CommandResponse cr = null;
			cr = tu.doProcess(hashMap, "getwfconfig", "workFlowInfoService2", userInfo);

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
			
			HashMap map = cr.getData();
			// Each cast lets a missing entry through as null, but a value of another type throws
			// and ends in the generic catch.
			WFconfig wfconfig1 = (WFconfig)map.get("wfconfig1");
			
			WFconfig wfconfig2 = (WFconfig)map.get("wfconfig2");
			
			WFconfig wfconfig3 = (WFconfig)map.get("wfconfig3");
			
			WFconfig wfconfig4 = (WFconfig)map.get("wfconfig4");
			
			// Echoed from the request parameters, not from the service result.
			request.setAttribute("flowcode", request.getParameter("flowcode"));
			request.setAttribute("flowname", request.getParameter("flowname"));
			
			// Under the servlet rules, setting an attribute to null removes it, so a missing
			// config leaves no attribute at all.
			request.setAttribute("wfconfig1", wfconfig1);
			request.setAttribute("wfconfig2", wfconfig2);
			request.setAttribute("wfconfig3", wfconfig3);
			request.setAttribute("wfconfig4", wfconfig4);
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
