/*
 * Loads one accident record through the "getAccidentInfo" command of "accidentService" and exposes
 * it to the view as "accidentInfo". When the id is "0" the returned record is pre-filled with the
 * session user as reporter and today's date. The fields are filled after the record is placed on
 * the request, which works because the attribute holds a reference to the same object.
 */
package com.galnevia.web.action.wbs.accident;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.accident.vo.AccidentVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetAccidentInfoAction extends Action {

	public GetAccidentInfoAction() {
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");

		TranUtil tran = new TranUtil();
		String projectId = request.getParameter("projectID");
		tran.setProjectId(Integer.parseInt(projectId));

		// accidentID is passed as the raw string. It must be present, because equals is called on
		// it after the service call.
		String accidentID = request.getParameter("accidentID");

		HashMap map = new HashMap();
		map.put("accidentID", accidentID);
		CommandResponse result;

		try {
			result = tran.doProcess(map, "getAccidentInfo", "accidentService",
					userInfo);
			if (result == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return (mapping.findForward("error"));
			} else {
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
			request
					.setAttribute("displayFlag", String.valueOf(result
							.getDisplayFlag()));
			AccidentVO tempModule = (AccidentVO) result.getData().get(
					"accidentInfo");
			request.setAttribute("accidentInfo", tempModule);
			// a new accident defaults to the current user and today's date
			if (accidentID.equals("0")) {
				// This step needs a session userInfo whose user id is a numeric string, or
				// parseInt throws.
				tempModule.setReportPersonID(Integer.parseInt(userInfo.getUserID()));
				tempModule.setReportPersonName(userInfo.getUserName());
				DateUtil dateUtil = new DateUtil();
				// The yyyy-MM-dd string has the same text form as the reportDate that the add
				// action stores unparsed.
				tempModule.setReportDate(dateUtil.getDateTime("yyyy-MM-dd",
						new Date()));
			}
			request.setAttribute("successMessage", result.getRetMsg());
			return (mapping.findForward("success"));
		} catch (CommandException e) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return (mapping.findForward("error"));
		}
	}

}
