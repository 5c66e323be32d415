/*
 * Saves a shortcut definition. shortcutname, shortcutid, shortcuttype, description and urlid are
 * read from the request, and the numeric ones are converted with CommonUtilFunction.parseInt. The
 * resulting ShortcutVO is sent as the session user to the insertShortcutInfo operation of
 * shortcutService. Nothing from the response data reaches the request: on success only a
 * successMessage may be set before the success forward. A null, failed or exception-flagged
 * response, or a CommandException, leads to the error forward.
 */
package com.galnevia.web.action.system.shortcut;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.shortcut.vo.ShortcutVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 描述：快捷信息保存
 */
public class InsertShortcutInfoAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		// The session must hold userInfo: it is dereferenced before the try block, so a missing
		// user throws out of execute instead of reaching the error forward.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		new DateUtil();
		DateUtil.getTimeNow(new Date());
		Integer.parseInt(userInfo.getUserID());
		TranUtil tranUtil = new TranUtil();
		
		HashMap commandParam = new HashMap();
		
		String shortcutname = request.getParameter("shortcutname");
		String shortcutid = request.getParameter("shortcutid");		
		String shortcuttype = request.getParameter("shortcuttype");
		String description = request.getParameter("description");		
		String urlid = request.getParameter("urlid");		
		
		ShortcutVO vo = new ShortcutVO();
		// shortcutid, shortcuttype and urlid are stored as parsed ints, while shortcutname and
		// description keep the raw parameter text, null included.
		vo.setShortcutid(CommonUtilFunction.parseInt(shortcutid));
		vo.setShortcutname(shortcutname);
		vo.setShortcuttype(CommonUtilFunction.parseInt(shortcuttype));
		vo.setDescription(description);
		vo.setUrlid(CommonUtilFunction.parseInt(urlid));
		
		// The vo is the single entry in the parameter map; the service receives no separate
		// fields.
		commandParam.put("vo", vo);

		CommandResponse commandResponse;
		
		try {
			commandResponse = tranUtil.doProcess(commandParam, "insertShortcutInfo", "shortcutService", userInfo);
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			commandResponse.getData();				
			// A successMessage already on the request, or a message parameter, keeps the service
			// message from being shown.
			if(request.getAttribute("successMessage") == null && request.getParameter("message") == null){
				request.setAttribute("successMessage", commandResponse.getRetMsg());
			}
			
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
