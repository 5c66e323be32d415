/*
 * Deletes an equipment type. The eqtypeid request parameter and the session user's id go through
 * TranUtil to the equipmentService delEquipmentType command, and the response decides between the
 * error and success forwards. On success only the forward is returned and no request attributes
 * are set.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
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

public class DelEquipmentTypeAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		
		DateUtil du = new DateUtil();
		String dtstr=du.getTimeNow(new Date());
		// The session user id must be numeric, because parseInt throws NumberFormatException for
		// any other text. A missing userInfo session attribute fails here with a
		// NullPointerException.
		int userid=Integer.parseInt(userInfo.getUserID()); 
		
		TranUtil tranUtil = new TranUtil();
		HashMap dataHash = new HashMap();
		// eqtypeid is passed as the raw parameter string, which is null when the parameter is
		// absent.
		dataHash.put("eqtypeid", request.getParameter("eqtypeid"));
		dataHash.put("userID", userInfo.getUserID());
		try {
			CommandResponse commandRes = tranUtil.doProcess(dataHash,
					"delEquipmentType", "equipmentService",
					userInfo);
			// A null response, a set fail flag or a set exception flag each lead to the error
			// forward, with errorMessage built from a fixed prefix and getRetMsg(). A
			// CommandException does the same using its own message.
			if (commandRes == null) {
				request.setAttribute("errorMessage",
						"没有完成调用");
				return mapping.findForward("error");
			} else if (commandRes.getFailFlag()) {
				request.setAttribute("errorMessage",
						"调用错误信息!" + commandRes.getRetMsg());
				return mapping.findForward("error");
			} else if (commandRes.getIsException()) {
				request.setAttribute("errorMessage",
						"调用异常信息!" + commandRes.getRetMsg());
				return mapping.findForward("error");
			}else {

				HashMap hash = commandRes.getData();
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage",
					"未知的错误信息!" + ce.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
