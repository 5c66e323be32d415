/*
 * Lists equipment types for the current user. type, eqtypeid and the user id go through TranUtil
 * to the equipmentService equipmentType command, and the returned list is placed on the request
 * for the success page. Failures go to the error forward with a message.
 */
package com.galnevia.web.action.equipment;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EquipmentTypeAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse res) {
		// 获得用户信息
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap dataHash = new HashMap();
		String type=request.getParameter("type");
		String eqtypeid=request.getParameter("eqtypeid");
		
		// An absent or empty eqtypeid becomes "0", so the command always receives a value; e.g. a
		// request with eqtypeid= sends "0".
		if(eqtypeid==null||eqtypeid.equals("")){
			eqtypeid="0";
		}
		dataHash.put("userID", userInfo.getUserID());
		dataHash.put("type", type);
		dataHash.put("eqtypeid", eqtypeid);
		try {
			CommandResponse commandRes = tranUtil.doProcess(dataHash,
					"equipmentType", "equipmentService",
					userInfo);
			if (commandRes == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandRes.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ commandRes.getRetMsg());
				return mapping.findForward("error");
			} else if (commandRes.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ commandRes.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap data=commandRes.getData();
			// The list is cast from the response data, and type is echoed exactly as received, so
			// it may be null.
			request.setAttribute("list", (List)data.get("list"));
			request.setAttribute("type", type);
			// successMessage is set only when no earlier step put one on the request and no
			// message parameter was sent, so a message already present is kept.
			if (request.getAttribute("successMessage") == null &&
					request.getParameter("message") == null) {
				request.setAttribute("successMessage", commandRes.getRetMsg());
			}
		} catch (CommandException ce) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ ce.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("success");
	}
}
