/*
 * Prepares the week-view menu by sending only the current user's id to projectWeekViewMenuService.
 * On success it gives the success view the user's filters, the service message and a rewritten src
 * parameter. A null, failed or exceptional response, or a CommandException, sets errorMessage and
 * forwards to error.
 */
package com.galnevia.web.action.wbs.projectweekview;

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

public class ProjectWeekViewMenuAction extends Action {

	public ProjectWeekViewMenuAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession ss = request.getSession();
		UserInfo ui = (UserInfo)ss.getAttribute("userInfo");
		CommandResponse cr = null;
		TranUtil tu = new TranUtil();
		HashMap hm = new HashMap();
		
		//获取页面source参数
		String src = request.getParameter("src");
		
		// userID is the only map entry, so no project or page values are sent.
		hm.put("userID",ui.getUserID());
		
		try{
			//调用相应方法
			cr = tu.doProcess(hm, "projectWeekViewMenuAction", "projectWeekViewMenuService", ui);
			
			// Checked in order: no response, then fail flag, then exception flag; the first match
			// decides the error message.
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if(cr.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			} else if(cr.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			} else {
				// Every ; in src becomes &; for example, list.do?a=1;b=2 becomes list.do?a=1&b=2.
				// src must be present, since replaceAll is called on it directly.
				HashMap hashMap = cr.getData();
				
				//保存source页面
				request.setAttribute("src", src.replaceAll(";", "&"));
				
				//保存用户的过滤器
				request.setAttribute("userFilters", hashMap.get("userFilters"));
				
				//输出成功信息
				request.setAttribute("successMessage", cr.getRetMsg());
				
				//当前成功
				return mapping.findForward("success");
			}
		}catch(CommandException ce){
			request.setAttribute("errorMessage", "未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
	}
}
