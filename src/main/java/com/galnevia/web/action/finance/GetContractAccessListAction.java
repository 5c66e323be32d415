/*
 * Loads the records linked to one contract for display. It picks a service bean from the flag
 * parameter and an operation from the channel parameter, then calls it through TranUtil with the
 * contract id, workflow ids and a fixed domain id. On success it puts the access list and a
 * display flag into request attributes and forwards to success. A null response, a fail or
 * exception flag, or a thrown exception sets errorMessage and forwards to error.
 */
package com.galnevia.web.action.finance;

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
 * 根据合同ID，取得合同相关联数据
 */
public class GetContractAccessListAction extends Action {

	public GetContractAccessListAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse res) {

		HttpSession session = request.getSession();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();


		String contractId = request.getParameter("contractID");
		HashMap clientMap = new HashMap();
		clientMap.put("contractID", contractId);
		// contractID must parse as an int, and this runs before the try block, so a parse failure
		// is not routed to the error forward.
		tran.setContractId(Integer.parseInt(contractId));
		CommandResponse cr = null;
		String flag = "";
		// The flag parameter must be present; the value project selects the project variant of the
		// access service.
		if (request.getParameter("flag").equals("project")) {
			flag = "contractAccessService_project";
		} else {
			flag = "contractAccessService";
		}

		String channel = request.getParameter("channel");
		channel = "";
		//存在时赋值，否则为空串
		if (request.getParameter("channel") == null) {
			channel = "";
		} else {
			channel = request.getParameter("channel");
		}
		clientMap.put("channel", channel);
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String dominid = "70105"; //合同访问权限DOMINID值为70105
		clientMap.put("stepid", stepid);
		clientMap.put("flowid", flowid);
		clientMap.put("domainID", dominid);

		try {
			Object vo = null;
			// Only the value mainpage selects the main page operation; any other value, including
			// the empty default, uses getContractAccessList.
			if ((channel != null) && (channel.equals("mainpage"))) {
				cr = tran.doProcess(clientMap, "getMainPageContractAccessList", flag, user);
			} else {
				cr = tran.doProcess(clientMap, "getContractAccessList", flag, user);
			}

			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
				return mapping.findForward("error");
			}


			// The mainpage operation returns displayFlag inside its data map, while the other path
			// reads the response's own getDisplayFlag and converts it to a string.
			if ((channel != null) && (channel.equals("mainpage"))) {
				request.setAttribute("displayFlag", cr.getData().get("displayFlag"));
			} else {
				request.setAttribute("displayFlag", String.valueOf(cr.getDisplayFlag()));
			}
			request.setAttribute("contractAccessList", (List) cr.getData().get("contractAccessList"));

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
