/*
 * Struts action that loads equipment group information from the equipment service's
 * getEquipmentGroupInfo method and puts the trait list and display flag on the request for the
 * success view. The group id is fixed to "0" rather than taken from the request. After
 * TranUtil.doProcess, the response is checked for null, failure and exception, and each case leads
 * to the error forward. Unlike the sibling search actions, any other Exception is caught too and
 * reported the same way as a CommandException.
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
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 查询设备组信息的Action
 */
public class SearchEquipmentGroupAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session = request.getSession();
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		HashMap input = new HashMap();

		String methodName = "getEquipmentGroupInfo";
		String serviceName = "equipmentService";
		CommandResponse cr;
		input.put("equipmentgroupID", "0");
		try {
			cr = tranUtil.doProcess(input, methodName, serviceName, user);

			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}
			if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}

			// 提取数据
			request.setAttribute("displayFlag", String.valueOf(cr.getDisplayFlag()));
			request.setAttribute("traitList", (List) cr.getData().get("traitList"));

			if (request.getAttribute("successMessage") == null && request.getParameter("message") == null)
			{
				request.setAttribute("successMessage", cr.getRetMsg());
			}
			return mapping.findForward("success");

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
