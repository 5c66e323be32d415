/*
 * Loads the limits set on one workflow step for a JSP page. execute sends flowid and stepid to the
 * "getflowsteplimit" command of "workFlowInfoService2". It copies wsteplimit, noticeuser, vouser
 * and checklist from the result into request attributes, adds shapeid and displayflag from the
 * request, and forwards to "success". A null response, a fail flag or an exception flag prints the
 * message, stores errorMessage and forwards under an empty name.
 */
package com.galnevia.web.action.bpm.config;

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

public class GetflowsteplimitAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		// Set before getWriter so the printed error text is GBK-encoded.
		response.setContentType("text/html;charset=gbk");
		TranUtil tu = new TranUtil();
		
		HashMap hashMap = new HashMap();
		hashMap.put("flowid", request.getParameter("flowid"));
		// Only flowid and stepid go to the service; shapeid and displayflag are only passed
		// through to the page below.
		hashMap.put("stepid", request.getParameter("stepid"));
		
		try {
			CommandResponse cr = null;
			cr = tu.doProcess(hashMap, "getflowsteplimit", "workFlowInfoService2", userInfo);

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
			
			// Entries absent from the result become null attributes, which the container treats as
			// removal.
			request.setAttribute("wsteplimit", map.get("wsteplimit"));
			request.setAttribute("noticeuser", map.get("noticeuser"));
			request.setAttribute("vouser", map.get("vouser"));
			request.setAttribute("shapeid", request.getParameter("shapeid"));
			request.setAttribute("checklist", map.get("checklist"));
			request.setAttribute("displayflag", request.getParameter("displayflag"));
			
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
