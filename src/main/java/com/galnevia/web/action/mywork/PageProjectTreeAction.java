/*
 * Loads the project tree for a page. It passes the id parameter to the projectlist method of
 * mainPageService, stores the returned xmlStr on the request, clears any earlier project-search
 * result from the session and forwards to "success". A null response, a fail or exception flag, or
 * a CommandException each put an errorMessage on the request and forward to "error".
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PageProjectTreeAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		TranUtil trans= new TranUtil();
		String id = request.getParameter("id");
		CommandResponse rsp=null;
		HashMap map = new HashMap();
		map.put("id", id);
		
		try {
			rsp = trans.doProcess(map,"projectlist","mainPageService",userInfo);	
			if (rsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			
			if (rsp.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + rsp.getRetMsg());
				return mapping.findForward("error");
			}
			
			if (rsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + rsp.getRetMsg());
				return mapping.findForward("error");
			}
			
			HashMap retmap = rsp.getData();
			request.setAttribute("xmlStr", retmap.get("xmlStr").toString());
			// The service's return message becomes successMessage only when nothing set that
			// attribute earlier and no message parameter came in. This keeps a message that is
			// already there.
			if(request.getAttribute("successMessage")==null&&
			request.getParameter("message")==null)
				request.setAttribute("successMessage", rsp.getRetMsg());
			//去掉session中查询项目的结果
			session.removeAttribute("characList_by_searchProject");
			return mapping.findForward("success");
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}


}
