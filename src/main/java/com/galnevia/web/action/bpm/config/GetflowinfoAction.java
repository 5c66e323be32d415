/*
 * Fetches one workflow definition and its lookup lists for a JSP page. execute sends entityid,
 * flowid and displayflag to the "getflowinfo" command of "workFlowInfoService2". It puts the
 * returned flowvo, departmentname, objectname, typelist and statlist into request attributes and
 * forwards to "success". A null response or a set fail or exception flag writes the message to the
 * body, sets errorMessage and forwards under an empty name.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.bpm.config.vo.WorkflowInfo;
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

public class GetflowinfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo)request.getSession().getAttribute("userInfo");
		// Set before getWriter is first called, so the GBK charset applies to the error text
		// printed below.
		response.setContentType("text/html;charset=gbk");
		TranUtil tu = new TranUtil();
		
		HashMap hashMap = new HashMap();
		hashMap.put("entityid", request.getParameter("entityid"));
		hashMap.put("flowid", request.getParameter("flowid"));

		hashMap.put("displayflag", request.getParameter("displayflag"));
		
		try {
			CommandResponse cr = null;
			// The checks below run in a fixed order: null first, since the flag getters need a
			// live response, then the business failure flag, then the exception flag.
			cr = tu.doProcess(hashMap, "getflowinfo", "workFlowInfoService2", userInfo);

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
			WorkflowInfo flowvo = new WorkflowInfo();
			// A flowvo of another type throws ClassCastException, handled by the generic catch; a
			// missing flowvo simply yields null.
			flowvo =(WorkflowInfo)map.get("flowvo");
			
			request.setAttribute("departmentname", map.get("departmentname"));
			request.setAttribute("objectname", map.get("objectname"));
			request.setAttribute("flowvo", flowvo);
			request.setAttribute("typelist", map.get("typelist"));
			request.setAttribute("statlist", map.get("statlist"));
			// Read back from the outgoing map, so this is the raw displayflag request parameter.
			request.setAttribute("displayflag", hashMap.get("displayflag"));
			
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
