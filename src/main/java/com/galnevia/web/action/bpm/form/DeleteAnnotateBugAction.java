/*
 * Handles a request to delete annotated bug records. It reads the bugids parameter, passes it in a
 * map to the deleteAnnotatebug command of defaultFormService through TranUtil, and prints the
 * plain text "error" or "success" straight to the response.
 */
package com.galnevia.web.action.bpm.form;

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

/**
 * 删除注释BUG用
 *
 */
public class DeleteAnnotateBugAction extends Action {
	
	/**
	 * execute方法，完成Web请求同Ejb或Service调用的跳转
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 取得session 对象，用以处理用户权限验证
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");
		CommandResponse res = null;
		String bugids = request.getParameter("bugids");
		HashMap returnMap = new HashMap();
		returnMap.put("bugids", bugids);
		try {
			// The checks run in order: null response, then fail flag, then exception flag. Each
			// failing case stores a message under errorMessage and prints "error"; only a response
			// that passes all three prints "success".
			res = tu.doProcess(returnMap,"deleteAnnotatebug","defaultFormService", ui);
			if (res == null) {
				request.setAttribute("errorMessage","没有完成调用");
				response.getWriter().print("error");
				return mapping.findForward("");
			} else if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				response.getWriter().print("error");
				return mapping.findForward("");
			} else if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+ res.getRetMsg());
				response.getWriter().print("error");
				return mapping.findForward("");
			} else {
				res.getData();
				response.getWriter().print("success");
				return mapping.findForward("");
			}
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

}
