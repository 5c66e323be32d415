/*
 * Loads one cost subject's details for display. The financeTypeId request parameter goes to the
 * getDetail command of costSubjectService, and the returned CostSubjectVO and display flag are put
 * on the request for the success view. A null, failed or exceptional response, or a
 * CommandException, sets errorMessage and goes to the error forward.
 */
package com.galnevia.web.action.system.costsubject;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.costsubject.vo.CostSubjectVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewDetailAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		// 用户资料
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");

		TranUtil tran = new TranUtil();
		HashMap map = new HashMap();
		
		// The parameter is passed as it arrives, so a missing financeTypeId reaches the service as
		// a null map value.
		map.put("financeTypeId",request.getParameter("financeTypeId"));

		try {
			CommandResponse commandResponse = tran.doProcess(map, "getDetail", "costSubjectService", userInfo);
			// The checks run in order: null, then fail flag, then exception flag. The first match
			// decides the error text, so a response with both flags set reports with the fail
			// prefix.
			if (commandResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (commandResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (commandResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"+ commandResponse.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap resultMap = commandResponse.getData();

			// The cast checks the stored type. A non-CostSubjectVO value under costSubjectDetail
			// throws ClassCastException, which the CommandException handler does not catch.
			request.setAttribute("costSubjectDetail",(CostSubjectVO)resultMap.get("costSubjectDetail"));
			
			request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));
			return mapping.findForward("sucess");
		} catch (CommandException cex) {
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ cex.getMessage());
			return mapping.findForward("error");

		}
	}
}
