/*
 * Loads the income records linked to a contract, or to a project, and forwards to a result page
 * chosen by the request's type. It reads parameters from the request and falls back to request
 * attributes or defaults, collects them in a map, and hands them to TranUtil.doProcess with a
 * service bean name and function name. The response's data map fills the request attributes that
 * the page reads. Errors of any kind set errorMessage and forward to "error". A project ID is kept
 * in the session so later project requests without one can reuse it.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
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
 * 根据合同ID，取得合同相关联的收款信息
 */
public class GetContractIncomeListAction extends Action {

	public GetContractIncomeListAction() {
		super();
	}

	/**
	 * Returns the "error" forward or "success" plus the type. It is built from the request, the
	 * session-held project ID and the CommandResponse data.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse res) {

		HttpSession session = request.getSession();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String contractId = request.getParameter("contractID");
		HashMap clientMap = new HashMap();
		clientMap.put("contractID", contractId);
		String type = request.getParameter("type");
		// A missing type falls back to "3", which selects the "success3" forward at the end.
		if (type == null) {
			type = "3";
		}
		clientMap.put("type", type);

		String flag = request.getParameter("flag");
		clientMap.put("flag", flag);
		CommandResponse cr = null;
		String beanName = "";
		// In project mode a given projectID is saved in the session. An absent or empty one is
		// read back from the session, and there is an error only if the session has none either.
		if (flag.equals("project")) {
			beanName = "contractIncomeService_project";
			String projectId = request.getParameter("projectID");
			if ((projectId == null) || projectId.equals("")) {
				projectId = (String) session.getAttribute("projectID4GetContractIncomeListAction");
				if (projectId == null) {
					request.setAttribute("errorMessage", "未知的错误信息!");
					return mapping.findForward("error");
				}
			} else {
				session.setAttribute("projectID4GetContractIncomeListAction", projectId);
			}
			tran.setProjectId(Integer.parseInt(projectId));
		} else {
			beanName = "contractIncomeService";
			// A missing or non-numeric contractID throws NumberFormatException here, which happens
			// before the try block.
			tran.setContractId(Integer.parseInt(contractId));
		}

		String channel = request.getParameter("channel");
		if (channel == null) {
			channel = (String) request.getAttribute("channel");
		}
		//参数和属性中都没有时默认为0
		if (channel == null) {
			channel = "0";
		}
		clientMap.put("channel", channel);

		// flowid and stepid use the same order as channel: request parameter, then request
		// attribute, then "0".
		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String dominid = "70103"; //合同收款查看列表DOMINID值为70103
		if (flowid == null) {
			flowid = (String) request.getAttribute("flowid");
		}
		if (flowid == null) {
			flowid = "0";
		}
		if (stepid == null) {
			stepid = (String) request.getAttribute("stepid");
		}
		if (stepid == null) {
			stepid = "0";
		}
		clientMap.put("stepid", stepid);
		clientMap.put("flowid", flowid);
		clientMap.put("domainID", dominid);

		try {
			Object vo = null;
			// The main-page channel always calls getMainPagecontractIncome. Otherwise type "4"
			// switches to getContractIncomeListA.
			if ((channel != null) && (channel.equals("mainpage"))) {
				cr = tran.doProcess(clientMap, "getMainPagecontractIncome", beanName, user);
			} else {
				String funcName = "getContractIncomeList";
				if (type.equals("4")) {
					funcName = "getContractIncomeListA";
				}
				cr = tran.doProcess(clientMap, funcName, beanName, user);
			}
			// No response, a fail flag and an exception flag are checked in that order, and each
			// stops before any data is read.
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

			// The main page takes displayFlag from the data map, while other channels use the
			// response's own flag turned into a string.
			if ((channel != null) && (channel.equals("mainpage"))) {
				request.setAttribute("displayFlag", cr.getData().get("displayFlag"));
			} else {
				request.setAttribute("displayFlag", String.valueOf(cr.getDisplayFlag()));
			}
			request.setAttribute("contractIncomeList", (List) cr.getData().get("contractIncomeList"));
			request.setAttribute("contractInfo", (ContractBaseInfoVO) cr.getData().get("contractInfo"));
			List lvalues = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
			SystemInfo systemInfo = null;

			// Only the last SystemInfo in the list is kept, and its fiscalPattern becomes the
			// page's pattern.
			for (int j = 0; j < lvalues.size(); j++) {
				systemInfo = (SystemInfo) lvalues.get(j);
			}

			String pattern = systemInfo.fiscalPattern;
			request.setAttribute("flag4ContractInProcess", cr.getData().get("flag4ContractInProcess"));
			request.setAttribute("pattern", pattern);
			request.setAttribute("contractID", contractId);
			//type对应收款记录和收款计划 ，0，1，2都表示他们；3，4另有页面标识。
			if (type.equals("1") || type.equals("2")) {
				type = "0";
			}
			return mapping.findForward("success" + type);
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");

		} catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
