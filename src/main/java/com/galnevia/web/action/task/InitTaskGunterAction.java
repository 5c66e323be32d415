/*
 * Produces the data for a project's Gantt chart. The projectID parameter is sent to the
 * initTaskGunter command of taskManageService, and the XML string it returns is placed under
 * xmlGunter for the initTaskGunter view. Any failure, whether a null reply, a fail or exception
 * flag, or a CommandException, sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.task;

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
 * @Function 初始化获取甘特图的xml<br>
 */
public class InitTaskGunterAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		
		String projectid = request.getParameter("projectID");

		HashMap commandParam = new HashMap();
		commandParam.put("projectID", projectid);

		try {
			
			// The UserInfo read from the session is passed along with the parameters; it is null
			// when the session holds no userInfo attribute.
			CommandResponse resp = tranUtil.doProcess(commandParam,
					"initTaskGunter", "taskManageService", userInfo);
			/**
			 * 检查返回结果
			 */
			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap retMap = resp.getData();
			// The value is cast to String, so a non-string entry under xmlGunter throws
			// ClassCastException.
			request.setAttribute("xmlGunter", (String)retMap.get("xmlGunter"));
			return mapping.findForward("initTaskGunter");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
