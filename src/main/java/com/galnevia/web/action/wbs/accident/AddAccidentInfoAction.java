/*
 * Builds an accident record from request parameters and submits it to the "addAccidentInfo"
 * command of "accidentService" through TranUtil, then picks the "success" or "error" forward. The
 * project id and the session's userInfo both go to TranUtil before the call. The response is
 * checked in a fixed order: null, then the fail flag, then the exception flag. The outcome text is
 * left on the request as errorMessage or successMessage for the view to show.
 */
package com.galnevia.web.action.wbs.accident;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.accident.vo.AccidentVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddAccidentInfoAction extends Action {

	public AddAccidentInfoAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// add the INFORMATION
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tran = new TranUtil();
		String projectId = request.getParameter("projectID");
		// A missing or non-numeric projectID makes parseInt throw NumberFormatException here,
		// outside the try, so it is not turned into the error forward below.
		tran.setProjectId(Integer.parseInt(projectId));

		AccidentVO accidentInfo = new AccidentVO();
		accidentInfo.setProjectID(Integer.parseInt(projectId));
		// accidentID, titerank, reportPersonID and status are parsed to int in the same way and
		// fail the same way. Text fields such as title and reportDate are passed on as raw
		// strings, which are null when the parameter is absent.
		accidentInfo.setAccidentID(Integer.parseInt(request
				.getParameter("accidentID")));
		accidentInfo.setTitle(request.getParameter("title"));
		accidentInfo.setTiterank(Integer.parseInt(request
				.getParameter("titerank")));
		accidentInfo.setReportPersonID(Integer.parseInt(request
				.getParameter("reportPersonID")));
		accidentInfo.setReportDate(request.getParameter("reportDate"));
		accidentInfo.setAccidentPheno(request.getParameter("accidentPheno"));
		accidentInfo.setAccidentEffect(request.getParameter("accidentEffect"));
		accidentInfo.setReason(request.getParameter("reason"));
		accidentInfo.setSolution(request.getParameter("solution"));
		accidentInfo.setDealResult(request.getParameter("dealResult"));
		accidentInfo.setStatus(Integer.parseInt(request.getParameter("status")));
		// The service reads the record from this map under the key "accidentInfo".
		HashMap map = new HashMap();
		map.put("accidentInfo", accidentInfo);
		CommandResponse result;

		try {
			result = tran.doProcess(map, "addAccidentInfo", "accidentService",
					userInfo);
			if (result == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			} else {
				// The fail flag is tested before the exception flag, so a response with both set
				// shows the fail prefix.
				if (result.getFailFlag()) {
					request.setAttribute("errorMessage", "调用错误信息!"
							+ result.getRetMsg());
					return (mapping.findForward("error"));
				}
				if (result.getIsException()) {
					request.setAttribute("errorMessage", "调用异常信息!"
							+ result.getRetMsg());
					return (mapping.findForward("error"));
				}
			}
			/* SUCCESS */
			request.setAttribute("successMessage", result.getRetMsg());
			return (mapping.findForward("success"));
		} catch (CommandException e) {
			// The exception's message is appended to a fixed prefix so the error page can show it.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
	}

}
