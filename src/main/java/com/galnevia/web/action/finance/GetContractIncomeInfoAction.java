/*
 * Fetches one income record of a contract for viewing or editing and picks the page to show. It
 * chooses the service bean from flag and channel and the operation from type, then calls it
 * through TranUtil. The result fills request attributes with the income record, entered and
 * remaining amounts, process status, settlement terms and the fiscal number pattern from system
 * parameters. The forward depends on the income id and type; a failed call or an exception sets
 * errorMessage and forwards to error.
 */
package com.galnevia.web.action.finance;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.finance.vo.ContractIncomeVO;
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
import org.springframework.web.bind.RequestUtils;

/**
 * 收款编辑或查看(财务里是收款计划，进度里是收款记录)
 * 根据收款计划ID请求收款信息
 */
public class GetContractIncomeInfoAction extends Action {

	public GetContractIncomeInfoAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse res) {

		HttpSession session = request.getSession();
		UserInfo user = (UserInfo)session.getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		String contractId = request.getParameter("contractID");
		String contractIncomeId = request.getParameter("contractIncomeID");
		// type defaults to 3 when the parameter is absent.
		Integer type = new Integer(RequestUtils.getIntParameter(request, "type", 3));
		HashMap clientMap = new HashMap();
		clientMap.put("contractIncomeID", contractIncomeId);
		clientMap.put("contractID", contractId);
		clientMap.put("type", type);
		clientMap.put("uuid", request.getParameter("uuid"));
		String flag = request.getParameter("flag");
		clientMap.put("flag", flag);
		// contractID must parse as an int and flag must be present, since both are used before the
		// try block.
		tran.setContractId(Integer.parseInt(contractId));

		CommandResponse cr = null;
		String beanName = "";
		if (flag.equals("project")) {
			beanName = "contractIncomeService_project";
		} else {
			beanName = "contractIncomeService";
		}

		String channel = request.getParameter("channel");
		//存在时赋值，否则为空串
		channel = "";
		if (request.getParameter("channel") == null) {
			channel = "";
		} else {
			channel = request.getParameter("channel");
		}
		// The mainpage channel overrides the bean chosen from flag, so flag then only travels
		// inside clientMap.
		if ((channel != null) && (channel.equals("mainpage"))) {
			beanName = "contractMainPageIncomeService";
		}
		clientMap.put("channel", channel);

		try {
			// Type 4 switches to the A variant of the operation; every other type uses
			// getContractIncomeInfo.
			String funcName = "getContractIncomeInfo";
			if (type.intValue() == 4) { //实际收款
				funcName = "getContractIncomeInfoA";
			}
			cr = tran.doProcess(clientMap, funcName, beanName, user);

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

			request.setAttribute("displayFlag", String.valueOf(cr.getDisplayFlag()));
			HashMap ret = cr.getData();

			ContractIncomeVO contractIncomeInfo = (ContractIncomeVO) ret.get("contractIncomeInfo");
			// A record without an event name is blanked: the event id becomes 0 and the text and
			// date fields become empty strings, so the page gets no nulls for them.
			if (contractIncomeInfo.getEventName() == null) {
				contractIncomeInfo.setEventID("0");
				contractIncomeInfo.setEventName("");
				contractIncomeInfo.setDescription("");
				contractIncomeInfo.setPlanDate("");
				contractIncomeInfo.setActualDate("");
			}
			request.setAttribute("contractIncomeInfo", contractIncomeInfo);
			//从系统参数中获取 pattern
			List lvalues = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
			SystemInfo systemInfo = null;

			// Only the last SystemInfo in the list is kept. With an empty list systemInfo stays
			// null, the next line throws, and the catch turns that into the error forward.
			for (int j = 0; j < lvalues.size(); j++) {
				systemInfo = (SystemInfo) lvalues.get(j);
			}

			request.setAttribute("pattern", systemInfo.fiscalPattern);

			//收款已录入的金额和合同金额
			request.setAttribute("sumFee", ret.get("sumFee").toString());
			// sumFee and balance must be present in the data; a missing entry throws on toString
			// and ends in the error forward.
			request.setAttribute("balance", ret.get("balance").toString());

			//合同流程状态
			request.setAttribute("flag4ContractInProcess", ret.get("flag4ContractInProcess"));

			//能录入支付的结算条款
			request.setAttribute("finmilstone", ret.get("finmilstone"));
			request.setAttribute("displayFlag", String.valueOf(cr.getDisplayFlag()));
			request.setAttribute("type", type);
			//跳转到“收款或付款信息查看”
			if ((contractIncomeId != null) && (type.intValue() == 4)) {
				return mapping.findForward("successActual");
			}

			//跳转到“收款或付款信息”
			else if ((contractIncomeId != null) && (contractIncomeId.equals("0"))) {
				return mapping.findForward("success");
			}
			//跳转到“收款或付款信息编辑”
			else {
				return mapping.findForward("successEdit");
			}

		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

		catch (Exception e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}

}
