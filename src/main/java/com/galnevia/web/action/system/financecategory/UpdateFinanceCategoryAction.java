/*
 * Handles a form post that rewrites the whole set of finance categories. Each submitted name is
 * paired with the description at the same index, and every row is stamped with one shared modify
 * time and the session user's ID. The rows go as one list to the finance category service's update
 * operation. Category IDs come from row position, so the form must post rows in ID order starting
 * at 1. A row with a description but no name stops the request before the service is called, and
 * each service outcome is mapped to the error or success forward with a message.
 */
package com.galnevia.web.action.system.financecategory;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.financecategory.vo.FinanceCategoryVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateFinanceCategoryAction extends Action {

	public UpdateFinanceCategoryAction() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// UserInfo
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		new DateUtil();
		// Computed once before the loop so every row in the batch carries the same modify time.
		String timeNow = DateUtil.getTimeNow(new Date());// 取当前时间
		// The session must hold a UserInfo whose ID parses as an int, otherwise this throws before
		// any service call.
		int userID = Integer.parseInt(userInfo.getUserID());

		// 参数
		HashMap params = new HashMap();
		List list = new ArrayList();
		// Names and descriptions are read as parallel arrays, and descriptions are indexed by the
		// name index, so both must be posted with the same length and order.
		String[] financeCategoryNameValues = request.getParameterValues("name");
		String[] financeCategoryDescriptionValues = request.getParameterValues("description");
		for (int i = 0; i < financeCategoryNameValues.length; i++) {
			// Rejects the whole batch, not just the row. Example: names ["Travel", ""] with
			// descriptions ["x", "y"] fails on the second row and nothing is updated. A row with
			// both fields blank passes and is still sent.
			if (financeCategoryNameValues[i].equals("") && !financeCategoryDescriptionValues[i].equals("")) {
				request.setAttribute("errorMessage", "如果您要写描述，请先写入它的名称。");
				return mapping.findForward("error");
			}
			FinanceCategoryVO vo = new FinanceCategoryVO();
			// The ID is the 1-based row position, so the third posted row updates category 3.
			vo.setCategoryId(i + 1);
			vo.setDescription(financeCategoryDescriptionValues[i]);
			vo.setName(financeCategoryNameValues[i]);
			vo.setModifyDate(timeNow);
			vo.setModifyPerson(userID);
			list.add(vo);
		}
		params.put("financeCategoryValues", list);

		// 调用服务
		try {
			// The three checks below treat a null response, the fail flag and the exception flag
			// as errors, in that order, each with its own message prefix.
			CommandResponse cmdRsp = tranUtil.doProcess(params, "updateFinanceCategory", "financeCategoryService", userInfo);
			if (cmdRsp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}

			if (cmdRsp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + cmdRsp.getRetMsg());
				return mapping.findForward("error");
			}
			if (cmdRsp.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + cmdRsp.getRetMsg());
				return mapping.findForward("error");
			}

			// 成功返回
			request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : cmdRsp.getRetMsg());
			return mapping.findForward("sucess");
		} catch (CommandException e) {
			// A CommandException from the dispatch also ends on the error forward, with its
			// message appended.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}

	}
}
