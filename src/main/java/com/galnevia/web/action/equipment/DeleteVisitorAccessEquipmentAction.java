/*
 * Removes visitor access entries from an equipment group. All values of the info parameter, as the
 * raw String array, go with equipmentgroupID through TranUtil to the equipmentAccessService
 * delVisitorAccess command. On success, equipmentgroupID and typeID are echoed as request
 * attributes before forwarding to success.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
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

public class DeleteVisitorAccessEquipmentAction extends Action{

	/**
	 * A per-class logger, used only to record the message of an exception caught in execute.
	 */
	private ILogger log = LoggerManager.getInstance().create(getClass().getName());
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 获得用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap dataHash = new HashMap();
		String typeID = request.getParameter("typeID");
		String equipmentgroupID = request.getParameter("equipmentgroupID");
		// getParameterValues returns null when no info value was sent, and that null is stored as
		// it is.
		dataHash.put("info",request.getParameterValues("info"));
		dataHash.put("equipmentgroupID",equipmentgroupID);
		try {
			CommandResponse commandRes = tranUtil.doProcess(dataHash, "delVisitorAccess", "equipmentAccessService", userInfo);
			if (commandRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}else if (commandRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + commandRes.getRetMsg());
				return mapping.findForward("error");
			}else if (commandRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + commandRes.getRetMsg());
				return mapping.findForward("error");
			}else {
				request.setAttribute("equipmentgroupID",equipmentgroupID);
				request.setAttribute("typeID", typeID);
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
