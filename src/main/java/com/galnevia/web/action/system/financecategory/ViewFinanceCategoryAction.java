/*
 * Loads the finance categories for display by sending an empty parameter map to the finance
 * category service's read operation along with the session user. On success it copies the returned
 * category list, the display flag and a success message onto the request for the page behind the
 * success forward. A null response, the fail flag, the exception flag or a CommandException each
 * end on the error forward with a message.
 */
package com.galnevia.web.action.system.financecategory;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.commonset.vo.CommonsetVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewFinanceCategoryAction extends Action {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// UserInfo
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		TranUtil tranUtil = new TranUtil();

		// 参数
		HashMap params = new HashMap();

		new CommonsetVO(); // 通用设置对象

		// 调用服务
		try {
			CommandResponse cmdRsp = tranUtil.doProcess(params, "getFinanceCategory", "financeCategoryService", userInfo);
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

			HashMap cmdRspObjects = cmdRsp.getData();

			// 正确返回
			request.setAttribute("displayFlag", new Integer(cmdRsp.getDisplayFlag()));
			// A successMessage already on the request takes priority over the service's message.
			request.setAttribute("successMessage", request.getAttribute("successMessage") != null ? request.getAttribute("successMessage") : cmdRsp.getRetMsg());

			// The cast is unchecked, so whatever list the service stored under this key is handed
			// to the page as is.
			request.setAttribute("financeCategoryList", (ArrayList<CommonsetVO>) cmdRspObjects.get("financeCategoryList"));

			return mapping.findForward("sucess");
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}
}
