/*
 * Fetches details for an annotateid and bugid pair through /flow/getAnnotateBugInfo of
 * annotaFlowService. On success it forwards to success with both ids, the BugInfo vo and fileslist
 * as request attributes. Null, failed or exception responses write the message to the body and
 * forward with an empty name. Thrown exceptions only set errorMessage.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.workflow.vo.BugInfo;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAnnotateBugInfoAction extends Action{
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// The charset is set before getWriter is used, so the messages written below are GBK
		// encoded.
		response.setContentType("text/html;charset=gbk");
		TranUtil util = new TranUtil();
		HashMap hmIn = new HashMap();
		String annotateid   = request.getParameter("annotateid");
		String bugid   = request.getParameter("bugid");
		
		hmIn.put("annotateid",annotateid);
		hmIn.put("bugid",bugid);
		
		try{
			CommandResponse cr = null;
			cr = util.doProcess(hmIn, "/flow/getAnnotateBugInfo", "annotaFlowService", userInfo);
			// The null check must come first, because the flag getters below would otherwise throw
			// on a null response.
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				response.getWriter().println("没有完成调用");
				return mapping.findForward("");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				response.getWriter().println(cr.getRetMsg());
				return mapping.findForward("");
			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				response.getWriter().println(cr.getRetMsg());
				return mapping.findForward("");
			}
			HashMap hm = cr.getData();
			
			request.setAttribute("annotateid", annotateid);
			request.setAttribute("bugid", bugid);
			// The casts throw ClassCastException if the service returns other types, for example a
			// List that is not an ArrayList. The generic catch handles that case.
			request.setAttribute("vo", (BugInfo)hm.get("vo"));
			request.setAttribute("fileslist", (ArrayList)hm.get("fileslist"));
			
			return mapping.findForward("success");
		}catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("");
		}catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("");
		}
	}
}
